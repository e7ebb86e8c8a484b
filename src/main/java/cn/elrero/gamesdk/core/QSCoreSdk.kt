/*
 * Acts as the single entry point through which the host game drives the SDK, passing its lifecycle
 * and API calls on to the login, charge, order polling, floating window and analytics managers.
 * initApplication is meant to run at process start. installConfig needs a non-null initBean and
 * must run before login, because login reads loginConfig and only installConfig sets it. Payment
 * data moves from charge or onEventCheck into a CacheOrder, which PollingOrder checks; a
 * successful poll is reported to analytics. Polling stops only in onDestroy, and installConfig
 * picks up orders cached before.
 */
package cn.elrero.gamesdk.core

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import cn.elrero.gamesdk.base.entity.SdkBackgroundInfo
import cn.elrero.gamesdk.base.impl.SdkDrive
import cn.elrero.gamesdk.base.utils.Logger
import cn.elrero.gamesdk.core.entity.CacheOrder
import cn.elrero.gamesdk.core.entity.ChargeInfo
import cn.elrero.gamesdk.core.entity.RoleInfo
import cn.elrero.gamesdk.core.entity.SdkLoginInfo
import cn.elrero.gamesdk.core.impl.analytics.AnalyticsManager
import cn.elrero.gamesdk.core.impl.charge.ChargeManager
import cn.elrero.gamesdk.core.impl.charge.PollingOrder
import cn.elrero.gamesdk.core.impl.floating.FloatingCenterServiceManager
import cn.elrero.gamesdk.core.impl.floating.chat.ChatFloatManager
import cn.elrero.gamesdk.core.impl.login.LoginConfig
import cn.elrero.gamesdk.core.impl.login.LoginManager
import cn.elrero.gamesdk.core.impl.login.OneKeyLogin
import cn.elrero.gamesdk.core.network.NetworkUrls
import cn.elrero.gamesdk.core.network.SdkRequest
import cn.elrero.gamesdk.core.widget.dialog.AfterLoginNoticeDialog
import cn.elrero.gamesdk.core.widget.dialog.ExitDialog
import cn.elrero.gamesdk.core.widget.dialog.LoginNoticeDialog
import cn.evmevex.support.JsonUtils
import org.json.JSONObject

class QSCoreSdk private constructor() {

    /**
     * The companion keeps the floating window logout callback, internal so code in the same module
     * can reach it, and the lazily created singleton.
     */
    companion object {

        /**
         * 悬浮框登出成功回调
         */
        internal var sFloatLogoutCallback: ICallback? = null

        @JvmStatic
        fun getInstance(): QSCoreSdk {
            return InstanceHolder.getSdkInstance()
        }

        /**
         * The nested object is set up on first access, so the one QSCoreSdk is built on the first
         * getInstance call and the JVM class initialisation lock guards it.
         */
        private object InstanceHolder {
            private val sdkInstance: QSCoreSdk = QSCoreSdk()

            fun getSdkInstance() = sdkInstance
        }
    }

    /**
     * 退出游戏弹窗
     */
    private var exitDialog: ExitDialog? = null

    /**
     * 登录参数配置
     */
    private lateinit var loginConfig: LoginConfig

    fun attachBaseContext(application: Application, context: Context) {}

    fun initApplication(application: Application) {
        NetworkUrls.init(application)
        OneKeyLogin.init(application)
        AnalyticsManager.instance.initChannel(application)
    }

    fun onStart(activity: Activity) {}

    /**
     * Paired with onPause: the floating window comes back when the game resumes and hides when it
     * pauses, and analytics gets each transition.
     */
    fun onResume(activity: Activity) {
        FloatingCenterServiceManager.instance.recallFloat()
        AnalyticsManager.instance.onActivityResume(activity)
    }

    fun onPause(activity: Activity) {
        FloatingCenterServiceManager.instance.hideFloat()
        AnalyticsManager.instance.onActivityPause(activity)
    }

    fun onStop(activity: Activity) {

    }

