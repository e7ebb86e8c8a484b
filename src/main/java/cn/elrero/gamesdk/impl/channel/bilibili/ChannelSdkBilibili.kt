/*
 * Connects a game to the bilibili channel SDK by implementing the shared channel, application,
 * lifecycle, role, float-logout and exit interfaces on top of GSCPubCommon. initApplication must
 * run first: it attaches the SDK and loads four config values from an asset, and initialize
 * refuses to start while any of them is empty. Login stores uid and username, and charge then
 * passes both to the SDK, so payment needs a prior successful login. Logout and the SDK's
 * account-switch listener clear that state and stop the heartbeat that login started. Callbacks
 * registered for float logout and exit are kept in fields and fired later from SDK listeners.
 */
package cn.elrero.gamesdk.impl.channel.bilibili

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils

import cn.elrero.gamesdk.base.entity.QSChargeInfo
import cn.elrero.gamesdk.base.entity.QSRoleInfo
import cn.elrero.gamesdk.base.internal.IApplication
import cn.elrero.gamesdk.base.internal.IAuthExit
import cn.elrero.gamesdk.base.internal.IChannel
import cn.elrero.gamesdk.base.internal.IFloatLogout
import cn.elrero.gamesdk.base.internal.IImplCallback
import cn.elrero.gamesdk.base.internal.ILifeCycle
import cn.elrero.gamesdk.base.internal.IRoleData
import cn.elrero.gamesdk.base.utils.Logger

import com.bsgamesdk.android.callbacklistener.BSGameSdkError
import com.bsgamesdk.android.callbacklistener.CallbackListener
import com.bsgamesdk.android.callbacklistener.InitCallbackListener
import com.bsgamesdk.android.callbacklistener.OrderCallbackListener
import com.gsc.pub.GSCPubCommon

import org.json.JSONObject

class ChannelSdkBilibili : IChannel, IApplication, ILifeCycle, IRoleData, IFloatLogout, IAuthExit {
    /**
     * Stay empty until loadConfig fills them from bilibili_config.json; initialize checks all four
     * before calling the SDK.
     */
    private var merchantId = ""
    private var appId = ""
    private var appKey = ""
    private var serverId = ""

    // 当前登录用户的id
    internal var uid = ""

    // 当前登录用户的名称
    internal var username = ""

    /**
     * Only the most recent registration is kept; events that arrive before a callback is
     * registered are dropped by the safe call.
     */
    private var floatLogoutCallback: IImplCallback? = null
    private var authExitCallback: IImplCallback? = null

    override fun attachBaseContext(application: Application, context: Context) {}

    /**
     * The SDK is attached before the config is read. A missing asset or key makes loadConfig
     * throw, so a bad config stops startup here.
     */
    override fun initApplication(application: Application) {
        GSCPubCommon.applicationAttach(application)
        loadConfig(application)
    }

    override fun initialize(activity: Activity, isLandscape: Boolean, callback: IImplCallback) {
        // If any config value is empty, the SDK is never initialised and the caller gets -1.
        if (TextUtils.isEmpty(merchantId) || TextUtils.isEmpty(appId) ||
            TextUtils.isEmpty(appKey) || TextUtils.isEmpty(serverId)
        ) {
            callback.onResult(-1, "SDK初始化失败")
            return
        }
        // The trailing lambda is the SDK's exit listener and forwards to authExitCallback. The
        // account listener is installed only after init succeeds.
        GSCPubCommon.getInstance().init(activity, merchantId, appId, serverId, appKey, object : InitCallbackListener {
            override fun onSuccess() {
                // 注册 SDK 事件监听
                GSCPubCommon.getInstance().setAccountListener {
                    // The account is switched from the float menu, so this clears the same state
                    // as logout and stops the heartbeat before telling the game.
                    uid = ""
                    username = ""
                    // 停止上报在线游戏时长
                    GSCPubCommon.getInstance().stopHeart(activity)
                    // 通知游戏 - 切换账号
                    floatLogoutCallback?.onResult(0, "浮标切换账号")
                }
                callback.onResult(0, "SDK初始化成功")
            }

            override fun onFailed() {
                callback.onResult(-1, "SDK初始化失败")
            }
        }) {
            // 退出游戏
            authExitCallback?.onResult(0, "退出游戏")
        }
    }

