/*
 * Adapts TapTap to the game SDK's channel interfaces. Apart from login and logout, it hands every
 * call to the QSCoreSdk singleton. Initialization reads client credentials from an asset file and
 * then starts the core SDK. Only after the core SDK reports code 0 does it start TapTapSdk with
 * those credentials, and then it passes the result on. Login goes straight to TapTapLogin and
 * returns access-token fields as JSON, while charge copies the caller's order into a core
 * ChargeInfo.
 */
package cn.elrero.gamesdk.impl.channel.taptap

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.text.TextUtils

import cn.elrero.gamesdk.base.entity.QSChargeInfo
import cn.elrero.gamesdk.base.internal.IAgreement
import cn.elrero.gamesdk.base.internal.IApplication
import cn.elrero.gamesdk.base.internal.IChannel
import cn.elrero.gamesdk.base.internal.IConfig
import cn.elrero.gamesdk.base.internal.IEventCheck
import cn.elrero.gamesdk.base.internal.IImplCallback
import cn.elrero.gamesdk.base.internal.ILifeCycle
import cn.elrero.gamesdk.base.utils.Logger
import cn.elrero.gamesdk.core.ICallback
import cn.elrero.gamesdk.core.QSCoreSdk
import cn.elrero.gamesdk.core.entity.ChargeInfo

import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.login.TapTapAccount
import com.taptap.sdk.login.TapTapLogin
import com.taptap.sdk.core.TapTapLanguage
import com.taptap.sdk.core.TapTapSdk
import com.taptap.sdk.core.TapTapSdkOptions

import java.util.LinkedHashSet
import java.util.concurrent.atomic.AtomicBoolean

import org.json.JSONObject

class ChannelSdkTaptap : IChannel, IApplication, IConfig, ILifeCycle, IEventCheck, IAgreement {
    /**
     * Both credentials are filled only by loadConfig during initialize. They stay empty if the
     * asset file is empty, and TapTapSdk.init then receives empty strings.
     */
    var clientId = ""
    var clientToken = ""
    /**
     * Set to true once a login succeeds with a current TapTap account. Logout does not reset it.
     */
    private val hasLogin by lazy { AtomicBoolean(false) }

    override fun getChannelName(): String {
        return "taptap"
    }

    override fun getChannelVersion(): String {
        return "3.28.2"
    }

    override fun attachBaseContext(application: Application, context: Context) {
        QSCoreSdk.getInstance().attachBaseContext(application, context)
    }

    override fun initApplication(application: Application) {
        QSCoreSdk.getInstance().initApplication(application)
    }

    override fun initialize(activity: Activity, isLandscape: Boolean, callback: IImplCallback) {
        // Runs first so the credentials are set before the core callback reads them. If the asset
        // is missing, open throws. If a key is missing, getString throws. Either way initialize
        // stops before the core SDK starts.
        loadConfig(activity)

        QSCoreSdk.getInstance().initialize(activity, object : ICallback {
            override fun onResult(code: Int, result: String) {
                // This runs only when the core SDK succeeded, before the caller's callback, so
                // TapTap is initialized when the caller hears of success.
                if (code == 0) TapTapSdk.init(
                    activity, TapTapSdkOptions(
                        clientId,
                        clientToken,
                        0,
                        enableLog = true,
                        preferredLanguage = TapTapLanguage.ZH_HANS
                    )
                )
                callback.onResult(code, result)
            }
        })
    }

    override fun installConfig(activity: Activity, config: String) {
        // The core SDK receives this changed JSON text, not the caller's original string.
        val taptapConfig = JSONObject(config).apply {
            // This overwrites any embed_taptap_login value already in the config. The config must
            // parse as a JSON object, or the constructor throws.
            put("embed_taptap_login", true)
        }
        QSCoreSdk.getInstance().installConfig(activity, taptapConfig.toString())
    }

    override fun hasExitView(activity: Activity): Boolean {
        // Always true, so the host expects an exit view. openExitView then asks the core SDK for
        // it.
        return true
    }

    override fun login(activity: Activity, callback: IImplCallback) {
        this.loginCallback = callback
        // Holds the single public_profile scope. It is turned into an array because
        // loginWithScopes takes one.
        val scopeList = LinkedHashSet<String>().apply {
            add("public_profile")
        }

        TapTapLogin.loginWithScopes(activity, scopeList.toTypedArray(), object : TapTapCallback<TapTapAccount> {
            override fun onFail(exception: TapTapException) {
                // Failure and cancel both report -1. In those cases the result is a plain message,
                // not JSON.
                callback.onResult(-1, "登录失败")
            }

            override fun onSuccess(result: TapTapAccount) {
                // Success is reported only when TapTap also holds a current account. If
                // getCurrentTapAccount returns null, the callback is never called.
                if (TapTapLogin.getCurrentTapAccount() != null) {
                    Logger.d("存在登录信息直接回调")

                    // The result is a JSON object with the three MAC token fields, for example
                    // {"kid":…,"mac_algorithm":…,"mac_key":…}.
                    val data = JSONObject().apply {
                        put("kid", result.accessToken.kid)
                        put("mac_algorithm", result.accessToken.macAlgorithm)
                        put("mac_key", result.accessToken.macKey)
                    }
                    hasLogin.set(true)
                    callback.onResult(0, data.toString())
                }
            }

            override fun onCancel() {
                callback.onResult(-1, "取消登录")
            }
        })
    }

