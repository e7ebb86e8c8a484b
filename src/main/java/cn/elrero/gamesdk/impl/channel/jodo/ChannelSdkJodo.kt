/*
 * Adapts the Superera game SDK to this program's channel interfaces: a privacy guide page, SDK
 * setup, login, payment, account switching and activity lifecycle forwarding. Every outcome goes
 * back through an IImplCallback, with code 0 for success and -1 for failure. Calls must happen in
 * order: initWelcomeActivity has to succeed before initialize will start the SDK, because
 * hasShowGuidPageView gates it. Account switching reaches the game only through the callback kept
 * by registerFloatLogoutCallback. The lifecycle methods pass each event straight on to the
 * SupereraSDKCore singleton.
 */
package cn.elrero.gamesdk.impl.channel.jodo

import android.app.Activity
import android.content.Intent
import cn.elrero.gamesdk.base.entity.QSChargeInfo
import cn.elrero.gamesdk.base.internal.IChannel
import cn.elrero.gamesdk.base.internal.IFloatLogout
import cn.elrero.gamesdk.base.internal.IImplCallback
import cn.elrero.gamesdk.base.internal.ILifeCycle
import cn.elrero.gamesdk.base.internal.IWelcome
import cn.elrero.gamesdk.base.utils.Logger
import cn.evmevex.support.AppUtils
import com.superera.authcore.info.SupereraSDKInitResult
import com.superera.core.SupereraSDKCallback
import com.superera.core.SupereraSDKCore
import com.superera.core.info.SupereraSDKConfiguration
import com.superera.core.info.SupereraSDKError
import com.superera.sdk.purchase.SupereraSDKPaymentCallback
import com.superera.sdk.purchase.SupereraSDKPaymentInfo
import com.superera.sdk.purchase.SupereraSDKPaymentManager
import com.ui.core.CommonListener
import com.ui.core.CommonLoginListener
import com.ui.core.login.SupereraSDKUILoginAccessToken
import com.ui.core.login.SupereraSDKUILoginManager
import com.ui.core.realname.SupereraSDKUIRealNameManager
import org.json.JSONObject

class ChannelSdkJodo : IChannel, ILifeCycle, IWelcome, IFloatLogout {
    /**
     * Stays null until registerFloatLogoutCallback sets it, so a switch-account event before that
     * is dropped.
     */
    var floatLogoutCallback: IImplCallback? = null
    /**
     * Starts false and is set from the guide page result, so a failed display clears an earlier
     * success and blocks initialize again.
     */
    private var hasShowGuidPageView = false

    override fun getChannelName(): String {
        return "jodo"
    }

    override fun getChannelVersion(): String {
        return "1.1.8";
    }

    /**
     * The callback receives 0 or -1 only after the flag has been updated, so initialize can follow
     * directly from that callback.
     */
    override fun initWelcomeActivity(activity: Activity, callback: IImplCallback) {
        SupereraSDKUIRealNameManager.getInstance()
            .showGuidPageView(activity, object : CommonListener<Any?,Any?> {
                override fun success(result: Any?) {
                    hasShowGuidPageView = true
                    callback.onResult(0, "引导页展示成功")
                }

                override fun failed(error: Any?) {
                    hasShowGuidPageView = false
                    callback.onResult(-1, "引导页展示失败")
                }
            })
    }

    override fun hasExitView(activity: Activity): Boolean {
        return false
    }

    override fun openExitView(activity: Activity, callback: IImplCallback) {

    }

    /**
     * Returns -1 at once when the guide page has not been shown; otherwise it builds the
     * configuration from the app's version name.
     */
    override fun initialize(activity: Activity, isLandscape: Boolean, callback: IImplCallback) {
        if (!hasShowGuidPageView) {
            callback.onResult(-1, "sdk隐私页面展示失败")
            return
        }

        var versionName = AppUtils.getVersionName(activity);
        SupereraSDKCore.getInstance().SDKInit(
            activity, SupereraSDKConfiguration(versionName),
            object : SupereraSDKCallback<SupereraSDKInitResult?> {
                override fun success(result: SupereraSDKInitResult?) {
                    // The core receives its create event here, with a null bundle, only after
                    // setup succeeds and before the caller hears 0.
                    SupereraSDKCore.getInstance().onActivityCreate(activity, null)
                    callback.onResult(0, "sdk初始化成功")
                }

                override fun failure(error: SupereraSDKError?) {
                    Logger.d(error.toString())
                    callback.onResult(-1, "sdk初始化失败")
                }
            })
    }

