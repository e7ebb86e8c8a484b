/*
 * Connects a game to a channel SDK and to the SDK's own server. The channel object is created, and
 * later called by method name, through ChannelSdkReflector; server calls go through ApiRequester.
 * The expected order starts in the Application with attachBaseContext, then initApplication. On
 * the main activity it continues with showAgreementDialog, initChannel and initialize, then login,
 * the role reports and charge, while activity lifecycle calls are forwarded as they happen.
 * Agreement, login and channel-id state live in this instance, and the server config, openId and
 * game token live in the SdkBackgroundInfo singleton. A successful init starts an event-polling
 * loop, and each role-launch report starts a heartbeat loop that can show a server-supplied
 * dialog.
 */
package cn.elrero.gamesdk.base.impl

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View

import cn.elrero.gamesdk.base.ICallback
import cn.elrero.gamesdk.base.entity.QSChargeInfo
import cn.elrero.gamesdk.base.entity.QSRoleInfo
import cn.elrero.gamesdk.base.entity.ResultInfo
import cn.elrero.gamesdk.base.entity.SdkBackgroundInfo
import cn.elrero.gamesdk.base.entity.bean.HeartBeatBean
import cn.elrero.gamesdk.base.entity.bean.InitBean
import cn.elrero.gamesdk.base.entity.bean.OrderBean
import cn.elrero.gamesdk.base.internal.IImplCallback
import cn.elrero.gamesdk.base.internal.IRequestCallback
import cn.elrero.gamesdk.base.msa.MsaDeviceIdsHandler
import cn.elrero.gamesdk.base.network.ApiEndpoints
import cn.elrero.gamesdk.base.network.ApiRequester
import cn.elrero.gamesdk.base.utils.Logger
import cn.elrero.gamesdk.base.utils.MMKVUtils
import cn.elrero.gamesdk.base.utils.ParamsUtils
import cn.elrero.gamesdk.base.widget.dialog.AgreementDialog
import cn.elrero.gamesdk.base.widget.dialog.BaseScaleLoadingDialog
import cn.elrero.gamesdk.base.widget.dialog.HeartBeatDialog
import cn.evmevex.support.DensityUtils
import cn.evmevex.support.hawkeye.LogUtils
import cn.evmevex.support.hawkeye.OwnDebugUtils
import cn.evmevex.support.permission.IPermissionCallback
import cn.evmevex.support.permission.Permission
import cn.evmevex.support.permission.PermissionKit

import java.lang.ref.WeakReference
import java.net.URLEncoder
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach

import org.json.JSONObject

/**
 * @description: 游戏SDK的实现类
 */
class QSGameSdkImpl(context: Context) {

    /**
     * Loaded from storage in initApplication and updated by showAgreementDialog and the channel-6
     * result in initChannel. Together with privacyStatus != 1, it decides whether device ids are
     * fetched, what initNativeDrive receives and what the channel is told.
     */
    private var agreementGranted = false // 是否已同意协议

    /**
     * Holds is_open_privacy from the privacy response. A value of 0 or below skips the dialog, and
     * 1 selects the result codes 1 or 3. While it is 1, agreementGranted alone never counts as
     * consent for device ids or the channel.
     */
    private var privacyStatus = 0 // 隐私协议状态

    /**
     * Set in startRoleHeartBeatJob and cleared by cancelRoleHeartBeatJob. Each role-launch
     * response replaces it, whatever that response's code.
     */
    private var roleHeartBeatJob: Job? = null // 角色上报心跳任务

    /**
     * Set when a server config with a positive eventCheckInterval is loaded. It is cleared only
     * through cancelEventCheckJob in onDestroy.
     */
    private var eventCheckJob: Job? = null // 事件轮询任务

    /**
     * Holds at most one dialog, because showLoadingDialog dismisses the previous one before it
     * creates another.
     */
    private var loadingDialog: BaseScaleLoadingDialog? = null

    /**
     * Non-null while a heartbeat notice exists. Its dismiss listener clears it so a later
     * heartbeat can show a new notice.
     */
    private var heartBeatDialog: HeartBeatDialog? = null

    /**
     * Written only by reportRoleCreate and reportRoleLauncher, as whether the server accepted that
     * report. charge refuses to start while it is false, and the logout paths leave it unchanged.
     */
    private var loggedIn = false

    /**
     * Stored by registerAuthExitCallback so the heartbeat dialog's dismiss listener can request an
     * exit.
     */
    private var authExitCallback: ((Int, String) -> Unit)? = null

    /**
     * Filled in attachBaseContext. Until then it is empty, so none of the "1", "6" or "8" branches
     * in login, initChannel and charge match.
     */
    private var channelId: String = ""

    /**
     * Weak, so the polling loops skip a tick instead of keeping the constructor's context alive.
     */
    private val contextRef = WeakReference(context)

    /**
     * Counts the one-second waits in initialize. Reaching 5 forces idsReady to true.
     */
    private val retryCount = AtomicInteger(0)

    /**
     * Becomes true when the MSA id callback fires, at once when initChannel skips the id lookup,
     * or after five waits in initialize. Nothing sets it back to false, so only the first
     * initialize can wait on it.
     */
    private var idsReady = AtomicBoolean(false)

