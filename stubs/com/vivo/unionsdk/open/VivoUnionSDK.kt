// Stand-in for the vivo union SDK (VivoUnionSDK). Sign-in answers through the registered account
// callback with an account made from the app id and package name, or cancels when a test sets
// cancelLogin; sign-in needs the privacy agreement; pay answers cancelled (-1) unless a test sets
// paid; the exit prompt answers "exit"; role reports are kept; logoutAccount is the player
// signing out in the vivo SDK's own pages.
package com.vivo.unionsdk.open

import android.app.Activity
import android.content.Context

object VivoUnionSDK {
    var appId = ""
    var privacyAgreed = false
    var accountCallback: VivoAccountCallback? = null

    /** Set by a test: the next sign-in is cancelled. */
    var cancelLogin = false

    /** Set by a test: payments are paid. */
    var paid = false

    /** Role reports received, oldest first. */
    val roles = mutableListOf<VivoRoleInfo>()

    private var packageName = ""

    @JvmStatic
    fun initSdk(context: Context, appId: String, debug: Boolean, config: VivoConfigInfo) {
        this.appId = appId
        packageName = context.packageName
        privacyAgreed = config.privacyPassed
    }

    @JvmStatic
    fun onPrivacyAgreed(activity: Activity) {
        privacyAgreed = true
    }

    @JvmStatic
    fun registerAccountCallback(activity: Activity, callback: VivoAccountCallback) {
        accountCallback = callback
    }

    @JvmStatic
    fun login(activity: Activity) {
        val callback = accountCallback ?: return
        if (cancelLogin || !privacyAgreed) {
            callback.onVivoAccountLoginCancel()
            return
        }
        val openId = Integer.toHexString((appId + packageName).hashCode())
        callback.onVivoAccountLogin("vivo_$openId", openId, "auth-$openId")
    }

    /** The player signs out in the vivo SDK's own pages. */
    @JvmStatic
    fun logoutAccount() {
        accountCallback?.onVivoAccountLogout(0)
    }

    @JvmStatic
    fun payV2(activity: Activity, payInfo: VivoPayInfo, callback: VivoPayCallback) {
        callback.onVivoPayResult(if (paid) 0 else -1, payInfo)
    }

    @JvmStatic
    fun exit(activity: Activity, callback: VivoExitCallback) {
        callback.onExitConfirm()
    }

    @JvmStatic
    fun reportRoleInfo(roleInfo: VivoRoleInfo) {
        roles.add(roleInfo)
    }
}