    /**
     * On success the result is a JSON string with one key, for example {"sessionToken":"abc"};
     * real-name success is only logged and sends no result.
     */
    override fun login(activity: Activity, callback: IImplCallback) {
        SupereraSDKUILoginManager.getInstance()
            .showCommonLoginView(activity, object : CommonLoginListener {
                override fun onLoginSuccess(data: SupereraSDKUILoginAccessToken) {
                    //token 有效用于游戏方业务服务器提供身份认证
                    Logger.d("onLoginSuccess")

                    val json = JSONObject()
                    json.put("sessionToken", data.sessionToken)
                    callback.onResult(0, json.toString())
                }

                override fun onReaNameSuccess() {
                    Logger.d("onReaNameSuccess")
                }

                // Uses the registered float logout callback with code 0; the login callback gets
                // nothing for this event.
                override fun onSwitchCount() {
                    //如点击切换账号的回调，游戏方需要处理登出后逻辑 ⽐如返回到登陆界面等等
                    if (floatLogoutCallback != null) {
                        floatLogoutCallback!!.onResult(0, "切换账号")
                    }
                }
            })
    }

    /**
     * Makes no SDK call and reports success at once.
     */
    override fun logout(activity: Activity, callback: IImplCallback) {
        callback.onResult(0, "账号退出成功")
    }

    /**
     * The currency is fixed to CNY, and the extra field is the order id with a prefix, so order
     * 1001 gives "callback_info_1001". orderBean must be non-null, or the non-null assertion
     * throws before payment starts.
     */
    override fun charge(activity: Activity, chargeInfo: QSChargeInfo, callback: IImplCallback) {
        var payInfo = SupereraSDKPaymentInfo(
            chargeInfo.productId,
            chargeInfo.orderBean!!.orderId,
            chargeInfo.amount,
            "CNY",
            chargeInfo.roleName,
            chargeInfo.roleId,
            chargeInfo.serverNo,
            chargeInfo.serverName,
            "callback_info_" + chargeInfo.orderBean!!.orderId,
            0
        )
        SupereraSDKPaymentManager.getInstance().startPayment(
            activity,
            payInfo,
            object : SupereraSDKPaymentCallback {
                // The processing event is already reported to the caller as code 0.
                override fun paymentProcessing(info: SupereraSDKPaymentInfo?) {
                    Logger.d("paymentProcessing, info: $info")
                    callback.onResult(0, "支付成功")
                }

                override fun paymentFailed(
                    info: SupereraSDKPaymentInfo?,
                    error: SupereraSDKError?
                ) {
                    Logger.d("paymentFailed, info: $info, error: $error")
                    callback.onResult(-1, "支付失败")
                }
            })
    }

    /**
     * Replaces any earlier callback, so only the latest one receives switch events.
     */
    override fun registerFloatLogoutCallback(activity: Activity, callback: IImplCallback) {
        this.floatLogoutCallback = callback
    }

    /**
     * Each lifecycle method passes the activity to the matching SupereraSDKCore method.
     */
    override fun onDestroy(activity: Activity) {
        SupereraSDKCore.getInstance().onActivityDestroy(activity)
    }

    override fun onStart(activity: Activity) {
        SupereraSDKCore.getInstance().onActivityStart(activity)
    }

    override fun onResume(activity: Activity) {
        SupereraSDKCore.getInstance().onActivityResume(activity)
    }

    override fun onRestart(activity: Activity) {
        SupereraSDKCore.getInstance().onActivityRestart(activity)
    }

    override fun onPause(activity: Activity) {
        SupereraSDKCore.getInstance().onActivityPause(activity)
    }

    override fun onStop(activity: Activity) {
        SupereraSDKCore.getInstance().onActivityStop(activity)
    }

    override fun onActivityResult(
        activity: Activity,
        requestCode: Int?,
        resultCode: Int?,
        data: Intent?
    ) {
        // Both codes must be non-null; a null value throws here before the SDK is called.
        SupereraSDKCore.getInstance().onActivityResult(activity, requestCode!!, resultCode!!, data)
    }

    override fun onNewIntent(activity: Activity, intent: Intent?) {
        SupereraSDKCore.getInstance().onActivityNewIntent(activity, intent)
    }
}