    /**
     * Cancels every running poll, so a payment still pending is checked again only when
     * installConfig next calls startPollingOrder.
     */
    fun onDestroy(activity: Activity) {
        FloatingCenterServiceManager.instance.destroy()
        AnalyticsManager.instance.onActivityDestroy(activity)
        stopPollingOrder()
    }

    /**
     * Only event 1 leads to polling; a missing event key becomes -1 and nothing happens.
     * JSONObject throws JSONException on malformed data. For example,
     * {"event":1,"event_info":"..."} builds a CacheOrder from the event_info string and polls it.
     */
    fun onEventCheck(context: Context, data: String) {
        val jo = JSONObject(data)
        val event = if (JsonUtils.hasJsonKey(jo, "event")) {
            jo.getInt("event")
        } else {
            -1
        }

        if (event == 1) {
            val eventInfoStr = if (JsonUtils.hasJsonKey(jo, "event_info")) {
                jo.getString("event_info")
            } else {
                ""
            }

            val eventInfo = CacheOrder.fromJson(eventInfoStr)
            // Failed polls are dropped here, and only a success reaches reportPayment.
            PollingOrder.getInstance().startPolling(
                context,
                eventInfo
            ) { cacheOrder: CacheOrder, isSuccess: Boolean ->
                if (isSuccess) {
                    Logger.d("${cacheOrder}")
                    AnalyticsManager.instance.reportPayment(
                        context,
                        cacheOrder.orderId,
                        cacheOrder.toChargeInfo()
                    )
                }
            }
        }
    }

    /**
     * Only the chat floating window receives the result, and the activity is not used.
     */
    fun onActivityResult(activity: Activity, requestCode: Int?, resultCode: Int?, data: Intent?) {
        ChatFloatManager.instance.onActivityResult(requestCode, resultCode, data)
    }

    fun onNewIntent(activity: Activity, intent: Intent?) {}

    fun onRestart(activity: Activity) {}

    fun onRequestAgreement(isGranted: Boolean) {
        AnalyticsManager.instance.setPermissionGranted(isGranted)
    }

    /**
     * The analytics lifecycle, image preloading and resumed polling all run before the config is
     * parsed. Each initBean!! throws NullPointerException if the backend init data has not
     * arrived.
     */
    fun installConfig(activity: Activity, config: String) {
        AnalyticsManager.instance.initLifecycle(activity)

        preloadImageResources(activity)
        startPollingOrder(activity)

        val jo = JSONObject(config)
        // A local copy is filled first and stored in the field only at the end, so a JSON error on
        // embed_taptap_login leaves the field as it was.
        val loginConfig = LoginConfig()
        loginConfig.skin = SdkBackgroundInfo.getInstance().initBean!!.skin
        loginConfig.isLandscape = SdkBackgroundInfo.getInstance().isLandscape
        loginConfig.serviceUrl =
            SdkBackgroundInfo.getInstance().initBean!!.customerServiceUrl
        loginConfig.agreementUrl = SdkBackgroundInfo.getInstance().initBean!!.userAgreementUrl
        loginConfig.forgetPwdUrl = SdkBackgroundInfo.getInstance().initBean!!.forgetPasswordUrl
        loginConfig.oneKeyLogin = SdkBackgroundInfo.getInstance().initBean!!.oneKeyLogin
        loginConfig.isAccountRegOn = SdkBackgroundInfo.getInstance().initBean!!.isAccountRegOn
        loginConfig.hideLoginAgreement = SdkBackgroundInfo.getInstance().initBean!!.hideLoginAgreement

        // Without this key, embedTaptapLogin keeps whatever default LoginConfig gives it.
        if (JsonUtils.hasJsonKey(jo, "embed_taptap_login")) {
            loginConfig.embedTaptapLogin = jo.getBoolean("embed_taptap_login")
        }
        this.loginConfig = loginConfig
    }

    /**
     * 初始化
     */
    fun initialize(activity: Activity, callback: ICallback) {
        // The sub_channel parameter is the analytics channel name. The callback always reports
        // 0.
        SdkDrive.setParams(
            "sub_channel",
            AnalyticsManager.instance.getChannelName()
        )
        callback.onResult(0, "初始化成功")
    }