    override fun logout(activity: Activity, callback: IImplCallback) {
        // Clears only the TapTap session and does not call the core SDK. It reports 0 without
        // checking whether the logout worked.
        TapTapLogin.logout()

        callback.onResult(0, "SDK登出成功")
    }

    override fun onEventCheck(context: Context, data: String) {
        QSCoreSdk.getInstance().onEventCheck(context, data)
    }

    override fun charge(
        activity: Activity,
        chargeInfo: QSChargeInfo,
        callback: IImplCallback
    ) {
        // Copies the caller's order into the core ChargeInfo field by field. Role and product
        // fields are taken as they are.
        val info = ChargeInfo()
        info.openId = chargeInfo.openId
        info.roleId = chargeInfo.roleId
        info.roleName = chargeInfo.roleName
        info.roleLevel = chargeInfo.roleLevel
        info.roleGender = chargeInfo.roleGender
        info.serverNo = chargeInfo.serverNo
        info.serverName = chargeInfo.serverName
        info.balance = chargeInfo.balance
        info.power = chargeInfo.power
        info.vipLevel = chargeInfo.vipLevel
        info.cpOrderId = chargeInfo.cpOrderId
        info.productName = chargeInfo.productName
        info.productId = chargeInfo.productId
        info.amount = chargeInfo.amount
        // orderBean must not be null. If it is, the first `!!` throws NullPointerException before
        // the core charge starts, and the callback never runs.
        info.oType = chargeInfo.orderBean!!.oType
        info.realNameNeed = chargeInfo.orderBean!!.realNameNeed
        info.oContent = chargeInfo.orderBean!!.oContent
        info.orderId = chargeInfo.orderBean!!.orderId
        info.callbackUrl = chargeInfo.orderBean!!.callbackUrl
        info.userRegDate = chargeInfo.orderBean!!.userRegDate
        info.target = chargeInfo.orderBean!!.target
        // The core SDK's code and result string are passed back to the caller unchanged.
        QSCoreSdk.getInstance().charge(activity, info, object : ICallback {
            override fun onResult(code: Int, result: String) {
                callback.onResult(code, result)
            }
        })
    }

    override fun openExitView(activity: Activity, callback: IImplCallback) {
        // Wraps the caller's callback so the core SDK's exit-view result reaches it unchanged.
        QSCoreSdk.getInstance().openExitView(activity, object : ICallback {
            override fun onResult(code: Int, result: String) {
                callback.onResult(code, result)
            }
        })
    }

    private fun loadConfig(context: Context) {
        // Reads the whole asset as text, and `use` closes the reader even if reading fails.
        val json =
            context.assets.open("taptap_config.json").bufferedReader()
                .use { it.readText() }
        // An empty file leaves clientId and clientToken as they were rather than throwing.
        if (TextUtils.isEmpty(json)) {
            return
        }
        // Text that is not a JSON object, or that lacks client_id or client_token, throws
        // JSONException. That exception propagates out of initialize.
        JSONObject(json).apply {
            clientId = getString("client_id")
            clientToken = getString("client_token")
        }
    }

    override fun onStart(activity: Activity) {
        QSCoreSdk.getInstance().onStart(activity)
    }

    override fun onResume(activity: Activity) {
        QSCoreSdk.getInstance().onResume(activity)
    }

    override fun onRestart(activity: Activity) {
        QSCoreSdk.getInstance().onRestart(activity)
    }

    override fun onPause(activity: Activity) {
        QSCoreSdk.getInstance().onPause(activity)
    }

    override fun onStop(activity: Activity) {
        QSCoreSdk.getInstance().onStop(activity)
    }

    override fun onDestroy(activity: Activity) {
        QSCoreSdk.getInstance().onDestroy(activity)
    }

    override fun onActivityResult(
        activity: Activity,
        requestCode: Int?,
        resultCode: Int?,
        data: Intent?
    ) {
        // The request and result codes may be null, and they are forwarded to the core SDK without
        // checks.
        QSCoreSdk.getInstance().onActivityResult(activity, requestCode, resultCode, data)
    }

    override fun onNewIntent(activity: Activity, intent: Intent?) {
        QSCoreSdk.getInstance().onNewIntent(activity, intent)
    }

    private var loginCallback: IImplCallback? = null

    override fun onRequestAgreement(isGranted: Boolean) {
        QSCoreSdk.getInstance().onRequestAgreement(isGranted)
    }
}
