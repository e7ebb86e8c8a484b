/*
 * Adapts the Kwai game SDK to the host SDK's channel interfaces, covering init, login, logout,
 * payment, lifecycle forwarding and privacy consent. initApplication reads the app id from an
 * asset file and starts KwaiSdk.init, whose listener stores the channel id and sets hasInit
 * asynchronously. initialize only reports success if that listener has already succeeded, and only
 * then installs kwaiSdkCallback. Later calls turn SDK results into IImplCallback codes (0 success,
 * -1 failure). Forced logouts and account switches raised by the SDK reach the host only through
 * the callback saved by registerFloatLogoutCallback, so that must be registered before such events
 * occur.
 */
package cn.elrero.gamesdk.impl.channel.ksgame

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.text.TextUtils

import cn.elrero.gamesdk.base.entity.QSChargeInfo
import cn.elrero.gamesdk.base.entity.bean.OrderBean
import cn.elrero.gamesdk.base.internal.IAgreement
import cn.elrero.gamesdk.base.internal.IApplication
import cn.elrero.gamesdk.base.internal.IChannel
import cn.elrero.gamesdk.base.internal.IFloatLogout
import cn.elrero.gamesdk.base.internal.IImplCallback
import cn.elrero.gamesdk.base.internal.ILifeCycle
import cn.elrero.gamesdk.base.internal.IOrder
import cn.elrero.gamesdk.base.utils.Logger
import cn.evmevex.support.AppUtils
import cn.evmevex.support.JsonUtils

import com.kwai.sdk.KwaiPayResultListener
import com.kwai.sdk.KwaiSdk
import com.kwai.sdk.KwaiSdkInitConfig
import com.kwai.sdk.OnLoginResultListener
import com.kwai.sdk.OnLogoffResultListener
import com.kwai.sdk.base.bean.KwaiAppInfo
import com.kwai.sdk.callback.KwaiSdkCallback
import com.kwai.sdk.combus.init.KwaiInitListener
import com.kwai.sdk.subbus.account.login.bean.AccountModel
import com.kwai.sdk.subbus.pay.model.KwaiPayInfo

import org.json.JSONObject

class ChannelSdkKsGame : IChannel, IApplication, ILifeCycle, IAgreement, IFloatLogout, IOrder {

    /**
     * Written only by the init listener; if initialize runs before the listener fires, it reports
     * failure even though init may still succeed.
     */
    private var hasInit: Boolean = false

    /**
     * Stays empty until init succeeds; createOrder sends whatever value it holds at call time.
     */
    private var channel = ""

    /**
     * Null until registerFloatLogoutCallback runs; while null, SDK-driven logouts still happen but
     * nothing is reported to the host.
     */
    var logoutCallback: IImplCallback? = null

    override fun getChannelName(): String {
        return "ksgame"
    }

    override fun getChannelVersion(): String {
        return "v1.4.2.183"
    }

    override fun attachBaseContext(application: Application, context: Context) {

    }

    override fun initApplication(application: Application) {
        @Suppress("DEPRECATION")
        val appInfo = KwaiAppInfo().apply {
            // getAppId throws if the asset is missing or lacks app_id, which aborts application
            // init.
            appId = getAppId(application)
            appName = AppUtils.getAppName(application)
            allowTourist = true
            userPopup = true
        }
        KwaiSdk.init(
            KwaiSdkInitConfig()
                .setApplication(application)
                .setAppInfo(appInfo)
                .setInitListener(object : KwaiInitListener {
                    override fun onSuccess(channel: String?) {
                        // A null or empty channel is treated like an init error, so hasInit stays
                        // false and the channel field keeps its old value.
                        if (TextUtils.isEmpty(channel)) {
                            hasInit = false
                            Logger.e("KwaiInitListener error, channel is empty")
                        } else {
                            // The non-null assertion is safe here because isEmpty already rejected
                            // null.
                            this@ChannelSdkKsGame.channel = channel!!
                            hasInit = true
                        }
                    }

                    override fun onError(msg: String?) {
                        hasInit = false
                        Logger.e("KwaiInitListener error: $msg")
                    }
                })
        )
    }

    override fun initialize(activity: Activity, isLandscape: Boolean, callback: IImplCallback) {
        // Callbacks are attached only after a successful init, so forced-logout and switch-account
        // events are not handled otherwise.
        if (hasInit) {
            KwaiSdk.setCallback(kwaiSdkCallback)
            callback.onResult(0, "SDK初始化成功")
        } else {
            callback.onResult(-1, "SDK初始化失败")
        }
    }

    override fun login(activity: Activity, callback: IImplCallback) {
        KwaiSdk.login(object : OnLoginResultListener {
            override fun onSuccess(accountModel: AccountModel?) {
                if (accountModel != null) {
                    val sdkUserId = accountModel.sdkUserId
                    val sdkToken = accountModel.sdkToken
                    // The token is a JSON string, e.g. id "123" and token "abc" give
                    // {"game_id":"123","game_token":"abc"}.
                    val jsonObject = JSONObject()
                    jsonObject.put("game_id", sdkUserId)
                    jsonObject.put("game_token", sdkToken)
                    val authToken = jsonObject.toString()
                    callback.onResult(0, authToken)
                } else {
                    callback.onResult(-1, "SDK登录失败")
                }
            }

            override fun onFail(errorCode: Int) {
                Logger.e("OnLoginResultListener onFail: $errorCode")
                callback.onResult(-1, "SDK登录失败")
            }
        })
    }

    override fun logout(activity: Activity, callback: IImplCallback) {
        KwaiSdk.logoff(object : OnLogoffResultListener {
            override fun onSuccess() {
                callback.onResult(0, "用户登出成功")
            }

            override fun onFail(errorCode: Int) {
                Logger.e("OnLogoffResultListener onFail: $errorCode")
                callback.onResult(-1, "用户登出失败")
            }
        })
    }

