// Stand-in for the TapTap SDK login (TapTapLogin, TapTapAccount): sign-in needs TapTapSdk.init
// with a client id, answers with an account made from the client id and the scopes, or is
// cancelled when a test sets cancelLogin.
package com.taptap.sdk.login

import android.app.Activity
import com.taptap.sdk.core.TapTapSdk
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException

class AccessToken(val kid: String, val macAlgorithm: String, val macKey: String)

class TapTapAccount(val openId: String, val accessToken: AccessToken)

object TapTapLogin {
    private var current: TapTapAccount? = null

    /** Set by a test: the next sign-in is cancelled. */
    var cancelLogin = false

    @JvmStatic
    fun loginWithScopes(activity: Activity, scopes: Array<String>, callback: TapTapCallback<TapTapAccount>) {
        val clientId = TapTapSdk.options?.clientId
        if (clientId.isNullOrEmpty()) {
            callback.onFail(TapTapException(-1, "TapTapSdk not initialized"))
            return
        }
        if (cancelLogin) {
            callback.onCancel()
            return
        }
        val openId = Integer.toHexString((clientId + scopes.joinToString()).hashCode())
        current = TapTapAccount(openId, AccessToken("kid-$openId", "hmac-sha-1", "mac-$openId"))
        callback.onSuccess(current!!)
    }

    @JvmStatic
    fun getCurrentTapAccount() = current

    @JvmStatic
    fun logout() {
        current = null
    }
}
