/*
 * Bridges the game SDK's channel interfaces onto the core SDK singleton. Each call arrives with
 * QS* entities and an IImplCallback, is reshaped into core ChargeInfo or RoleInfo objects where
 * needed, and comes back through an anonymous ICallback. The class keeps no fields of its own. The
 * only shared state it writes is the SdkBackgroundInfo singleton, which login fills with the open
 * id and game token. Charging depends on the caller having set orderBean on the charge info.
 */
package cn.elrero.gamesdk.impl.channel.elrero

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import cn.elrero.gamesdk.base.entity.QSChargeInfo
import cn.elrero.gamesdk.base.entity.QSRoleInfo
import cn.elrero.gamesdk.base.entity.SdkBackgroundInfo
import cn.elrero.gamesdk.base.internal.IAgreement
import cn.elrero.gamesdk.base.internal.IApplication
import cn.elrero.gamesdk.base.internal.IChannel
import cn.elrero.gamesdk.base.internal.IConfig
import cn.elrero.gamesdk.base.internal.IEventCheck
import cn.elrero.gamesdk.base.internal.IFloatLogout
import cn.elrero.gamesdk.base.internal.IImplCallback
import cn.elrero.gamesdk.base.internal.ILifeCycle
import cn.elrero.gamesdk.base.internal.IRoleData
import cn.elrero.gamesdk.core.ICallback
import cn.elrero.gamesdk.core.QSCoreSdk
import cn.elrero.gamesdk.core.entity.ChargeInfo
import cn.elrero.gamesdk.core.entity.RoleInfo
import cn.evmevex.support.JsonUtils
import org.json.JSONObject

/**
 * Channel adapter that forwards every interface method to QSCoreSdk.getInstance(), converting QS*
 * entities to core entities and wrapping IImplCallback in ICallback with code and result passed
 * through unchanged.
 */
class ChannelSdkElrero : IChannel, IApplication, IRoleData, IConfig, ILifeCycle, IAgreement, IFloatLogout, IEventCheck {

    /**
     * Both the application and its base context reach the core SDK unchanged. Nothing is wrapped
     * or stored on this side.
     */
    override fun attachBaseContext(application: Application, context: Context) {
        QSCoreSdk.getInstance().attachBaseContext(application, context)
    }

    override fun initApplication(application: Application) {
        QSCoreSdk.getInstance().initApplication(application)
    }

    /**
     * Only the activity and a pass-through callback reach the core initialize call. The core SDK
     * alone decides the code and result string delivered back.
     */
    override fun initialize(activity: Activity, isLandscape: Boolean, callback: IImplCallback) {
        QSCoreSdk.getInstance().initialize(activity, object : ICallback {
            override fun onResult(code: Int, result: String) {
                callback.onResult(code, result)
            }
        })
    }

    /**
     * The config string is handed over as is. No parsing or validation happens in this adapter.
     */
    override fun installConfig(activity: Activity, config: String) {
        QSCoreSdk.getInstance().installConfig(activity, config)
    }

    override fun login(activity: Activity, callback: IImplCallback) {
        QSCoreSdk.getInstance().login(activity, object : ICallback {
            override fun onResult(code: Int, result: String) {

                //缓存
                if (code == 0 && !TextUtils.isEmpty(result)) {
                    // JSONObject throws if a successful result is not valid JSON. The exception
                    // leaves onResult before the caller's callback is reached.
                    val jsonObject = JSONObject(result)
                    // Each key is checked on its own. For example, {"open_id":"u1"} updates openId
                    // but keeps whatever gameToken a previous login stored.
                    if (JsonUtils.hasJsonKey(jsonObject, "open_id")) {
                        SdkBackgroundInfo.getInstance().openId = jsonObject.getString("open_id")
                    }
                    if (JsonUtils.hasJsonKey(jsonObject, "game_token")) {
                        SdkBackgroundInfo.getInstance().gameToken = jsonObject.getString("game_token")
                    }
                }

                // The cache is written before the callback runs, so the caller can read
                // SdkBackgroundInfo.getInstance().openId and gameToken from inside onResult.
                callback.onResult(code, result)
            }
        })
    }

