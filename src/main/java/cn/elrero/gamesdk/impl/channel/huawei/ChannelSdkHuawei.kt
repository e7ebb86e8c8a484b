/*
 * Connects a game SDK's channel interface to HMS game services. initApplication configures
 * AGConnect. initialize then runs JOS init, and on success it starts an app update check, shows
 * the floating buoy and reports 0. Login launches the account sign-in activity, and its result
 * returns through onActivityResult. On success that fetches the game player and reports the access
 * token and openId as JSON through the stored loginCallback. Payments go to HwIapManager, and
 * their activity results are routed back to it by request code. The buoy is shown on every resume
 * and hidden on every pause.
 */
package cn.elrero.gamesdk.impl.channel.huawei

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent

import cn.elrero.gamesdk.base.entity.QSChargeInfo
import cn.elrero.gamesdk.base.internal.IApplication
import cn.elrero.gamesdk.base.internal.IChannel
import cn.elrero.gamesdk.base.internal.IImplCallback
import cn.elrero.gamesdk.base.internal.ILifeCycle
import cn.elrero.gamesdk.base.utils.Logger

import com.huawei.agconnect.AGCRoutePolicy
import com.huawei.agconnect.AGConnectInstance
import com.huawei.agconnect.AGConnectOptionsBuilder
import com.huawei.hms.api.HuaweiMobileServicesUtil
import com.huawei.hms.common.ApiException
import com.huawei.hms.jos.AppParams
import com.huawei.hms.jos.JosApps
import com.huawei.hms.jos.games.Games
import com.huawei.hms.support.account.AccountAuthManager
import com.huawei.hms.support.account.request.AccountAuthParams
import com.huawei.hms.support.account.request.AccountAuthParamsHelper
import com.huawei.hms.utils.ResourceLoaderUtil
import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo
import com.huawei.updatesdk.service.otaupdate.CheckUpdateCallBack

import org.json.JSONObject
import kotlin.system.exitProcess

class ChannelSdkHuawei : IChannel, IApplication, ILifeCycle {

    /**
     * Written by each login call and read later by the sign-in result and getGamePlayer, so only
     * the most recent login's callback is answered; nothing in this class clears it.
     */
    private var loginCallback: IImplCallback? = null

    override fun attachBaseContext(application: Application, context: Context) {

    }

    override fun initApplication(application: Application) {
        HuaweiMobileServicesUtil.setApplication(application)
        // The route policy is fixed, and the config is read from agconnect-services.json in
        // assets; AssetManager.open throws if that file is absent, so initApplication fails before
        // AGConnect is initialized.
        val config = AGConnectOptionsBuilder()
            .setRoutePolicy(AGCRoutePolicy.SINGAPORE)
            .setInputStream(application.assets.open("agconnect-services.json"))
        AGConnectInstance.initialize(application, config)
    }

    override fun getChannelName(): String = "huawei"
    override fun getChannelVersion(): String = "6.8.0.300"

    override fun initialize(activity: Activity, isLandscape: Boolean, callback: IImplCallback) {
        ResourceLoaderUtil.setmContext(activity)
        invokeHmsInit(activity, callback)
    }

    /**
     * Failures are logged and answered with -1, except status 907135003, which retries init with
     * the same activity and callback, with no limit on attempts.
     */
    private fun invokeHmsInit(activity: Activity, callback: IImplCallback) {
        // The listener passed to AppParams is an empty lambda, so nothing here reacts to it.
        JosApps.getJosAppsClient(activity)
            .init(AppParams(AccountAuthParams.DEFAULT_AUTH_REQUEST_PARAM_GAME) {
            })
            .addOnSuccessListener {
                Logger.d("init success")
                // On success the update check is only started, not awaited; the buoy is shown and
                // 0 is reported straight after, so the caller may hear success before onUpdateInfo
                // runs.
                invokeAppUpdate(activity)
                Games.getBuoyClient(activity).showFloatWindow()
                callback.onResult(0, "初始化成功")
            }.addOnFailureListener { e ->
                Logger.e("init failed, " + e.message)
                // Only ApiException status codes are inspected; 7400, 7401 and 7002 merely add a
                // log line and then fall through to the same -1 result as any other failure.
                if (e is ApiException) {
                    when (e.statusCode) {
                        907135003 -> {
                            Logger.e("init statusCode: " + e.statusCode)
                            invokeHmsInit(activity, callback)
                            // Returning here skips the -1 below, so the caller hears only from the
                            // retried attempt.
                            return@addOnFailureListener
                        }
                        7400, 7401 -> Logger.e("has reject the protocol")
                        7002 -> Logger.e("Network error")
                        else -> {
                        }
                    }
                }
                callback.onResult(-1, "初始化失败")
            }
    }