    override fun login(activity: Activity, callback: IImplCallback) {
        GSCPubCommon.getInstance().login(object : CallbackListener {
            override fun onSuccess(data: Bundle) {
                // getString returns null for an absent key, and toString turns that into the text
                // "null", not an empty string.
                uid = data.getString("uid").toString()
                username = data.getString("username").toString()
                // 登录成功，将uid和access_token传给游戏
                val accessToken = data.getString("access_token").toString()
                // For uid "123" and token "abc", the game receives
                // {"uid":"123","access_token":"abc"}.
                val loginResult = JSONObject().also {
                    it.put("uid", uid)
                    it.put("access_token", accessToken)
                }
                // Starts the online-time heartbeat. Logout, the account listener and onDestroy
                // each stop it.
                GSCPubCommon.getInstance().startHeart(activity)
                callback.onResult(0, loginResult.toString())
            }

            // Failure and error are reported to the game the same way, as -1; only the log tells
            // them apart.
            override fun onFailed(error: BSGameSdkError) {
                Logger.d("login on failed, code: ${error.errorCode}, msg: ${error.errorMessage}")
                callback.onResult(-1, "登录失败")
            }

            override fun onError(error: BSGameSdkError) {
                Logger.d("login on error, code: ${error.errorCode}, msg: ${error.errorMessage}")
                callback.onResult(-1, "登录失败")
            }
        })
    }

    override fun logout(activity: Activity, callback: IImplCallback) {
        // uid and username are cleared only when the SDK confirms logout; on failure the stored
        // account stays.
        GSCPubCommon.getInstance().logout(object : CallbackListener {
            override fun onSuccess(data: Bundle) {
                uid = ""
                username = ""
                // 登出成功
                // 停止上报在线游戏时长
                GSCPubCommon.getInstance().stopHeart(activity)
                callback.onResult(0, "登出成功")
            }

            override fun onFailed(error: BSGameSdkError) {
                Logger.d("logout on failed, code: ${error.errorCode}, msg: ${error.errorMessage}")
                callback.onResult(-1, "登出失败")
            }

            override fun onError(error: BSGameSdkError) {
                Logger.d("logout on failed, code: ${error.errorCode}, msg: ${error.errorMessage}")
                callback.onResult(-1, "登出失败")
            }
        })
    }

    override fun charge(activity: Activity, chargeInfo: QSChargeInfo, callback: IImplCallback) {
        // orderBean must be non-null, and channelExtRsp must be a JSON object containing "sign"
        // and "notify_url". Otherwise this throws before pay is called.
        val channelExtRsp = chargeInfo.orderBean!!.channelExtRsp
        val channelExtRspJson = JSONObject(channelExtRsp)
        val sign = channelExtRspJson.getString("sign")
        val notifyUrl = channelExtRspJson.getString("notify_url")

        // uid must be numeric. After logout or an account switch it is empty, and toLong throws
        // NumberFormatException. The amount is sent both as the price and as the coin count. The
        // custom info for order "A1" becomes "callback_A1".
        GSCPubCommon.getInstance().pay(uid.toLong(),                            /*  用户ID */
            username,                           /*  用户名 */
            chargeInfo.roleName,                /*  游戏角色名 */
            chargeInfo.serverNo,                /*  游戏角色区服 */
            chargeInfo.amount,                  /*  充值金额 */
            chargeInfo.amount,                  /*  游戏币数量(与充值金额相同) */
            chargeInfo.orderBean!!.orderId, /*  充值下单返回的订单号 */
            chargeInfo.productName,             /*  商品名 */
            chargeInfo.productName,             /*  商品描述 */
            "callback_${chargeInfo.orderBean!!.orderId}", /*  商家自定义信息 */
            notifyUrl,                          /*  服务器支付结果通知地址 */
            sign,                               /*  下单返回sign值 */
            object : OrderCallbackListener {
                // This only reports what the payment screen returned. The outcome on the server
                // side goes to notifyUrl.
                override fun onSuccess(outTradeNo: String, bsTradeNo: String) {
                    // 支付界面返回成功
                    Logger.d("charge on success, outTradeNo: $outTradeNo, bsTradeNo: $bsTradeNo")
                    callback.onResult(0, "支付完成")
                }

                override fun onFailed(outTradeNo: String, error: BSGameSdkError) {
                    // 支付界面返回失败
                    Logger.d("charge on failed, outTradeNo: $outTradeNo, code: ${error.errorCode}, msg: ${error.errorMessage}")
                    callback.onResult(-1, "支付失败")
                }

                override fun onError(outTradeNo: String, error: BSGameSdkError) {
                    // 支付界面返回失败
                    Logger.d("charge on error, outTradeNo: $outTradeNo, code: ${error.errorCode}, msg: ${error.errorMessage}")
                    callback.onResult(-1, "支付失败")
                }
            })
    }

