/*
 * Provides one shared facade per process that checks game SDK calls and passes them on to a
 * QSGameSdkImpl. attachBaseContext creates the impl, and only in the main process, so it must run
 * before initApplication, the lifecycle forwarders or any other call that touches impl. initialize
 * marks the facade ready only when its impl callback reports code 0, and the guarded entry points
 * refuse to run until then. Login, logout and charge also drop calls that come less than 1500 ms
 * after an earlier one.
 */
package cn.elrero.gamesdk.base

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Build
import android.text.TextUtils
import android.webkit.WebView
import cn.elrero.gamesdk.Version
import cn.elrero.gamesdk.base.entity.QSChargeInfo
import cn.elrero.gamesdk.base.entity.QSRoleInfo
import cn.elrero.gamesdk.base.impl.QSGameSdkImpl
import cn.elrero.gamesdk.base.utils.Logger
import cn.evmevex.support.AppUtils
import org.json.JSONException

@Suppress("unused")
class QSGameSdk private constructor() {

    /**
     * Process name, filled by whichever of attachBaseContext or initApplication resolves it first;
     * while it is empty, both methods return without doing anything.
     */
    private var processName: String = ""
    /**
     * Set only from the initialize callback and read by checkInitialized.
     */
    private var initialized = false
    /**
     * Epoch milliseconds of the last accepted call; because it starts at 0, the first call always
     * passes the 1500 ms checks.
     */
    private var lastLoginTime = 0L
    private var lastLogoutTime = 0L
    private var lastChargeTime = 0L
    /**
     * Assigned only in attachBaseContext; reading it before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var impl: QSGameSdkImpl

    val currentOpenId: String
        get() {
            // Returns an empty string instead of asking impl before initialize has succeeded;
            // there is no callback to notify.
            if (checkInitialized("getCurrentOpenId", null)) {
                return ""
            }
            return impl.getCurrentOpenId()
        }

    /**
     * The lifecycle forwarders skip the initialized check and only need impl to exist.
     */
    fun onRestart(activity: Activity) {
        impl.onRestart(activity)
    }

    fun onStart(activity: Activity) {
        impl.onStart(activity)
    }

    fun onResume(activity: Activity) {
        impl.onResume(activity)
    }

    fun onStop(activity: Activity) {
        impl.onStop(activity)
    }

    fun onPause(activity: Activity) {
        impl.onPause(activity)
    }

    fun onNewIntent(activity: Activity, intent: Intent?) {
        impl.onNewIntent(activity, intent)
    }

    fun onActivityResult(activity: Activity, requestCode: Int?, resultCode: Int?, data: Intent?) {
        impl.onActivityResult(activity, requestCode, resultCode, data)
    }

    fun onDestroy(activity: Activity) {
        impl.onDestroy(activity)
    }

