// Stand-in for Huawei HMS account kit (AccountAuthManager): sign-in through an Intent whose result
// carries the account. The account is made from the app's package name; a result Intent without
// it (the user backed out) fails with status 2012, cancelled.
package com.huawei.hms.support.account

import android.app.Activity
import android.content.Intent
import com.huawei.hmf.tasks.Task
import com.huawei.hms.common.ApiException
import com.huawei.hms.support.account.request.AccountAuthParams

class AuthAccount(val openId: String, val accessToken: String)

class AccountAuthService(private val activity: Activity, private val params: AccountAuthParams) {
    /** The sign-in page's Intent; the page hands it back as its result once the player signs in. */
    val signInIntent: Intent
        get() {
            val openId = "hw" + Integer.toHexString(activity.packageName.hashCode())
            return Intent(AccountAuthManager.ACTION_SIGN_IN)
                .putExtra("open_id", openId)
                .putExtra("access_token", "at-$openId-" + params.scopes.joinToString("+"))
        }

    fun signOut(): Task<Void> {
        AccountAuthManager.signedIn = null
        return Task.success(null)
    }
}

object AccountAuthManager {
    const val ACTION_SIGN_IN = "com.huawei.hms.account.signIn"

    /** The account of the last successful sign-in, null when signed out. */
    var signedIn: AuthAccount? = null

    @JvmStatic
    fun getService(activity: Activity, params: AccountAuthParams) = AccountAuthService(activity, params)

    @JvmStatic
    fun parseAuthResultFromIntent(data: Intent): Task<AuthAccount> {
        val openId = data.getStringExtra("open_id")
        val token = data.getStringExtra("access_token")
        if (openId.isNullOrEmpty() || token.isNullOrEmpty()) {
            return Task.failure(ApiException(2012, "sign in cancelled"))
        }
        signedIn = AuthAccount(openId, token)
        return Task.success(signedIn)
    }
}