    override fun getChannelName() = "bilibili"

    override fun getChannelVersion() = "5.9.0"

    override fun onActivityResult(activity: Activity, requestCode: Int?, resultCode: Int?, data: Intent?) {}

    override fun onNewIntent(activity: Activity, intent: Intent?) {}

    /**
     * Always true, so the caller is expected to exit through openExitView instead of its own
     * dialog.
     */
    override fun hasExitView(activity: Activity): Boolean {
        return true
    }

    override fun openExitView(activity: Activity, callback: IImplCallback) {
        // The game callback runs only when the SDK's exit listener fires, so dismissing the SDK
        // dialog sends no result.
        GSCPubCommon.getInstance().exit {
            // 可退出游戏
            callback.onResult(0, "退出游戏")
        }
    }

    override fun onStart(activity: Activity) {}

    /**
     * The heartbeat is stopped before the SDK is destroyed, so no report runs against a released
     * SDK.
     */
    override fun onDestroy(activity: Activity) {
        // 停止上报在线游戏时长
        GSCPubCommon.getInstance().stopHeart(activity)
        GSCPubCommon.getInstance().appDestroy(activity)
    }

    /**
     * Paired with appOffline in onStop, so online time is counted while the activity is between
     * resume and stop.
     */
    override fun onResume(activity: Activity) {
        // 上报APP在线时长
        GSCPubCommon.getInstance().appOnline(activity)
    }

    override fun onRestart(activity: Activity) {}

    override fun onStop(activity: Activity) {
        // 停止上报APP在线时长
        GSCPubCommon.getInstance().appOffline(activity)
    }

    override fun onPause(activity: Activity) {}

    override fun roleCreate(activity: Activity, roleInfo: QSRoleInfo) {
        GSCPubCommon.getInstance().createRole(roleInfo.roleName, roleInfo.roleId)
    }

    /**
     * The zone id comes from the config serverId, not from roleInfo, and the zone name is a fixed
     * label.
     */
    override fun roleLauncher(activity: Activity, roleInfo: QSRoleInfo) {
        // 上报角色信息
        GSCPubCommon.getInstance().notifyZone(
            serverId,                   /*  游戏区服id */
            "bilibili区",      /*  游戏区服名称 */
            roleInfo.roleId,            /*  角色id */
            roleInfo.roleName           /*  角色名称 */
        )
    }

    override fun roleUpgrade(activity: Activity, roleInfo: QSRoleInfo) {}

    override fun registerFloatLogoutCallback(activity: Activity, callback: IImplCallback) {
        floatLogoutCallback = callback
    }

    override fun registerAuthExitCallback(activity: Activity, callback: IImplCallback) {
        authExitCallback = callback
    }

    private fun loadConfig(context: Context) {
        // Reads the whole asset into memory. Empty text returns early and leaves the config fields
        // empty, which later makes initialize fail with -1.
        val channelInfo = context.assets.open("bilibili_config.json").bufferedReader().use { it.readText() }
        if (TextUtils.isEmpty(channelInfo)) return
        val channelInfoJson = JSONObject(channelInfo)
        merchantId = channelInfoJson.getString("merchant_id")
        appId = channelInfoJson.getString("app_id")
        appKey = channelInfoJson.getString("app_key")
        serverId = channelInfoJson.getString("server_id")
    }
}
