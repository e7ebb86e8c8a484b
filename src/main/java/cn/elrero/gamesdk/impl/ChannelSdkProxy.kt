/*
 * Forwards the game SDK's calls to one channel implementation, chosen by a channel id.
 * SdkGenerator creates that implementation lazily, on the first call to any method, and the proxy
 * reuses it for as long as the proxy lives. The core IChannel operations are called directly.
 * Optional capabilities such as IApplication, ILifeCycle, IOrder or IRoleData are reached only
 * when the instance also implements that interface. When no channel matches the id, each call does
 * nothing or returns a default: false, an empty string, or, for the welcome step, a callback
 * result.
 */
package cn.elrero.gamesdk.impl

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent

import cn.elrero.gamesdk.base.entity.QSChargeInfo
import cn.elrero.gamesdk.base.entity.QSRoleInfo
import cn.elrero.gamesdk.base.internal.IAgreement
import cn.elrero.gamesdk.base.internal.IApplication
import cn.elrero.gamesdk.base.internal.IAuthExit
import cn.elrero.gamesdk.base.internal.IChannel
import cn.elrero.gamesdk.base.internal.IConfig
import cn.elrero.gamesdk.base.internal.IEventCheck
import cn.elrero.gamesdk.base.internal.IFloatLogout
import cn.elrero.gamesdk.base.internal.IImplCallback
import cn.elrero.gamesdk.base.internal.ILifeCycle
import cn.elrero.gamesdk.base.internal.ILoginVerify
import cn.elrero.gamesdk.base.internal.IOrder
import cn.elrero.gamesdk.base.internal.IRoleData
import cn.elrero.gamesdk.base.internal.IWelcome

class ChannelSdkProxy(channelId: String) {
    /**
     * Kotlin's lazy runs the factory once, on the first read, and caches the result even when it
     * is null, so an unknown id is never retried. Because this is a delegated property, the
     * compiler cannot smart-cast it, which is why each method casts explicitly after its `is`
     * check.
     */
    private val impl: IChannel? by lazy {
        SdkGenerator.getSdkInstance(channelId)
    }

    fun attachBaseContext(application: Application, context: Context) {
        // A null impl fails every `is` check, so optional hooks like this one quietly do nothing
        // when no channel was found.
        if (impl is IApplication) {
            (impl as IApplication).attachBaseContext(application, context)
        }
    }

    fun initApplication(application: Application) {
        if (impl is IApplication) {
            (impl as IApplication).initApplication(application)
        }
    }

    fun initWelcomeActivity(activity: Activity, callback: IImplCallback) {
        // Only the welcome step reports back when the capability is missing: the callback receives
        // code 0 and a fixed message, so the caller still gets a result.
        if (impl is IWelcome) {
            (impl as IWelcome).initWelcomeActivity(activity, callback)
        } else {
            callback.onResult(0, "渠道未实现")
        }
    }

    fun initialize(activity: Activity, isLandscape: Boolean, callback: IImplCallback) {
        // The safe call skips core operations when no channel matched, and in that case the
        // callback is never invoked at all.
        impl?.initialize(activity, isLandscape, callback)
    }

    fun installConfig(activity: Activity, config: String) {
        if (impl is IConfig) {
            (impl as IConfig).installConfig(activity, config)
        }
    }

    fun registerFloatLogoutCallback(activity: Activity, callback: IImplCallback) {
        if (impl is IFloatLogout) {
            (impl as IFloatLogout).registerFloatLogoutCallback(activity, callback)
        }
    }

    fun registerAuthExitCallback(activity: Activity, callback: IImplCallback) {
        if (impl is IAuthExit) {
            (impl as IAuthExit).registerAuthExitCallback(activity, callback)
        }
    }

    fun login(activity: Activity, callback: IImplCallback) {
        impl?.login(activity, callback)
    }

    fun onLoginVerify(activity: Activity, channelLoginResp: String) {
        if (impl is ILoginVerify) {
            (impl as ILoginVerify).onLoginVerify(activity, channelLoginResp)
        }
    }