    /**
     * Logout does not touch SdkBackgroundInfo, so the open id and token from the last successful
     * login remain readable there.
     */
    override fun logout(activity: Activity, callback: IImplCallback) {
        QSCoreSdk.getInstance().logout(activity, object : ICallback {
            override fun onResult(code: Int, result: String) {
                callback.onResult(code, result)
            }
        })
    }

    /**
     * The wrapper is handed to the core SDK, which can invoke it whenever the floating logout
     * fires. Each invocation is relayed with the same code and result.
     */
    override fun registerFloatLogoutCallback(activity: Activity, callback: IImplCallback) {
        QSCoreSdk.getInstance().registerFloatLogoutCallback(activity, object : ICallback {
            override fun onResult(code: Int, result: String) {
                callback.onResult(code, result)
            }
        })
    }

    /**
     * The data string goes to the core SDK without being read or checked here.
     */
    override fun onEventCheck(context: Context, data: String) {
        QSCoreSdk.getInstance().onEventCheck(context, data)
    }

    override fun charge(activity: Activity, chargeInfo: QSChargeInfo, callback: IImplCallback) {
        // Fourteen fields are copied straight across from the charge info, covering the role, the
        // server, the caller's order id and the product. The rest come from its orderBean.
        val info = ChargeInfo().apply {
            openId = chargeInfo.openId
            roleId = chargeInfo.roleId
            roleName = chargeInfo.roleName
            roleLevel = chargeInfo.roleLevel
            roleGender = chargeInfo.roleGender
            serverNo = chargeInfo.serverNo
            serverName = chargeInfo.serverName
            balance = chargeInfo.balance
            power = chargeInfo.power
            vipLevel = chargeInfo.vipLevel
            cpOrderId = chargeInfo.cpOrderId
            productName = chargeInfo.productName
            productId = chargeInfo.productId
            amount = chargeInfo.amount
            // orderBean must be set before charge is called. A null orderBean throws
            // NullPointerException here, before QSCoreSdk.getInstance().charge runs and before the
            // callback is invoked.
            oType = chargeInfo.orderBean!!.oType
            realNameNeed = chargeInfo.orderBean!!.realNameNeed
            oContent = chargeInfo.orderBean!!.oContent
            orderId = chargeInfo.orderBean!!.orderId
            callbackUrl = chargeInfo.orderBean!!.callbackUrl
            userRegDate = chargeInfo.orderBean!!.userRegDate
            target = chargeInfo.orderBean!!.target
        }
        // Whatever code and result the core SDK reports for the payment is relayed unchanged. The
        // adapter does not interpret success or failure.
        QSCoreSdk.getInstance().charge(activity, info, object : ICallback {
            override fun onResult(code: Int, result: String) {
                callback.onResult(code, result)
            }
        })
    }

    /**
     * This adapter always reports that an exit view exists, so callers that check it will go
     * through openExitView rather than a fallback.
     */
    override fun hasExitView(activity: Activity): Boolean {
        return true
    }

    /**
     * Closing or cancelling the exit dialog is reported by the core SDK. The adapter only relays
     * the code and result.
     */
    override fun openExitView(activity: Activity, callback: IImplCallback) {
        QSCoreSdk.getInstance().openExitView(activity, object : ICallback {
            override fun onResult(code: Int, result: String) {
                callback.onResult(code, result)
            }
        })
    }

    override fun onDestroy(activity: Activity) {
        QSCoreSdk.getInstance().onDestroy(activity)
    }

    /**
     * Fixed identifier reported for this channel. It is independent of anything the core SDK
     * returns.
     */
    override fun getChannelName(): String = "elrero"

    /**
     * Fixed version string reported by this adapter. It is not queried from the core SDK.
     */
    override fun getChannelVersion(): String = "3.0.0"

