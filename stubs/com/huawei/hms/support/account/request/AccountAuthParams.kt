// Stand-in for Huawei HMS account kit (AccountAuthParams, AccountAuthParamsHelper): the sign-in
// request a game makes.
package com.huawei.hms.support.account.request

class AccountAuthParams(val scopes: List<String>) {
    companion object {
        /** Sign-in for games: the player's open id and access token. */
        @JvmField
        val DEFAULT_AUTH_REQUEST_PARAM_GAME = AccountAuthParams(listOf("openid", "game"))
    }
}

class AccountAuthParamsHelper(private val params: AccountAuthParams) {
    fun createParams(): AccountAuthParams = AccountAuthParams(params.scopes)
}