    override fun hasExitView(activity: Activity): Boolean {
        return false
    }

    override fun openExitView(activity: Activity, callback: IImplCallback) {

    }

    override fun createOrder(activity: Activity, chargeInfo: QSChargeInfo): String {
        // Returns the stored channel as JSON, e.g. channel "abc" yields {"channel_id":"abc"}.
        return JSONObject().apply { this.put("channel_id", channel) }.toString()
    }

    override fun charge(activity: Activity, chargeInfo: QSChargeInfo, callback: IImplCallback) {
        // Requires orderBean to be set and channelExtRsp to be valid JSON; otherwise this throws
        // before any payment starts.
        val orderBean: OrderBean = chargeInfo.orderBean!!
        val channelExtRsp = orderBean.channelExtRsp
        val json = JSONObject(channelExtRsp)
        // Missing sign or notify_url keys fall back to empty strings rather than failing.
        val sign = if (JsonUtils.hasJsonKey(json, "sign")) json.getString("sign") else ""

        val notifyUrl = if (JsonUtils.hasJsonKey(json, "notify_url")) json.getString("notify_url") else ""

        // sign_info is optional, but when present it must contain user_ip or getString throws.
        val signInfo = if (JsonUtils.hasJsonKey(json, "sign_info")) json.getJSONObject("sign_info") else null
        val userIp = signInfo?.getString("user_ip") ?: ""
        val ksPayInfo = KwaiPayInfo()
        ksPayInfo.roleId = chargeInfo.roleId
        ksPayInfo.roleName = chargeInfo.roleName
        ksPayInfo.roleLevel = chargeInfo.roleLevel
        ksPayInfo.serverId = chargeInfo.serverNo
        ksPayInfo.serverName = chargeInfo.serverName
        ksPayInfo.productId = chargeInfo.productId
        ksPayInfo.productName = chargeInfo.productName
        // The product description reuses the product name.
        ksPayInfo.productDesc = chargeInfo.productName
        ksPayInfo.price = chargeInfo.amount
        ksPayInfo.currencyType = "CNY"
        ksPayInfo.notifyUrl = notifyUrl
        ksPayInfo.userIp = userIp
        // The same order id goes into both extension and orderId; both become empty only if
        // orderBean has no id.
        ksPayInfo.extension = chargeInfo.orderBean?.orderId ?: ""
        ksPayInfo.orderId = chargeInfo.orderBean?.orderId ?: ""
        ksPayInfo.sign = sign
        Logger.d(ksPayInfo.toString())
        KwaiSdk.pay(ksPayInfo, object : KwaiPayResultListener {
            override fun onPaySucceed(succeed: KwaiPayResultListener.DataSucceed) {
                // Success means the SDK payment flow finished; the host gets a fixed message and
                // none of the SDK result data.
                callback.onResult(0, "支付流程完成")
            }

            override fun onPayFailed(failed: KwaiPayResultListener.DataFailed) {
                Logger.e("KwaiPayResultListener onPayFailed, code: ${failed.errcode}, msg: ${failed.msg}")
                callback.onResult(-1, "支付失败")
            }
        })
    }

    override fun onActivityResult(activity: Activity, requestCode: Int?, resultCode: Int?, data: Intent?) {
        // The non-null assertions throw if the host forwards a null request or result code.
        KwaiSdk.onActivityResult(activity, requestCode!!, resultCode!!, data)
    }

    override fun onNewIntent(activity: Activity, intent: Intent?) {
        KwaiSdk.onNewIntent(activity, intent)
    }

    override fun onStart(activity: Activity) {

    }

    override fun onStop(activity: Activity) {

    }

    override fun onResume(activity: Activity) {

    }

    override fun onPause(activity: Activity) {

    }

    override fun onRestart(activity: Activity) {

    }

    override fun onDestroy(activity: Activity) {

    }

    override fun onRequestAgreement(isGranted: Boolean) {
        // Only consent is forwarded; a refusal makes no SDK call.
        if (isGranted) {
            KwaiSdk.setPrivacyAgree()
        }
    }

    override fun registerFloatLogoutCallback(activity: Activity, callback: IImplCallback) {
        logoutCallback = callback
    }

    /**
     * For both forced logout and account switch, the SDK session is logged off first, and the host
     * is told with code 0 only after logoff succeeds; a failed logoff is just logged.
     */
    private val kwaiSdkCallback = object : KwaiSdkCallback {

        //触发实名认证强制逻辑
        override fun forceLogout() {
            KwaiSdk.logoff(object : OnLogoffResultListener {
                override fun onSuccess() {
                    logoutCallback?.onResult(0, "实名强制登出")
                }

                override fun onFail(errorCode: Int) {
                    Logger.e("forceLogout OnLogoffResultListener onFail: $errorCode")
                }
            })
        }

        override fun switchAccount() {
            KwaiSdk.logoff(object : OnLogoffResultListener {
                override fun onSuccess() {
                    logoutCallback?.onResult(0, "浮标切换账号")
                }

                override fun onFail(errorCode: Int) {
                    Logger.e("switchAccount OnLogoffResultListener onFail: $errorCode")
                }
            })
        }

        //隐私政策回调函数
        override fun onPrivacyAgree(userClick: Boolean) {
        }
    }

    private fun getAppId(context: Context): String {
        val configText =
            context.assets
                .open("ksgame_config.json").bufferedReader().use { it.readText() }
        // An empty config file yields an empty app id; otherwise the JSON must contain app_id or
        // this throws.
        if (TextUtils.isEmpty(configText)) {
            return ""
        }
        val configJson = JSONObject(configText)
        return configJson.getString("app_id")
    }
}
