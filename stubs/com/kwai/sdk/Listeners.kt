// Stand-in for the Kuaishou game SDK listeners and init config (com.kwai.sdk).
package com.kwai.sdk

import android.app.Application
import com.kwai.sdk.base.bean.KwaiAppInfo
import com.kwai.sdk.combus.init.KwaiInitListener
import com.kwai.sdk.subbus.account.login.bean.AccountModel

interface OnLoginResultListener {
    fun onSuccess(accountModel: AccountModel?)
    fun onFail(errorCode: Int)
}

interface OnLogoffResultListener {
    fun onSuccess()
    fun onFail(errorCode: Int)
}

interface KwaiPayResultListener {
    class DataSucceed(val orderId: String)
    class DataFailed(val errcode: Int, val msg: String)

    fun onPaySucceed(succeed: DataSucceed)
    fun onPayFailed(failed: DataFailed)
}

class KwaiSdkInitConfig {
    var application: Application? = null
    var appInfo: KwaiAppInfo? = null
    var initListener: KwaiInitListener? = null

    fun setApplication(application: Application) = apply { this.application = application }
    fun setAppInfo(appInfo: KwaiAppInfo) = apply { this.appInfo = appInfo }
    fun setInitListener(listener: KwaiInitListener) = apply { this.initListener = listener }
}
