/*
 * Adapts a game SDK's channel interface to the core SDK, with a Douyin manager handling the login
 * path. Almost every call is forwarded to the singleton `QSCoreSdk`, and each core callback is
 * wrapped so its code and result reach the caller's `IImplCallback` unchanged. `login` goes to
 * `DouYinShouQuanManager` instead of the core SDK. That manager is prepared by `initialize`, and
 * `installConfig` adds its entry to the config, so `initialize` must succeed before either relies
 * on it. Charge and role data are copied field by field from the base entities into the core
 * entities before forwarding.
 */
package cn.elrero.gamesdk.impl.channel.douyinshouquan

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent

import cn.elrero.gamesdk.base.entity.QSChargeInfo
import cn.elrero.gamesdk.base.entity.QSRoleInfo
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
import cn.elrero.gamesdk.impl.login.extend.DouYinShouQuanManager

import org.json.JSONObject

/**
 * Implements eight interfaces in one class, so a single instance serves as channel, application
 * hook, role reporter, config target, lifecycle listener, agreement listener, float-logout source
 * and event checker.
 */
class ChannelSdkDouYinShouQuan : IChannel, IApplication, IRoleData, IConfig,
        ILifeCycle, IAgreement, IFloatLogout, IEventCheck {

    override fun getChannelName(): String = "elrero"

    override fun getChannelVersion(): String = "3.0.0"

    override fun attachBaseContext(application: Application, context: Context) {
        QSCoreSdk.getInstance().attachBaseContext(application, context)
    }

    override fun initApplication(application: Application) {
        QSCoreSdk.getInstance().initApplication(application)
    }

    /**
     * The Douyin manager is initialized only when the core SDK succeeded, before the caller is told
     * the result.
     */
    override fun initialize(activity: Activity, isLandscape: Boolean, callback: IImplCallback) {
        // A non-zero code from the core SDK skips the Douyin setup but is still passed to the
        // caller, so the caller must check the code before calling `login`.
        QSCoreSdk.getInstance().initialize(activity, object : ICallback {
            override fun onResult(code: Int, result: String) {
                if (code == 0) DouYinShouQuanManager.getInstance().initialize(activity)
                callback.onResult(code, result)
            }
        })
    }

    override fun installConfig(activity: Activity, config: String) {
        // Adds the Douyin login entry to the config before handing it to the core SDK
        val jsonObject = JSONObject(config)
        jsonObject.put("thirdLoginEntry", DouYinShouQuanManager.getInstance().getEntry(activity))
        QSCoreSdk.getInstance().installConfig(activity, jsonObject.toString())
    }

    override fun login(activity: Activity, callback: IImplCallback) {
        // The manager takes the base-package `ICallback`, not the core one, so this adapter
        // converts it to the caller's `IImplCallback`, passing code and result through as they
        // are.
        val mCallback = object : cn.elrero.gamesdk.base.ICallback {
            override fun onResult(code: Int, result: String) {
                callback.onResult(code, result)
            }
        }
        DouYinShouQuanManager.getInstance().login(activity, mCallback)
    }

    override fun logout(activity: Activity, callback: IImplCallback) {
        // Logout goes to the core SDK and not the Douyin manager, even though login goes the other
        // way.
        QSCoreSdk.getInstance().logout(activity, object : ICallback {
            override fun onResult(code: Int, result: String) {
                callback.onResult(code, result)
            }
        })
    }

    override fun registerFloatLogoutCallback(activity: Activity, callback: IImplCallback) {
        QSCoreSdk.getInstance().registerFloatLogoutCallback(activity, object : ICallback {
            override fun onResult(code: Int, result: String) {
                callback.onResult(code, result)
            }
        })
    }

    override fun onEventCheck(context: Context, data: String) {
        QSCoreSdk.getInstance().onEventCheck(context, data)
    }

    /**
     * Builds a core `ChargeInfo` from the caller's `QSChargeInfo`: role and product fields are
     * copied directly, and order fields come from `orderBean`.
     */
    override fun charge(activity: Activity, chargeInfo: QSChargeInfo, callback: IImplCallback) {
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
        // Each `orderBean!!` throws `NullPointerException` when `orderBean` is null. That happens
        // before `QSCoreSdk.charge` runs, so the caller's callback is never invoked in that case.
        info.oType = chargeInfo.orderBean!!.oType
        info.realNameNeed = chargeInfo.orderBean!!.realNameNeed
        info.oContent = chargeInfo.orderBean!!.oContent
        info.orderId = chargeInfo.orderBean!!.orderId
        info.callbackUrl = chargeInfo.orderBean!!.callbackUrl
        info.userRegDate = chargeInfo.orderBean!!.userRegDate
        info.target = chargeInfo.orderBean!!.target
        QSCoreSdk.getInstance().charge(activity, info, object : ICallback {
            override fun onResult(code: Int, result: String) {
                callback.onResult(code, result)
            }
        })
    }

    /**
     * Returns true for every activity, so callers always take the `openExitView` path and never
     * show an exit dialog of their own.
     */
    override fun hasExitView(activity: Activity): Boolean {
        return true
    }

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
     * Copies the same thirteen role fields that `roleLauncher` and `roleUpgrade` copy. A field
     * added to `QSRoleInfo` must be mapped in all three.
     */
    override fun roleCreate(activity: Activity, roleInfo: QSRoleInfo) {
        val info = RoleInfo()
        info.openId = roleInfo.openId
        info.roleId = roleInfo.roleId
        info.roleName = roleInfo.roleName
        info.roleLevel = roleInfo.roleLevel
        info.roleGender = roleInfo.roleGender
        info.serverNo = roleInfo.serverNo
        info.serverName = roleInfo.serverName
        info.balance = roleInfo.balance
        info.power = roleInfo.power
        info.vipLevel = roleInfo.vipLevel
        info.roleCTime = roleInfo.roleCTime
        info.roleLevelMTime = roleInfo.roleLevelMTime
        info.ext = roleInfo.ext
        // The core result is ignored: the empty callback means role reports give the game no
        // success or failure signal.
        QSCoreSdk.getInstance().roleCreate(activity, info, object : ICallback {
            override fun onResult(code: Int, result: String) {
            }
        })
    }

    override fun roleLauncher(activity: Activity, roleInfo: QSRoleInfo) {
        val info = RoleInfo()
        info.openId = roleInfo.openId
        info.roleId = roleInfo.roleId
        info.roleName = roleInfo.roleName
        info.roleLevel = roleInfo.roleLevel
        info.roleGender = roleInfo.roleGender
        info.serverNo = roleInfo.serverNo
        info.serverName = roleInfo.serverName
        info.balance = roleInfo.balance
        info.power = roleInfo.power
        info.vipLevel = roleInfo.vipLevel
        info.roleCTime = roleInfo.roleCTime
        info.roleLevelMTime = roleInfo.roleLevelMTime
        info.ext = roleInfo.ext
        // Reports entering the game with a role, using the same mapping as role creation. The
        // result is discarded in the same way.
        QSCoreSdk.getInstance().roleLauncher(activity, info, object : ICallback {
            override fun onResult(code: Int, result: String) {
            }
        })
    }

    override fun roleUpgrade(activity: Activity, roleInfo: QSRoleInfo) {
        val info = RoleInfo()
        info.openId = roleInfo.openId
        info.roleId = roleInfo.roleId
        info.roleName = roleInfo.roleName
        info.roleLevel = roleInfo.roleLevel
        info.roleGender = roleInfo.roleGender
        info.serverNo = roleInfo.serverNo
        info.serverName = roleInfo.serverName
        info.balance = roleInfo.balance
        info.power = roleInfo.power
        info.vipLevel = roleInfo.vipLevel
        info.roleCTime = roleInfo.roleCTime
        info.roleLevelMTime = roleInfo.roleLevelMTime
        info.ext = roleInfo.ext
        // Reports a level change. The caller should have already updated `roleLevel` and
        // `roleLevelMTime`, since the values are copied as passed.
        QSCoreSdk.getInstance().roleUpgrade(activity, info, object : ICallback {
            override fun onResult(code: Int, result: String) {
            }
        })
    }

    /**
     * The lifecycle hooks from here to `onStop` only relay the call to the core SDK and add no
     * logic of their own.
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

    override fun onActivityResult(
        activity: Activity,
        requestCode: Int?,
        resultCode: Int?,
        data: Intent?
    ) {
        // Request and result codes stay nullable here and are handed on without defaults, so the
        // core SDK receives null when the host had none.
        QSCoreSdk.getInstance().onActivityResult(activity, requestCode, resultCode, data)
    }

    override fun onNewIntent(activity: Activity, intent: Intent?) {
        QSCoreSdk.getInstance().onNewIntent(activity, intent)
    }

    override fun onRequestAgreement(isGranted: Boolean) {
        // The user's agreement choice goes only to the core SDK. The Douyin manager is not told
        // here.
        QSCoreSdk.getInstance().onRequestAgreement(isGranted)
    }
}