    /**
     * Flag 2 carries the new order id in msg and fills cacheOrder. Flag 1 polls that same
     * cacheOrder and then reports completion. Flag 0 reports completion without polling. Any other
     * flag reports -1.
     */
    fun charge(activity: Activity, chargeInfo: ChargeInfo, callback: ICallback) {

        // Each charge call makes one order. The callback captures it, so the fields written under
        // flag 2 are what a later flag 1 polls.
        val cacheOrder = CacheOrder()
        ChargeManager.instance.showCharge(
            activity,
            chargeInfo.oContent,
            SdkBackgroundInfo.getInstance().initBean!!.webLoadingUrl
        ) { flag: Int, msg: String ->
            when (flag) {
                0, 1 -> {
                    // 开启轮询
                    if (flag == 1) {
                        PollingOrder.getInstance().startPolling(
                            activity,
                            cacheOrder
                        ) { chargeOrder: CacheOrder, isSuccess: Boolean ->
                            if (isSuccess) {
                                Logger.d(chargeOrder.toString())
                                AnalyticsManager.instance.reportPayment(
                                    activity,
                                    chargeOrder.orderId,
                                    chargeOrder.toChargeInfo()
                                )
                            }
                        }
                    }
                    callback.onResult(0, "支付流程完成")
                }
                //代表下单支付
                2 -> {
                    Logger.d("order id ---->> $msg")
                    // 缓存订单
                    cacheOrder.cacheTs = System.currentTimeMillis()
                    cacheOrder.orderId = msg
                    cacheOrder.openId = chargeInfo.openId
                    cacheOrder.roleId = chargeInfo.roleId
                    cacheOrder.roleName = chargeInfo.roleName
                    cacheOrder.serverNo = chargeInfo.serverNo
                    cacheOrder.serverName = chargeInfo.serverName
                    cacheOrder.productId = chargeInfo.productId
                    cacheOrder.productName = chargeInfo.productName
                    cacheOrder.amount = chargeInfo.amount
                }
                //错误
                else -> callback.onResult(-1, "支付失败")
            }
        }
    }

    /**
     * Only initBean is checked here; loginConfig must already have been set by installConfig.
     */
    fun login(activity: Activity, callback: ICallback) {
        if (null == SdkBackgroundInfo.getInstance().initBean) {
            callback.onResult(-1, "登录失败，SDK还未初始化")
            return
        }
        // When code is 0, SdkLoginInfo is read. isReg 1 reports a registration before the login.
        // Each notice dialog opens only if its URL is non-empty. The callback gets code and msg
        // whatever the result.
        LoginManager.instance.login(activity, loginConfig) { code: Int, msg: String ->
            if (code == 0) {
                val login = SdkLoginInfo.instance
                if (login.isReg == 1) {
                    AnalyticsManager.instance.reportRegister(activity, login.openId)
                }
                AnalyticsManager.instance.reportLogin(activity, login.openId)
                if (!TextUtils.isEmpty(login.showUrlPopup)) {
                    LoginNoticeDialog(activity, login.showUrlPopup).show()
                }
                if (!TextUtils.isEmpty(login.showUrlAfterLogin)) {
                    AfterLoginNoticeDialog(activity, login.showUrlAfterLogin).show()
                }
            }
            callback.onResult(code, msg)
        }
    }

    /**
     * These three role methods only send the role data to the matching analytics report.
     */
    fun roleCreate(activity: Activity, roleInfo: RoleInfo, callback: ICallback) {
        AnalyticsManager.instance.reportRoleCreate(activity, roleInfo)
    }

    fun roleLauncher(activity: Activity, roleInfo: RoleInfo, callback: ICallback) {
        AnalyticsManager.instance.reportRoleEnter(activity, roleInfo)
    }

    fun roleUpgrade(activity: Activity, roleInfo: RoleInfo, callback: ICallback) {
        AnalyticsManager.instance.reportRoleLevelUp(activity, roleInfo)
    }

