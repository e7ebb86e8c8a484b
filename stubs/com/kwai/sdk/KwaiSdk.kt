// Stand-in for the Kuaishou game SDK (KwaiSdk). Init answers with the channel of its app id (an
// error without one); sign-in answers with an account made from the app id and package name, or
// fails as cancelled (-1) when a test sets cancelLogin; pay answers cancelled unless a test sets
// paid; privacy consent, the last payment and activity events are kept. switchAccount is the
// SDK's own event (the player switching account in its pages).
package com.kwai.sdk

import android.app.Activity
import android.app.Application
import android.content.Intent
import com.kwai.sdk.callback.KwaiSdkCallback
import com.kwai.sdk.subbus.account.login.bean.AccountModel
import com.kwai.sdk.subbus.pay.model.KwaiPayInfo

object KwaiSdk {
    var appId = ""
    var privacyAgreed = false
    var sdkCallback: KwaiSdkCallback? = null
    var account: AccountModel? = null
    var lastPayInfo: KwaiPayInfo? = null

    /** Activity events received, oldest first. */
    val events = mutableListOf<String>()

    /** Set by a test: the next sign-in is cancelled. */
    var cancelLogin = false

    /** Set by a test: payments are paid. */
    var paid = false

    private var application: Application? = null

    @JvmStatic
    fun init(config: KwaiSdkInitConfig) {
        application = config.application
        appId = config.appInfo?.appId ?: ""
        if (appId.isEmpty()) config.initListener?.onError("app id missing")
        else config.initListener?.onSuccess("ks_$appId")
    }

    @JvmStatic
    fun setCallback(callback: KwaiSdkCallback) {
        sdkCallback = callback
    }

    @JvmStatic
    fun setPrivacyAgree() {
        privacyAgreed = true
    }

    @JvmStatic
    fun login(listener: OnLoginResultListener) {
        if (cancelLogin) {
            listener.onFail(-1)
            return
        }
        val userId = Integer.toHexString((appId + application?.packageName).hashCode())
        account = AccountModel(userId, "ks-token-$userId")
        listener.onSuccess(account)
    }

    @JvmStatic
    fun logoff(listener: OnLogoffResultListener) {
        account = null
        listener.onSuccess()
    }

    @JvmStatic
    fun pay(info: KwaiPayInfo, listener: KwaiPayResultListener) {
        lastPayInfo = info
        if (paid) listener.onPaySucceed(KwaiPayResultListener.DataSucceed(info.orderId))
        else listener.onPayFailed(KwaiPayResultListener.DataFailed(-2, "pay cancelled"))
    }

    @JvmStatic
    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        events.add("result $requestCode $resultCode")
    }

    @JvmStatic
    fun onNewIntent(activity: Activity, intent: Intent?) {
        events.add("newIntent")
    }

    /** The player switches account in the SDK's own pages. */
    @JvmStatic
    fun switchAccount() {
        sdkCallback?.switchAccount()
    }
}