    fun initApplication(application: Application) {
        // Reuses the name already resolved by attachBaseContext when there is one.
        if (TextUtils.isEmpty(processName)) {
            processName = AppUtils.getProcessName(application)
        }
        if (TextUtils.isEmpty(processName)) {
            return
        }
        // A secondary process such as "com.game:push" for package "com.game" stops here, so impl
        // is never initialized in it.
        if (processName != application.packageName) {
            // 非主进程，不进行初始化
            return
        }
        // android P 调整webview
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                if (application.packageName != processName) {
                    Logger.d("Android P 设置webView不同的目录")
                    WebView.setDataDirectorySuffix(processName) // 设置webview存储目录
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // 初始化 impl
        impl.initApplication(application)
    }

    /**
     * Internal entry that skips the initialized check.
     */
    internal fun initWelcomeActivity(activity: Activity, callback: (code: Int, msg: String) -> Unit) {
        impl.initChannel(activity, callback)
    }

    // 唤起用户协议弹窗
    fun callAgreementDialog(activity: Activity, callback: ICallback) {
        impl.showAgreementDialog(activity, callback)
    }

    // 初始化sdk
    fun initialize(activity: Activity, isLandscape: Boolean, callback: ICallback) {
        // A repeated call after success is dropped without invoking the callback, so the caller
        // receives no result.
        if (initialized) {
            Logger.e("QSGameSdk initialize 已经执行，拦截此次调用")
            return
        }
        impl.initialize(activity, isLandscape) { code, msg ->
            initialized = code == 0
            callback.onResult(code, msg)
        }
    }

    // 请求官方是否通过协议授权
    fun requestAgreement(): Boolean {
        return impl.isAgreementGranted()
    }

    // 进行用户登陆
    fun login(activity: Activity, callback: ICallback) {
        if (checkInitialized("login", callback)) {
            return
        }
        // Example: an accepted login at 10000 ms and a new call at 11200 ms give 1200 < 1500, so
        // the call is dropped and the callback is never invoked.
        if (System.currentTimeMillis() - lastLoginTime < 1500L) {
            Logger.e("调用登录接口太频繁，拦截此次操作")
            return
        }
        // Stamped before impl.login runs, so the 1500 ms window applies even if that login fails.
        lastLoginTime = System.currentTimeMillis()
        impl.login(activity) { code, msg ->
            callback.onResult(code, msg)
        }
    }

    fun logout(activity: Activity, callback: ICallback) {
        if (checkInitialized("logout", callback)) {
            return
        }
        // Logout is also checked against the last login attempt, so logging out within 1500 ms of
        // calling login is dropped.
        if (System.currentTimeMillis() - lastLoginTime < 1500L) {
            Logger.e("调用登录接口后，调用登出账号接口间隔太短，拦截此次操作")
            return
        }
        if (System.currentTimeMillis() - lastLogoutTime < 1500L) {
            Logger.e("调用登出账号接口太频繁，拦截此次操作")
            return
        }
        lastLogoutTime = System.currentTimeMillis()
        impl.logout(activity) { code, msg ->
            callback.onResult(code, msg)
        }
    }

    // 发起支付
    @Throws(JSONException::class)
    fun charge(activity: Activity, chargeInfo: QSChargeInfo, callback: ICallback) {
        // Charging has its own timestamp, so it is throttled independently of login and logout.
        if (checkInitialized("charge", callback)) {
            return
        }
        if (System.currentTimeMillis() - lastChargeTime < 1500L) {
            Logger.e("调用充值接口太频繁，拦截此次操作")
            return
        }
        lastChargeTime = System.currentTimeMillis()
        impl.charge(activity, chargeInfo) { code, msg ->
            callback.onResult(code, msg)
        }
    }

    // 角色登陆上报
    @Throws(JSONException::class)
    fun roleLauncher(activity: Activity, roleInfo: QSRoleInfo, callback: ICallback) {
        // Role reports are guarded only by initialization and are not throttled.
        if (checkInitialized("roleLauncher", callback)) {
            return
        }
        impl.reportRoleLauncher(activity, roleInfo) { code, msg ->
            callback.onResult(code, msg)
        }
    }

    // 角色创建上报
    @Throws(JSONException::class)
    fun roleCreate(activity: Activity, roleInfo: QSRoleInfo, callback: ICallback) {
        if (checkInitialized("roleCreate", callback)) {
            return
        }
        impl.reportRoleCreate(activity, roleInfo) { code, msg ->
            callback.onResult(code, msg)
        }
    }

    // 角色升级上报
    @Throws(JSONException::class)
    fun roleUpgrade(activity: Activity, roleInfo: QSRoleInfo, callback: ICallback) {
        if (checkInitialized("roleUpgrade", callback)) {
            return
        }
        impl.reportRoleUpgrade(activity, roleInfo) { code, msg ->
            callback.onResult(code, msg)
        }
    }

    // 弹出应用退出游戏接口
    fun openExitView(activity: Activity, callback: ICallback) {
        // Passes null, so when the SDK is not initialized the callback is not told and the call
        // ends silently.
        if (checkInitialized("openExitView", null)) {
            return
        }
        impl.openExitView(activity, callback)
    }

    // 判断当前渠道是否需要由客户端进行提示退出确认框
    fun hasExitView(activity: Activity): Boolean? {
        // Reports false before initialization; afterwards the impl result is returned as is and
        // may be null.
        if (checkInitialized("hasExitView", null)) {
            return false
        }
        return impl.hasExitView(activity)
    }

    /**
     * 注册接收SDK退出回调
     * 当SDK退出时，会通过此回调通知客户端进行相关退出动作
     *
     * @param activity 上下文
     * @param callback 回调监听，进行退出动作
     */
    fun registerAuthExitCallback(activity: Activity, callback: ICallback) {
        if (checkInitialized("registerAuthExitCallback", callback)) {
            return
        }
        // The lambda adapts the ICallback to the function type that impl expects.
        impl.registerAuthExitCallback(activity) { code, msg ->
            callback.onResult(code, msg)
        }
    }

    /**
     * 注册接收SDK用户在浮标点击注销时的回调
     * 当用户在浮标中点击注销时，会通过此回调通知客户端进行相关动作
     *
     * @param activity 上下文
     * @param callback 回调监听，进行注销动作
     */
    fun registerFloatLogoutCallback(activity: Activity, callback: ICallback) {
        if (checkInitialized("registerFloatLogoutCallback", callback)) {
            return
        }
        impl.registerFloatLogoutCallback(activity) { code, msg ->
            callback.onResult(code, msg)
        }
    }

    @Deprecated("接口废弃", ReplaceWith("registerAuthExitCallback(activity, callback)"))
    fun onAuthExitGame(activity: Activity, callback: ICallback) {
        // Deprecated aliases that behave exactly like the register methods, including the
        // initialized check.
        registerAuthExitCallback(activity, callback)
    }

    @Deprecated("接口废弃", ReplaceWith("registerFloatLogoutCallback(activity, callback)"))
    fun onFloatCenterLogout(activity: Activity, callback: ICallback) {
        registerFloatLogoutCallback(activity, callback)
    }

    /**
     * Both permission requests skip the initialized check and only need impl to exist.
     */
    fun requestPermission(activity: Activity, permissions: List<String>, callback: ICallback) {
        impl.requestPermission(activity, permissions, callback)
    }

    fun requestSdkPermission(activity: Activity, callback: (code: Int, msg: String) -> Unit) {
        impl.requestStoragePermission(activity, callback)
    }

    // 当前sdk的版本号，可自行打印观察
    fun getCurrentSdkVersion(): String {
        return Version.VERSION_NAME
    }

    /**
     * 检查sdk是否已初始化
     */
    private fun checkInitialized(function: String, callback: ICallback?): Boolean {
        // Returns true when the caller must abort, and reports code -1 to the callback if one was
        // given.
        if (!initialized) {
            Logger.e("invoke $function error ... QSGameSdk not initialized yet")
            callback?.onResult(-1, "QSGameSdk还未进行初始化")
            return true
        }
        return false
    }

    fun attachBaseContext(application: Application, context: Context) {
        if (TextUtils.isEmpty(processName)) {
            processName = AppUtils.getProcessName(context)
        }
        if (TextUtils.isEmpty(processName)) {
            return
        }
        if (processName != context.packageName) {
            // 非主进程，不进行初始化
            return
        }
        // Each call that passes the main-process check creates a new impl, replacing any earlier
        // one.
        impl = QSGameSdkImpl(application)
        impl.attachBaseContext(application, context)
    }

    companion object {
        /**
         * JvmStatic lets Java callers use QSGameSdk.getInstance().
         */
        @JvmStatic
        val instance: QSGameSdk
            get() = SingletonHolder.instance
    }

    /**
     * The holder object is created on first access to instance, and JVM class initialization
     * ensures the facade is built only once.
     */
    private object SingletonHolder {
        val instance = QSGameSdk()
    }

}