    /**
     * Without initBean the skin falls back to 8. Any dialog already open is dismissed first, so
     * only one exit dialog is ever showing.
     */
    fun openExitView(activity: Activity, callback: ICallback) {
        val skin = if (null == SdkBackgroundInfo.getInstance().initBean) {
            8
        } else {
            SdkBackgroundInfo.getInstance().initBean!!.skin
        }
        // 防止出现多个界面
        if (null != exitDialog) {
            exitDialog!!.dismiss()
            exitDialog = null
        }
        // 创建新界面
        exitDialog = ExitDialog(activity, skin)
        // Exit reports 0 and cancel reports -1. Each button disables itself for 1000 ms after a
        // click, so a double tap cannot send two results.
        val btnExit = exitDialog!!.btnExit
        btnExit.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // 防止过快点击
                btnExit.setClickable(false)
                if (exitDialog != null) {
                    exitDialog!!.dismiss()
                }
                callback.onResult(0, "退出游戏")
                btnExit.postDelayed(object : Runnable {
                    override fun run() {
                        btnExit.setClickable(true)
                    }
                }, 1000)
            }
        })
        val btnCancel = exitDialog!!.btnCancel
        btnCancel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // 防止过快点击
                btnCancel.setClickable(false)
                if (exitDialog != null) {
                    exitDialog!!.dismiss()
                }
                callback.onResult(-1, "继续游戏")
                btnCancel.postDelayed(object : Runnable {
                    override fun run() {
                        btnCancel.setClickable(true)
                    }
                }, 1000)
            }
        })
        exitDialog!!.show()
    }

    /**
     * The float hides, the session clears, analytics is told and the chat is released only when
     * code is 0. The callback always gets the result.
     */
    fun logout(activity: Activity, callback: ICallback) {
        LoginManager.instance.logout(activity) { code: Int, msg: String ->
            if (code == 0) {
                FloatingCenterServiceManager.instance.hideFloat()
                //清除会话数据
                SdkLoginInfo.instance.clear()
                AnalyticsManager.instance.onLogout(activity)
                ChatFloatManager.instance.release()
            }
            callback.onResult(code, msg)
        }
    }

    // 注册悬浮框登出回调
    fun registerFloatLogoutCallback(activity: Activity, callback: ICallback) {
        sFloatLogoutCallback = callback
    }

    private fun stopPollingOrder() {
        PollingOrder.getInstance().cancelAll()
    }

    /**
     * Each image is cached only if its URL is non-empty. When the icon's cacheImage call comes
     * back, the floating window starts with that URL and is shown right away.
     */
    private fun preloadImageResources(activity: Activity) {
        // 初始化悬浮框
        if (!TextUtils.isEmpty(SdkBackgroundInfo.getInstance().initBean!!.floatIconUrl)) {
            SdkRequest.instance.cacheImage(
                activity,
                SdkBackgroundInfo.getInstance().initBean!!.floatIconUrl
            ) { code, msg ->
                run {
                    Logger.d("浮窗icon资源初始化成功")
                    FloatingCenterServiceManager.instance.start(
                        activity,
                        SdkBackgroundInfo.getInstance().initBean!!.floatIconUrl
                    )
                    FloatingCenterServiceManager.instance.recallFloat()
                }
            }
        }

        // 加载WebView LOGO加载背景图
        if (!TextUtils.isEmpty(SdkBackgroundInfo.getInstance().initBean!!.webLoadingUrl)) {
            SdkRequest.instance.cacheImage(
                activity,
                SdkBackgroundInfo.getInstance().initBean!!.webLoadingUrl
            ) { code, msg ->
                run {
                    Logger.d("WebView Loading资源初始化成功")
                }
            }
        }
    }

    /**
     * Resumes polling for orders cached in earlier sessions and reports only those that succeed.
     */
    private fun startPollingOrder(context: Context) {
        PollingOrder.getInstance().pollCachedOrders(
            context
        ) { cacheOrder: CacheOrder, isSuccess: Boolean ->
            if (isSuccess) {
                AnalyticsManager.instance.reportPayment(
                    context,
                    cacheOrder.orderId,
                    cacheOrder.toChargeInfo()
                )
            }
        }
    }

}