    fun logout(activity: Activity, callback: IImplCallback) {
        impl?.logout(activity, callback)
    }

    /**
     * 如果渠道有埋点行为，在这里触发统计，否则可以不用实现
     */
    fun onEventCheck(context: Context, data: String) {
        if (impl is IEventCheck) {
            (impl as IEventCheck).onEventCheck(context, data)
        }
    }

    /**
     * 通过渠道能力创建渠道订单，渠道不支持时返回空字符串
     */
    fun createOrder(activity: Activity, chargeInfo: QSChargeInfo): String {
        // An empty string means the channel cannot create an order, either because it lacks IOrder
        // or because there is no channel; callers must treat "" as no channel order.
        return if (impl is IOrder) (impl as IOrder).createOrder(activity, chargeInfo) else ""
    }

    fun charge(activity: Activity, chargeInfo: QSChargeInfo, callback: IImplCallback) {
        // As with login, the callback never fires if impl is null.
        impl?.charge(activity, chargeInfo, callback)
    }

    fun roleCreate(activity: Activity, roleInfo: QSRoleInfo) {
        if (impl is IRoleData) {
            (impl as IRoleData).roleCreate(activity, roleInfo)
        }
    }

    fun roleLauncher(activity: Activity, roleInfo: QSRoleInfo) {
        if (impl is IRoleData) {
            (impl as IRoleData).roleLauncher(activity, roleInfo)
        }
    }

    fun roleUpgrade(activity: Activity, roleInfo: QSRoleInfo) {
        if (impl is IRoleData) {
            (impl as IRoleData).roleUpgrade(activity, roleInfo)
        }
    }

    fun hasExitView(activity: Activity): Boolean {
        // The lazy value cannot change after the first read, so the `!!` after a passed null check
        // cannot throw.
        return if (impl == null) {
            false
        } else {
            impl!!.hasExitView(activity)
        }
    }

    fun openExitView(activity: Activity, callback: IImplCallback) {
        impl?.openExitView(activity, callback)
    }

    fun getChannelVersion(): String {
        return if (impl == null) {
            ""
        } else {
            impl!!.getChannelVersion()
        }
    }

    fun getChannelName(): String {
        return if (impl == null) {
            ""
        } else {
            impl!!.getChannelName()
        }
    }

    fun onStart(activity: Activity) {
        if (impl is ILifeCycle) {
            (impl as ILifeCycle).onStart(activity)
        }
    }

    fun onRestart(activity: Activity) {
        if (impl is ILifeCycle) {
            (impl as ILifeCycle).onRestart(activity)
        }
    }

    fun onResume(activity: Activity) {
        if (impl is ILifeCycle) {
            (impl as ILifeCycle).onResume(activity)
        }
    }

    fun onPause(activity: Activity) {
        if (impl is ILifeCycle) {
            (impl as ILifeCycle).onPause(activity)
        }
    }

    fun onStop(activity: Activity) {
        if (impl is ILifeCycle) {
            (impl as ILifeCycle).onStop(activity)
        }
    }

    fun onDestroy(activity: Activity) {
        // onDestroy belongs to IChannel itself, so it reaches every channel, unlike the other
        // lifecycle hooks, which require ILifeCycle.
        impl?.onDestroy(activity)
    }

    fun onActivityResult(
        activity: Activity,
        requestCode: Int?,
        resultCode: Int?,
        data: Intent?
    ) {
        // The nullable request and result codes are passed through unchanged; this proxy does no
        // defaulting.
        if (impl is ILifeCycle) {
            (impl as ILifeCycle).onActivityResult(activity, requestCode, resultCode, data)
        }
    }

    fun onNewIntent(activity: Activity, intent: Intent?) {
        if (impl is ILifeCycle) {
            (impl as ILifeCycle).onNewIntent(activity, intent)
        }
    }

    fun onRequestAgreement(isGranted: Boolean) {
        if (impl is IAgreement) {
            (impl as IAgreement).onRequestAgreement(isGranted)
        }
    }
}