    /**
     * All thirteen role fields are copied one to one into a core RoleInfo. roleLauncher and
     * roleUpgrade repeat the same mapping, so a new field must be added to all three.
     */
    override fun roleCreate(activity: Activity, roleInfo: QSRoleInfo) {
        val info = RoleInfo().apply {
            openId = roleInfo.openId
            roleId = roleInfo.roleId
            roleName = roleInfo.roleName
            roleLevel = roleInfo.roleLevel
            roleGender = roleInfo.roleGender
            serverNo = roleInfo.serverNo
            serverName = roleInfo.serverName
            balance = roleInfo.balance
            power = roleInfo.power
            vipLevel = roleInfo.vipLevel
            roleCTime = roleInfo.roleCTime
            roleLevelMTime = roleInfo.roleLevelMTime
            ext = roleInfo.ext
        }
        // The empty onResult discards the core SDK's outcome. Callers of roleCreate therefore get
        // no signal of success or failure.
        QSCoreSdk.getInstance().roleCreate(activity, info, object : ICallback {
            override fun onResult(code: Int, result: String) {}
        })
    }

    /**
     * Same mapping as roleCreate, sent to the core roleLauncher call, and its result is likewise
     * ignored.
     */
    override fun roleLauncher(activity: Activity, roleInfo: QSRoleInfo) {
        val info = RoleInfo().apply {
            openId = roleInfo.openId
            roleId = roleInfo.roleId
            roleName = roleInfo.roleName
            roleLevel = roleInfo.roleLevel
            roleGender = roleInfo.roleGender
            serverNo = roleInfo.serverNo
            serverName = roleInfo.serverName
            balance = roleInfo.balance
            power = roleInfo.power
            vipLevel = roleInfo.vipLevel
            roleCTime = roleInfo.roleCTime
            roleLevelMTime = roleInfo.roleLevelMTime
            ext = roleInfo.ext
        }
        QSCoreSdk.getInstance().roleLauncher(activity, info, object : ICallback {
            override fun onResult(code: Int, result: String) {}
        })
    }

    /**
     * Same mapping again, sent to roleUpgrade. The core result is dropped by the empty callback.
     */
    override fun roleUpgrade(activity: Activity, roleInfo: QSRoleInfo) {
        val info = RoleInfo().apply {
            openId = roleInfo.openId
            roleId = roleInfo.roleId
            roleName = roleInfo.roleName
            roleLevel = roleInfo.roleLevel
            roleGender = roleInfo.roleGender
            serverNo = roleInfo.serverNo
            serverName = roleInfo.serverName
            balance = roleInfo.balance
            power = roleInfo.power
            vipLevel = roleInfo.vipLevel
            roleCTime = roleInfo.roleCTime
            roleLevelMTime = roleInfo.roleLevelMTime
            ext = roleInfo.ext
        }
        QSCoreSdk.getInstance().roleUpgrade(activity, info, object : ICallback {
            override fun onResult(code: Int, result: String) {}
        })
    }

    /**
     * The lifecycle methods from here on map one to one onto core methods of the same name.
     * Calling them in the usual activity order is left to the host.
     */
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

    /**
     * The nullable request code, result code and intent are passed through without defaults.
     */
    override fun onActivityResult(activity: Activity, requestCode: Int?, resultCode: Int?, data: Intent?) {
        QSCoreSdk.getInstance().onActivityResult(activity, requestCode, resultCode, data)
    }

    /**
     * A null intent is forwarded as null to the core SDK.
     */
    override fun onNewIntent(activity: Activity, intent: Intent?) {
        QSCoreSdk.getInstance().onNewIntent(activity, intent)
    }

    /**
     * The caller's consent decision goes straight to the core SDK. Nothing about it is recorded
     * here.
     */
    override fun onRequestAgreement(isGranted: Boolean) {
        QSCoreSdk.getInstance().onRequestAgreement(isGranted)
    }
}