    /**
     * Runs after each successful init; the answer arrives in onUpdateInfo, while the other three
     * callbacks only log.
     */
    private fun invokeAppUpdate(activity: Activity) {
        JosApps.getAppUpdateClient(activity)
            .checkAppUpdate(activity, object : CheckUpdateCallBack {
                override fun onUpdateInfo(intent: Intent?) {
                    Logger.d("onUpdateInfo")

                    intent?.let {
                        // -99 is the fallback when the intent lacks the extra, for both status and
                        // failcause.
                        Logger.d("check update status is: ${intent.getIntExtra("status", -99)}")
                        val rtnCode = intent.getIntExtra("failcause", -99)
                        val rtnMessage = intent.getStringExtra("failreason")
                        val isExit: Boolean = intent.getBooleanExtra("compulsoryUpdateCancel", false)
                        Logger.d("rtnCode: $rtnCode, rtnMessage: $rtnMessage")
                        val info = intent.getSerializableExtra("updatesdk_update_info")
                        // An update dialog is shown only when the intent carries an
                        // ApkUpgradeInfo; otherwise the method just logs and moves on to the exit
                        // check.
                        if (info is ApkUpgradeInfo) {
                            val appUpdateClient =
                                JosApps.getAppUpdateClient(
                                    activity
                                )
                            appUpdateClient.showUpdateDialog(activity, info, false)
                            Logger.d("check update success and there is a new update")
                        }

                        Logger.d("check update isExit: $isExit")
                        // When compulsoryUpdateCancel is true the whole process exits with status
                        // 0, whether or not a dialog was just shown.
                        if (isExit) {
                            exitProcess(0)
                        }
                    }
                }

                override fun onMarketInstallInfo(intent: Intent?) {
                    Logger.d("onMarketInstallInfo")
                }

                override fun onMarketStoreError(code: Int) {
                    Logger.d("onMarketStoreError, code: $code")
                }

                override fun onUpdateStoreError(code: Int) {
                    Logger.d("onUpdateStoreError, code: $code")
                }
            })
    }

    override fun login(activity: Activity, callback: IImplCallback) {
        loginCallback = callback
        val authHuaweiIdRequest = AccountAuthParamsHelper(
            AccountAuthParams.DEFAULT_AUTH_REQUEST_PARAM_GAME
        ).createParams()
        val service = AccountAuthManager.getService(activity, authHuaweiIdRequest)
        // The sign-in result is not delivered here; the host must forward onActivityResult with
        // ON_LOGIN_RESULT for login to finish and loginCallback to fire.
        activity.startActivityForResult(service.signInIntent, HwOnResultSignal.ON_LOGIN_RESULT)
    }

    private fun getGamePlayer(activity: Activity) {
        Games.getPlayersClient(activity).getGamePlayer(false)
            .addOnSuccessListener { gamePlayer ->
                Logger.d("getGamePlayer success")
                // Only whether the token is empty is logged, never the token itself.
                Logger.d("accessToken: " + if (gamePlayer.accessToken.isNullOrEmpty()) "empty" else "<hidden>")
                Logger.d("openId: " + gamePlayer.openId)
                // Success reports code 0 with a JSON string such as
                // {"access_token":"…","open_id":"…"}.
                loginCallback?.onResult(0, JSONObject().apply {
                    put("access_token", gamePlayer.accessToken)
                    put("open_id", gamePlayer.openId)
                }.toString())
            }
            .addOnFailureListener { e ->
                Logger.d("getGamePlayer failed, error: " + e.message)
                if (e is ApiException) {
                    when (e.statusCode) {
                        // Status 7018 and 7400 produce no callback at all; any other ApiException
                        // status reports -1.
                        7018, 7400 -> {
                        }
                        else -> {
                            loginCallback?.onResult(-1, "登录失败")
                        }
                    }
                }
            }
    }

    override fun logout(activity: Activity, callback: IImplCallback) {
        // Builds a fresh auth service with the same game params login uses, then signs out and
        // reports 0 or -1 from the task's listeners.
        val authHuaweiIdRequest = AccountAuthParamsHelper(
            AccountAuthParams.DEFAULT_AUTH_REQUEST_PARAM_GAME
        ).createParams()
        val service = AccountAuthManager.getService(activity, authHuaweiIdRequest)
        service.signOut()
            .addOnSuccessListener {
                callback.onResult(0, "登出成功")
            }
            .addOnFailureListener {
                callback.onResult(-1, "登出失败")
            }
    }

    override fun openExitView(activity: Activity, callback: IImplCallback) {
    }

    /**
     * Always false, matching openExitView's empty body.
     */
    override fun hasExitView(activity: Activity): Boolean = false

    override fun charge(activity: Activity, chargeInfo: QSChargeInfo, callback: IImplCallback) {
        // The purchase flow belongs to HwIapManager; its activity result returns through
        // onActivityResult under ON_IAP_RESULT.
        HwIapManager.instance.startIap(activity, chargeInfo, callback)
    }

    override fun onResume(activity: Activity) {
        // Paired with hideFloatWindow in onPause, so the buoy is visible only while the activity
        // is resumed.
        Games.getBuoyClient(activity).showFloatWindow()
    }

    override fun onRestart(activity: Activity) {
    }

    override fun onStart(activity: Activity) {
    }

    override fun onStop(activity: Activity) {
    }

    override fun onNewIntent(activity: Activity, intent: Intent?) {
    }

    override fun onActivityResult(
        activity: Activity,
        requestCode: Int?,
        resultCode: Int?,
        data: Intent?
    ) {
        // A null data intent ends handling before routing, for login and purchase results alike.
        if (data == null) return

        // requestCode is nullable; null or any other code matches no branch and is ignored.
        when (requestCode) {
            HwOnResultSignal.ON_LOGIN_RESULT -> {
                val authAccountTask = AccountAuthManager.parseAuthResultFromIntent(data)
                if (authAccountTask.isSuccessful) {
                    getGamePlayer(activity)
                } else {
                    Logger.e("SignIn failed, error: ${authAccountTask.exception.message}")
                    // A failed sign-in reports -1 straight away and never reaches getGamePlayer.
                    loginCallback?.onResult(-1, "登录失败")
                }
            }
            HwOnResultSignal.ON_IAP_RESULT -> {
                // Purchase results go to the same HwIapManager singleton that started the purchase
                // in charge.
                HwIapManager.instance.onPurchaseResult(activity, data)
            }
        }
    }

    override fun onPause(activity: Activity) {
        Games.getBuoyClient(activity).hideFloatWindow()
    }

    override fun onDestroy(activity: Activity) {
    }

}