    /**
     * 按渠道创建SDK对象
     */
    init {
        // Builds the channel proxy from the context's channel id, before any method here can route
        // a call through ChannelSdkReflector.
        ChannelSdkReflector.createProxy(ParamsUtils.getQSChannelId(context))
    }

    /**
     * 安装渠道配置
     */
    private fun installConfig(activity: Activity, serverSdkCfg: String) {
        // Hands the raw init response JSON to the channel, which reads its own settings from it.
        ChannelSdkReflector.invokeVoid(
            "installConfig",
            arrayOf(Activity::class.java, String::class.java),
            arrayOf(activity, serverSdkCfg)
        )
    }

    /**
     * 显示加载弹框
     *
     * @param context
     */
    private fun showLoadingDialog(context: Context) {
        // Dismisses any dialog still open first, so a second call never loses the reference to a
        // dialog that is still showing.
        dismissLoadingDialog()
        loadingDialog = BaseScaleLoadingDialog(context, "").apply {
            show()
        }
    }

    /**
     * 关闭loading弹框
     */
    private fun dismissLoadingDialog() {
        loadingDialog?.apply {
            dismiss()
            // Clearing the field makes later dismiss calls no-ops, so several response paths can
            // all call this safely.
            loadingDialog = null
        }
    }

    /**
     * 上传隐私协议状态
     */
    private fun sendPrivacyState(context: Context, privacyStatus: Int, showAgreement: Boolean) {
        // Builds the payload from the privacy switch and the user's choice. For example,
        // privacyStatus 1 with confirm sends is_open_privacy 1 and is_granted 1, while decline
        // sends is_granted 0. JSON errors are only printed.
        try {
            val head = JSONObject()
            head.put("is_open_privacy", privacyStatus)
            head.put("is_granted", if (showAgreement) 1 else 0)
            ApiRequester.getInstance().reportEvent(context, "show_privacy", head, showAgreement, object : IRequestCallback {
                override fun onResponse(resultInfo: ResultInfo) {
                    Logger.d(resultInfo.toString())
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 启动角色心跳对列
     *
     * @param roleInfo
     */
    private fun startRoleHeartBeatJob(activity: Activity, roleInfo: QSRoleInfo) {
        // Cancelling first keeps at most one heartbeat loop per instance, even when
        // reportRoleLauncher is called repeatedly.
        cancelRoleHeartBeatJob()
        // No heartbeat starts until requestInitConfig has stored a config, or when the interval is
        // 0 or negative.
        if (SdkBackgroundInfo.getInstance().initBean == null) return
        val initBean = SdkBackgroundInfo.getInstance().initBean!!
        if (initBean.onlineReportInterval <= 0) return
        // The loop only ends when the job is cancelled, through a new roleLauncher, logout, the float-logout callback
        // or onDestroy. initBean is read once here, so later changes to the interval are not
        // picked up.
        roleHeartBeatJob = flow {
            // The first report goes out one full interval after the launch report: with an
            // interval of 30, at 30 s, then 60 s, and so on. The loop, the interval and the
            // reports all use the initBean captured above.
            for (index in 0..Integer.MAX_VALUE) {
                delay(initBean.onlineReportInterval * 1000L)
                Logger.i("------ 用户角色心跳 ------")
                emit(Unit)
            }
        }.onEach {
            // flowOn(Dispatchers.Main) comes after onEach, so both the delay loop and this block
            // run on the main dispatcher; the IO scope only hosts collection. When the weak
            // context is gone, the tick sends nothing but the loop goes on.
            contextRef.get()?.also { context ->
                ApiRequester.getInstance().reportOnline(
                    context,
                    roleInfo,
                    object : IRequestCallback {
                        override fun onResponse(resultInfo: ResultInfo) {
                            // A dialog can follow only from code 0, non-empty data and a non-empty
                            // showUrl. Data that HeartBeatBean cannot parse returns without any
                            // effect.
                            if (resultInfo.code == 0 && !TextUtils.isEmpty(resultInfo.data)) {
                                val bean = HeartBeatBean.toBean(resultInfo.data) ?: return
                                if (!TextUtils.isEmpty(bean.showUrl)) {
                                    try {
                                        // A new notice is built only when none exists or the
                                        // current one is hidden, so repeated heartbeats never
                                        // stack dialogs over each other.
                                        if (heartBeatDialog == null || !heartBeatDialog!!.isShowing) {
                                            heartBeatDialog = HeartBeatDialog(activity, bean.showUrl)
                                            heartBeatDialog?.also {
                                                // On dismissal, an exit value of 10 sends code 0 to
                                                // the callback from registerAuthExitCallback, if one
                                                // was set, before the reference is cleared.
                                                it.setOnDismissListener { _ ->
                                                    if (bean.exit == 10) {
                                                        authExitCallback?.invoke(0, "强制退出游戏")
                                                    }
                                                    it.dismiss()
                                                    heartBeatDialog = null
                                                }
                                                it.show()
                                            }
                                        }
                                    } catch (e: Exception) {
                                        // Dialog creation or show failures are only printed, and
                                        // the heartbeat loop continues.
                                        e.printStackTrace()
                                    }

                                }
                            }
                        }
                    })
            }
        }.flowOn(Dispatchers.Main).launchIn(CoroutineScope(Dispatchers.IO))
    }

    /**
     * 启动事件轮询对列
     *
     */
    private fun startEventCheckJob() {
        // Returns without starting a loop when no config is loaded or when eventCheckInterval is
        // not positive.
        if (SdkBackgroundInfo.getInstance().initBean == null) return
        val initBean = SdkBackgroundInfo.getInstance().initBean!!
        if (initBean.eventCheckInterval <= 0) return

        // There is no flowOn in this chain, so the delay loop and the checkEvent call run on the
        // IO dispatcher of the scope created below.
        eventCheckJob = flow {
            for (index in 0..Integer.MAX_VALUE) {
                delay(initBean.eventCheckInterval * 1000L)
                Logger.i("------ 事件轮询 ------")
                emit(Unit)
            }
        }.onEach {
            contextRef.get()?.also { context ->
                ApiRequester.getInstance().checkEvent(context, object : IRequestCallback {
                    override fun onResponse(resultInfo: ResultInfo) {
                        if (resultInfo.code == 0 && !TextUtils.isEmpty(resultInfo.data)) {
                            // Only code 0 with non-empty data reaches the channel, which receives
                            // the context and the raw data string.
                            ChannelSdkReflector.invokeVoid(
                                "onEventCheck",
                                arrayOf(Context::class.java, String::class.java),
                                arrayOf(context, resultInfo.data)
                            )
                        }
                    }
                })
            }
        }.launchIn(CoroutineScope(Dispatchers.IO))
    }

    /**
     * 取消轮询工作
     */
    private fun cancelEventCheckJob() = eventCheckJob?.also {
        // The field is cleared whether or not the job was already cancelled, so a later start
        // always begins with an empty slot.
        if (!it.isCancelled) {
            it.cancel()
        }
        eventCheckJob = null
    }

    /**
     * 取消心跳上报工作
     */
    private fun cancelRoleHeartBeatJob() = roleHeartBeatJob?.also {
        // Also runs at the start of every heartbeat start, so a new role launch replaces the old
        // loop rather than adding a second one.
        if (!it.isCancelled) {
            it.cancel()
        }
        roleHeartBeatJob = null
    }

    /**
     * 初始化配置参数
     *
     * @param callback
     */
    private fun requestInitConfig(activity: Activity, callback: (Int, String) -> Unit) {
        // Reached only after the channel's own initialize reported code 0.
        ApiRequester.getInstance().initSdk(activity, object : IRequestCallback {
            override fun onResponse(resultInfo: ResultInfo) {
                // Closes the loading dialog opened by initialize, whatever the outcome.
                dismissLoadingDialog()
                if (resultInfo.code == 0 && !TextUtils.isEmpty(resultInfo.data)) {
                    // The config must be stored before startEventCheckJob reads its interval, and
                    // before any later heartbeat start reads onlineReportInterval.
                    SdkBackgroundInfo.getInstance().initBean = InitBean.toBean(resultInfo.data)
                    installConfig(activity, resultInfo.data)
                    startEventCheckJob()
                    callback.invoke(0, "初始化成功")
                } else {
                    callback.invoke(-1, "初始化失败")
                }
            }
        })
    }

    /**
     * 登录验签
     * @param activity
     * @param channelLoginResp
     */
    private fun onLoginVerify(activity: Activity, channelLoginResp: String) {
        Logger.i("QSGameSdk onLoginVerify ...")
        // Passes channel_login_resp from the server login response to the channel, for the
        // channel's own verification step.
        ChannelSdkReflector.invokeVoid(
            "onLoginVerify",
            arrayOf(Activity::class.java, String::class.java),
            arrayOf(activity, channelLoginResp)
        )
    }

    /**
     * 渠道初始化，成功后请求配置参数
     */
    private fun initializeSdk(
        activity: Activity,
        isLandscape: Boolean,
        callback: (Int, String) -> Unit
    ) {
        // Reads whatever oaid MsaDeviceIdsHandler holds at this moment, which is why initialize
        // waits on idsReady before it calls this method.
        SdkDrive.setParams("oaid", MsaDeviceIdsHandler.oaid)
        val resolution = DensityUtils.getResolutionByFullScreen(activity)
        // The full-screen resolution is stored alongside the oaid through SdkDrive.setParams.
        SdkDrive.setParams("resolution", resolution)
        // Only a channel result of 0 goes on to fetch the server config; any other code ends init
        // with -1 "初始化失败".
        ChannelSdkReflector.invokeVoid(
            "initialize",
            arrayOf<Class<*>>(Activity::class.java, Boolean::class.java, IImplCallback::class.java),
            arrayOf(activity, isLandscape, object : IImplCallback {
                override fun onResult(code: Int, result: String) {
                    if (code == 0) {
                        requestInitConfig(activity, callback)
                    } else {
                        callback.invoke(-1, "初始化失败")
                    }
                }
            }))
    }

    /**
     * 回调渠道协议状态
     *
     */
    private fun notifyRequestAgreement() {
        // The channel hears true only when the user agreed and privacyStatus is not 1.
        ChannelSdkReflector.invokeVoid(
            "onRequestAgreement",
            arrayOf(Boolean::class.java),
            arrayOf(agreementGranted && privacyStatus != 1)
        )
    }


    /**
     * 是否拥有游戏退出界面
     */
    fun hasExitView(activity: Activity): Boolean? {
        Logger.i("QSGameSdk hasExitView ...")
        // Casts the reflector's result, so a null result becomes a null return for the caller to
        // handle.
        return ChannelSdkReflector.invokeForResult(
            "hasExitView",
            arrayOf<Class<*>>(Activity::class.java),
            arrayOf(activity)
        ) as Boolean?
    }

    /**
     * activity的onNewIntent方法
     *
     * @param intent
     */
    fun onNewIntent(activity: Activity, intent: Intent?) {
        Logger.i("QSGameSdk onNewIntent ...")
        ChannelSdkReflector.invokeVoid(
            "onNewIntent",
            arrayOf<Class<*>>(Activity::class.java, Intent::class.java),
            arrayOf(activity, intent)
        )
    }

    /**
     * 呼起协议弹框
     */
    fun showAgreementDialog(activity: Activity, callback: ICallback) {
        Logger.i("QSGameSdk callAgreementDialog ...")
        // The result code tells the caller which privacy mode applied: 0 or below when no dialog
        // is needed, 1 or 3 for status 1, 2 for other accepted statuses, and 4 on decline.
        ApiRequester.getInstance().fetchPrivacyInfo(activity, object : IRequestCallback {
            override fun onResponse(resultInfo: ResultInfo) {
                if (resultInfo.code == 0 && !TextUtils.isEmpty(resultInfo.data)) {
                    val jsonObject = JSONObject(resultInfo.data)
                    // is_open_privacy and content are read with getInt and getString, which throw
                    // JSONException when a key is absent. tt_check is read only when the status is
                    // 1, because && short-circuits.
                    privacyStatus = jsonObject.getInt("is_open_privacy")
                    // True only when the status is 1 and tt_check is 1, and it turns result code 1
                    // into 3.
                    val jrttStatus = privacyStatus == 1 && jsonObject.getInt("tt_check") == 1
                    val content = jsonObject.getString("content")
                    // A status of 0 or below means no dialog: consent is recorded in memory and in
                    // storage, the channel is notified, and the status itself becomes the result
                    // code.
                    if (privacyStatus <= 0) {
                        agreementGranted = true
                        MMKVUtils.instance.agreementKV.encode("status", true)
                        notifyRequestAgreement()
                        callback.onResult(privacyStatus, "用户已同意过协议")
                        return
                    }
                    // A consent already loaded from storage in initApplication skips the dialog.
                    // For example, status 1 with tt_check 1 returns 3, status 1 alone returns 1,
                    // and status 2 returns 2.
                    if (agreementGranted) {
                        if (privacyStatus == 1) {
                            callback.onResult(if (jrttStatus) 3 else 1, "用户已同意过协议")
                        } else {
                            callback.onResult(privacyStatus, "用户已同意过协议")
                        }
                        notifyRequestAgreement()
                        return
                    }
                    val dialog = AgreementDialog(activity, content)
                    // Declining stores nothing, notifies the channel with false, reports
                    // is_granted 0 and returns code 4.
                    dialog.btnCancel.setOnClickListener { view: View ->
                        view.isClickable = false
                        agreementGranted = false
                        notifyRequestAgreement()
                        sendPrivacyState(activity, privacyStatus, false)
                        callback.onResult(4, "不同意协议")
                        dialog.dismiss()
                        // Clicks stay disabled for one second, so a double tap cannot send two
                        // results before the dialog closes.
                        view.postDelayed({ view.isClickable = true }, 1000)
                    }
                    dialog.btnConfirm.setOnClickListener { view: View ->
                        view.isClickable = false
                        agreementGranted = true
                        // Confirming persists consent, so a later launch's initApplication loads
                        // it and the next showAgreementDialog skips the dialog.
                        MMKVUtils.instance.agreementKV.encode("status", true)
                        notifyRequestAgreement()
                        sendPrivacyState(activity, privacyStatus, true)
                        // Status 1 gives 3 when tt_check is 1 and 1 otherwise; any other positive
                        // status gives 2.
                        callback.onResult(
                            if (privacyStatus == 1) if (jrttStatus) 3 else 1 else 2,
                            "用户已同意过协议"
                        )
                        dialog.dismiss()
                        view.postDelayed({ view.isClickable = true }, 1000)
                    }
                    dialog.show()
                } else {
                    // A failed or empty privacy response is treated as granted with status 0 and
                    // stored. The channel is not notified in this branch.
                    agreementGranted = true
                    privacyStatus = 0
                    MMKVUtils.instance.agreementKV.encode("status", true)
                    callback.onResult(0, "用户已同意过协议")
                }
            }
        })
    }

    /**
     * 支付方法
     *
     * @param activity
     * @param chargeInfo
     */
    fun charge(activity: Activity, chargeInfo: QSChargeInfo, callback: (Int, String) -> Unit) {
        Logger.i("QSGameSdk charge ...")
        // The dialog is shown before the login check, so the refusal path has to dismiss it again.
        showLoadingDialog(activity)
        if (!loggedIn) {
            dismissLoadingDialog()
            Logger.e("支付失败，角色未登录或登录失败")
            callback.invoke(-1, "支付失败，角色未登录或登录失败")
            return
        }
        var channelOrderId = ""
        // For channel id "8", the channel creates its own order first and that id goes with the
        // server order; other channels send an empty id.
        if (channelId == "8") {
            channelOrderId = ChannelSdkReflector.invokeForResult(
                "createOrder",
                arrayOf<Class<*>>(Activity::class.java, QSChargeInfo::class.java),
                arrayOf(activity, chargeInfo)
            ) as String
        }
        ApiRequester.getInstance().submitCharge(
            activity,
            chargeInfo,
            channelOrderId,
            object : IRequestCallback {
                override fun onResponse(resultInfo: ResultInfo) {
                    dismissLoadingDialog()
                    if (resultInfo.code == 0 && !TextUtils.isEmpty(resultInfo.data)) {
                        // The parsed server order is attached to chargeInfo before the channel's
                        // charge call, so the channel receives both in one object.
                        chargeInfo.orderBean = OrderBean.toBean(resultInfo.data)
                        ChannelSdkReflector.invokeVoid(
                            "charge",
                            arrayOf<Class<*>>(
                                Activity::class.java,
                                QSChargeInfo::class.java,
                                IImplCallback::class.java
                            ),
                            arrayOf(activity, chargeInfo, object : IImplCallback {
                                override fun onResult(code: Int, result: String) {
                                    Logger.d("code: $code, result: $result")
                                    // The channel's code and message reach the caller unchanged.
                                    callback.invoke(code, result)
                                }
                            })
                        )
                    } else {
                        // The server message is used when present, otherwise the default "支付失败".
                        val message =
                            if (TextUtils.isEmpty(resultInfo.msg)) "支付失败" else resultInfo.msg
                        callback.invoke(-1, message)
                    }
                }
            })
    }

    /**
     * 游戏里角色创建上报
     *
     * @param activity
     * @param roleInfo
     * @param callback
     */
    fun reportRoleCreate(
        activity: Activity,
        roleInfo: QSRoleInfo,
        callback: (Int, String) -> Unit
    ) {
        Logger.i("QSGameSdk roleCreate ...")
        // Role report type "1" marks creation; reportRoleLauncher sends "2" and reportRoleUpgrade
        // sends "3".
        ApiRequester.getInstance().reportRole(activity, roleInfo, "1", object : IRequestCallback {
            override fun onResponse(resultInfo: ResultInfo) {
                // A failed creation report clears loggedIn even after an earlier success, which
                // blocks charge until a later report succeeds.
                loggedIn = resultInfo.code == 0
                if (resultInfo.code == 0) {
                    callback.invoke(0, "角色信息上报成功")
                } else {
                    callback.invoke(-1, "角色信息上报失败")
                }
            }
        })
        // The channel is told right away, without waiting for the server response.
        ChannelSdkReflector.invokeVoid(
            "roleCreate",
            arrayOf<Class<*>>(Activity::class.java, QSRoleInfo::class.java),
            arrayOf(activity, roleInfo)
        )
    }

    /**
     * activity的onActivityResult方法
     *
     * @param activity
     * @param requestCode
     * @param resultCode
     * @param data
     */
    fun onActivityResult(activity: Activity, requestCode: Int?, resultCode: Int?, data: Intent?) {
        Logger.i("QSGameSdk onActivityResult ...")
        // Both codes are declared as the boxed Integer class so the reflected signature matches
        // the nullable Int? arguments.
        ChannelSdkReflector.invokeVoid(
            "onActivityResult",
            arrayOf<Class<*>>(
                Activity::class.java,
                Int::class.javaObjectType,
                Int::class.javaObjectType,
                Intent::class.java
            ),
            arrayOf(activity, requestCode, resultCode, data)
        )
    }

    /**
     * 请求权限
     */
    fun requestPermission(activity: Activity, permissions: List<String>, callback: ICallback) {
        Logger.i("QSGameSdk requestPermission ...")
        // Maps the permission callbacks to codes: 0 on grant, -1 on denial and 1 when the request
        // proxy finishes.
        PermissionKit.with()
            .permission(permissions)
            .request(activity, object : IPermissionCallback {
                override fun onGranted(permissions: List<String>, allGranted: Boolean) {
                    callback.onResult(0, "权限同意")
                }

                override fun onDenied(permissions: MutableList<String>, neverAsk: Boolean) {
                    callback.onResult(-1, "权限不同意")
                }

                override fun onProxyFinish() {
                    callback.onResult(1, "权限请求结束")
                }
            })
    }

    /**
     * 渠道初始化
     *
     * @param activity
     */
    fun initChannel(activity: Activity, callback: (Int, String) -> Unit) {
        // Device ids are fetched only when consent is stored and privacyStatus is not 1. Otherwise
        // idsReady is set at once, so initialize does not wait.
        if (agreementGranted && privacyStatus != 1) {
            MsaDeviceIdsHandler().apply {
                getOaid(activity) { i, s, map ->
                    Logger.d("msa sdk attach , code : $i , msg : $s")
                    // The MSA result code and message are only logged. compareAndSet keeps the
                    // flag true once any path has set it.
                    idsReady.compareAndSet(false, true)
                }
            }
        } else {
            idsReady.compareAndSet(false, true)
        }
        // Only channel id "6" opens a welcome activity, and its result code also overwrites
        // agreementGranted (0 means granted). Other channels report 0 immediately.
        if (channelId == "6") {
            ChannelSdkReflector.invokeVoid(
                "initWelcomeActivity",
                arrayOf<Class<*>>(Activity::class.java, IImplCallback::class.java),
                arrayOf(activity, object : IImplCallback {
                    override fun onResult(code: Int, result: String) {
                        agreementGranted = code == 0
                        callback.invoke(code, result)
                    }
                })
            )
        } else {
            callback.invoke(0, "渠道未实现")
        }
    }

    /**
     * SDK初始化，未读取到ids时延迟初始化
     *
     * @param activity 主activity
     */
    fun initialize(
        activity: Activity,
        isLandscape: Boolean,
        callback: (Int, String) -> Unit
    ) {
        Logger.d("QSGameSdk initialize ...")
        // Stores the orientation in the shared singleton, next to the server config, for code
        // outside this class to read.
        SdkBackgroundInfo.getInstance().isLandscape = isLandscape
        // Uses the same consent rule as initChannel and notifyRequestAgreement.
        SdkDrive.initNativeDrive(activity, agreementGranted && privacyStatus != 1)
        // The dialog stays open until requestInitConfig gets a server response.
        showLoadingDialog(activity)

        if (idsReady.get()) {
            Logger.i("读取到ids，开始初始化")
            initializeSdk(activity, isLandscape, callback)
        } else {
            Logger.e("还未读取到ids，将延迟初始化")
            // Polls once a second. After the fifth wait retryCount reaches 5 and idsReady is
            // forced true, so init starts at most about five seconds late even if the id lookup
            // never returns.
            flow<Unit> {
                // Covers ids that arrive between the check above and the start of collection.
                if (idsReady.get()) {
                    return@flow
                }
                for (index in 0..Integer.MAX_VALUE) {
                    Logger.d("还未读取到ids，延迟1s初始化")
                    delay(1000)
                    // Increments the shared counter, which the next line reads.
                    retryCount.andIncrement
                    if (retryCount.get() >= 5) {
                        idsReady.compareAndSet(false, true)
                    }
                    if (idsReady.get()) {
                        break
                    }
                }
            }.onCompletion {
                // onCompletion sits before flowOn(Dispatchers.Main), so initializeSdk and its
                // channel call run on the main dispatcher. The log prints retryCount as the
                // seconds waited, for example 5 after a forced stop.
                Logger.e(
                    (if (TextUtils.isEmpty(MsaDeviceIdsHandler.oaid)) "读取到ids失败，共延迟" else "读取到ids，共延迟") + retryCount + "s初始化接口，将进行初始化..."
                )
                initializeSdk(activity, isLandscape, callback)
            }.flowOn(Dispatchers.Main).launchIn(CoroutineScope(Dispatchers.IO))
        }
    }

    /**
     * 全局初始化 ，在application中初始化
     *
     * @param application
     */
    fun initApplication(application: Application) {
        Logger.i("QSGameSdk initApplication ...")
        // MMKV has to be initialised before the stored agreement flag is read; a missing flag
        // reads as false.
        MMKVUtils.instance.let { mmkvUtils ->
            mmkvUtils.init(application)
            agreementGranted = mmkvUtils.agreementKV.getBoolean("status", false)
            Logger.d("isGrantedAgreement: $agreementGranted")
        }
        // Passes the Application to the channel's own initApplication.
        ChannelSdkReflector.invokeVoid(
            "initApplication",
            arrayOf(Application::class.java),
            arrayOf(application)
        )
    }

    /**
     * 接收base context 在application中初始化
     *
     * @param application
     * @param context
     */
    fun attachBaseContext(application: Application, context: Context) {
        // Switches the debug flag according to OwnDebugUtils, reading the named properties file
        // and key, before Logger is set up.
        LogUtils.DEBUG =
            OwnDebugUtils.isOwnDebug(context, "qs_cfg.properties", "qs_game", "QS_OWN_DEBUG")
        Logger.initZap(application)
        Logger.i("QSGameSdk attachBaseContext ...")
        // channelId must be set here, before initChannel, login and charge compare it.
        channelId = ParamsUtils.getQSChannelId(application)
        // Sets up ApiEndpoints from the Application before the channel's attachBaseContext runs.
        ApiEndpoints.init(application)
        ChannelSdkReflector.invokeVoid(
            "attachBaseContext",
            arrayOf<Class<*>>(Application::class.java, Context::class.java),
            arrayOf(application, context)
        )
    }

    /**
     * 获取当前用户的openID
     */
    fun getCurrentOpenId(): String {
        Logger.i("QSGameSdk getCurrentOpenId ...")
        // Returns the openid saved by a successful server login in login.
        return SdkBackgroundInfo.getInstance().openId
    }

    /**
     * activity的onDestroy方法
     */
    fun onDestroy(activity: Activity) {
        Logger.i("QSGameSdk onDestroy ...")
        // Both loops are stopped before the channel's onDestroy, so neither keeps ticking past the
        // activity's end.
        cancelRoleHeartBeatJob()
        cancelEventCheckJob()
        ChannelSdkReflector.invokeVoid(
            "onDestroy",
            arrayOf<Class<*>>(Activity::class.java),
            arrayOf(activity)
        )
    }

    /**
     * 打开游戏退出页
     *
     * @param activity
     * @param callback
     */
    fun openExitView(activity: Activity, callback: ICallback) {
        Logger.i("QSGameSdk openExitView ...")
        ChannelSdkReflector.invokeVoid(
            "openExitView",
            arrayOf<Class<*>>(Activity::class.java, IImplCallback::class.java),
            arrayOf(activity, object : IImplCallback {
                override fun onResult(code: Int, result: String) {
                    // Passes the channel's exit-view result straight to the caller.
                    callback.onResult(code, result)
                }
            })
        )
    }

    /**
     * 角色进入游戏界面
     *
     * @param activity
     * @param roleInfo
     * @param callback
     */
    fun reportRoleLauncher(
        activity: Activity,
        roleInfo: QSRoleInfo,
        callback: (Int, String) -> Unit
    ) {
        Logger.i("QSGameSdk roleLauncher ...")
        ApiRequester.getInstance().reportRole(activity, roleInfo, "2", object : IRequestCallback {
            override fun onResponse(resultInfo: ResultInfo) {
                // loggedIn follows the launch report's result, and the heartbeat restarts whether
                // the report succeeded or failed.
                loggedIn = resultInfo.code == 0
                // 启动心跳上报
                startRoleHeartBeatJob(activity, roleInfo)
                if (resultInfo.code == 0) {
                    callback.invoke(0, "角色信息上报成功")
                } else {
                    callback.invoke(-1, "角色信息上报失败")
                }
            }
        })
        // The channel is told right away, without waiting for the server response.
        ChannelSdkReflector.invokeVoid(
            "roleLauncher",
            arrayOf<Class<*>>(Activity::class.java, QSRoleInfo::class.java),
            arrayOf(activity, roleInfo)
        )
    }

    /**
     * 登陆
     *
     * @param callback
     */
    fun login(
        activity: Activity,
        callback: (Int, String) -> Unit
    ) {
        Logger.i("QSGameSdk login ...")
        ChannelSdkReflector.invokeVoid(
            "login",
            arrayOf<Class<*>>(Activity::class.java, IImplCallback::class.java),
            arrayOf(activity, object : IImplCallback {
                override fun onResult(code: Int, result: String) {
                    if (code == 0) {
                        // For channel id "1", the channel's login result goes straight to the
                        // caller. For other channels, the result is URL-encoded as UTF-8 into
                        // login_data and exchanged with the server.
                        if (channelId != "1") {
                            showLoadingDialog(activity)
                            val jsonObject = JSONObject().also {
                                it.put("login_data", URLEncoder.encode(result, "UTF-8"))
                            }
                            ApiRequester.getInstance().login(
                                activity,
                                jsonObject.toString(),
                                object : IRequestCallback {
                                    override fun onResponse(resultInfo: ResultInfo) {
                                        dismissLoadingDialog()
                                        if (resultInfo.code == 0 && !TextUtils.isEmpty(resultInfo.data)) {
                                            val loginJSONObject = JSONObject(resultInfo.data)
                                            // openid and game_token go into the singleton, where
                                            // getCurrentOpenId and later requests read them, and
                                            // the caller receives the singleton's JSON.
                                            SdkBackgroundInfo.getInstance().openId =
                                                loginJSONObject.getString("openid")
                                            SdkBackgroundInfo.getInstance().gameToken =
                                                loginJSONObject.getString("game_token")
                                            val channelLoginResp =
                                                loginJSONObject.getString("channel_login_resp")
                                            // The channel's verification is started before the
                                            // caller hears of success.
                                            onLoginVerify(activity, channelLoginResp)
                                            callback.invoke(
                                                0,
                                                SdkBackgroundInfo.getInstance().toJsonString()
                                            )
                                        } else {
                                            callback.invoke(-1, resultInfo.msg)
                                        }
                                    }
                                })
                        } else {
                            callback.invoke(0, result)
                        }
                    } else {
                        // A non-zero channel code is reported as -1, with the channel's message.
                        callback.invoke(-1, result)
                    }
                }
            })
        )
    }

    /**
     * 登出操作
     * @param activity
     * @param callback
     */
    fun logout(
        activity: Activity,
        callback: (Int, String) -> Unit
    ) {
        Logger.i("QSGameSdk logout ...")
        ChannelSdkReflector.invokeVoid(
            "logout",
            arrayOf<Class<*>>(Activity::class.java, IImplCallback::class.java),
            arrayOf(activity, object : IImplCallback {
                override fun onResult(code: Int, result: String) {
                    // Login info is reset and the heartbeat stopped whatever code the channel
                    // returns; loggedIn keeps its value.
                    SdkBackgroundInfo.getInstance().resetLoginInfo()
                    cancelRoleHeartBeatJob()
                    callback.invoke(code, result)
                }
            })
        )
    }

    /**
     * 角色等级上报
     *
     * @param activity
     * @param roleInfo
     * @param callback
     */
    fun reportRoleUpgrade(
        activity: Activity,
        roleInfo: QSRoleInfo,
        callback: (Int, String) -> Unit
    ) {
        Logger.i("QSGameSdk roleUpgrade ...")
        // Upgrade reports leave loggedIn and the heartbeat unchanged.
        ApiRequester.getInstance().reportRole(activity, roleInfo, "3", object : IRequestCallback {
            override fun onResponse(resultInfo: ResultInfo) {
                if (resultInfo.code == 0) {
                    callback.invoke(0, "角色信息上报成功")
                } else {
                    callback.invoke(-1, "角色信息上报失败")
                }
            }
        })
        ChannelSdkReflector.invokeVoid(
            "roleUpgrade",
            arrayOf<Class<*>>(Activity::class.java, QSRoleInfo::class.java),
            arrayOf(activity, roleInfo)
        )
    }


    /**
     * activity的onPause方法
     */
    fun onPause(activity: Activity) {
        Logger.i("QSGameSdk onPause ...")
        ChannelSdkReflector.invokeVoid(
            "onPause",
            arrayOf<Class<*>>(Activity::class.java),
            arrayOf(activity)
        )
    }

    /**
     * 注册渠道的认证退出回调
     *
     * @param callback
     */
    fun registerAuthExitCallback(activity: Activity, callback: (Int, String) -> Unit) {
        Logger.i("QSGameSdk registerAuthExitCallback ...")
        // Stored before the channel registration, so heartbeat dialogs can use the callback even
        // if the channel never calls back.
        authExitCallback = callback
        ChannelSdkReflector.invokeVoid(
            "registerAuthExitCallback",
            arrayOf<Class<*>>(Activity::class.java, IImplCallback::class.java),
            arrayOf(activity, object : IImplCallback {
                override fun onResult(code: Int, result: String) {
                    callback.invoke(code, result)
                }
            })
        )
    }

    /**
     * 是否同意协议
     */
    fun isAgreementGranted(): Boolean {
        Logger.i("QSGameSdk requestAgreement ...")
        // Returns only the in-memory flag; unlike initChannel and initialize, it ignores
        // privacyStatus.
        return agreementGranted
    }

    /**
     * activity的onResume方法
     */
    fun onResume(activity: Activity) {
        Logger.i("QSGameSdk onResume ...")
        ChannelSdkReflector.invokeVoid(
            "onResume",
            arrayOf<Class<*>>(Activity::class.java),
            arrayOf(activity)
        )
    }

    /**
     * 注册渠道的悬浮logo注销
     *
     * @param callback
     */
    fun registerFloatLogoutCallback(activity: Activity, callback: (Int, String) -> Unit) {
        Logger.i("QSGameSdk registerFloatLogoutCallback ...")
        ChannelSdkReflector.invokeVoid(
            "registerFloatLogoutCallback",
            arrayOf<Class<*>>(Activity::class.java, IImplCallback::class.java),
            arrayOf(activity, object : IImplCallback {
                override fun onResult(code: Int, result: String) {
                    // Same reset as logout: login info cleared and heartbeat stopped before the
                    // caller is told.
                    SdkBackgroundInfo.getInstance().resetLoginInfo()
                    cancelRoleHeartBeatJob()
                    callback.invoke(code, result)
                }
            })
        )
    }

    /**
     * activity的onStart方法
     */
    fun onStart(activity: Activity) {
        Logger.i("QSGameSdk onStart ...")
        ChannelSdkReflector.invokeVoid(
            "onStart",
            arrayOf<Class<*>>(Activity::class.java),
            arrayOf(activity)
        )
    }

    /**
     * activity的onRestart方法
     */
    fun onRestart(activity: Activity) {
        Logger.i("QSGameSdk onRestart ...")
        ChannelSdkReflector.invokeVoid(
            "onRestart",
            arrayOf<Class<*>>(Activity::class.java),
            arrayOf(activity)
        )
    }

    /**
     * 请求读写权限
     */
    fun requestStoragePermission(activity: Activity, callback: (Int, String) -> Unit) {
        // Requests the storage group with the same codes as requestPermission; only the denial
        // message differs.
        PermissionKit.with()
            .permission(Permission.Group.STORAGE)
            .request(activity, object : IPermissionCallback {
                override fun onGranted(permissions: List<String>, allGranted: Boolean) {
                    callback.invoke(0, "权限同意")
                }

                override fun onDenied(permissions: MutableList<String>, neverAsk: Boolean) {
                    callback.invoke(-1, "权限被拒绝")
                }

                override fun onProxyFinish() {
                    callback.invoke(1, "权限请求结束")
                }
            })
    }

    /**
     * activity的onStop方法
     */
    fun onStop(activity: Activity) {
        Logger.i("QSGameSdk onStop ...")
        // Forwarded to the channel unchanged; no job or dialog state changes here.
        ChannelSdkReflector.invokeVoid(
            "onStop",
            arrayOf<Class<*>>(Activity::class.java),
            arrayOf(activity)
        )
    }
}
