/*
 * Routes analytics events to one channel chosen by an id from ParamsUtils, and guards every report
 * behind a ready flag. initChannel must run first: it picks the channel and sets ready from the
 * channel's own init. initLifecycle may then overwrite ready with the SDK init result and set up
 * ChannelEventReporter. Login, registration and payment go to the channel and, on success, also to
 * ChannelEventReporter. Role and activity events reach only channels implementing RoleReporter or
 * ActivityLifecycleListener.
 */
package cn.elrero.gamesdk.core.impl.analytics

import android.app.Activity
import android.app.Application
import android.content.Context
import cn.elrero.gamesdk.base.utils.ParamsUtils
import cn.elrero.gamesdk.core.entity.ChargeInfo
import cn.elrero.gamesdk.core.entity.RoleInfo
import cn.elrero.gamesdk.core.impl.analytics.channel.BaiduChannel
import cn.elrero.gamesdk.core.impl.analytics.channel.GdtChannel
import cn.elrero.gamesdk.core.impl.analytics.channel.IqiyiChannel
import cn.elrero.gamesdk.core.impl.analytics.channel.JrttChannel
import cn.elrero.gamesdk.core.impl.analytics.channel.KsChannel
import cn.elrero.gamesdk.core.impl.analytics.channel.UcAnalytics

class AnalyticsManager private constructor() {

    /**
     * Null until initChannel maps a known id; it stays null if the first id is unknown.
     */
    private var channel: AnalyticsChannel? = null

    /**
     * Gates every event and lifecycle forward; it is false whenever the channel is null or its
     * last init returned false.
     */
    private var ready = false

    /**
     * 隐私协议授权许可
     */
    private var permissionGranted = false

    companion object {
        /**
         * Created once on first access, under a lock so concurrent first calls share one instance.
         */
        val instance: AnalyticsManager by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            AnalyticsManager()
        }
    }

    /**
     * Activity Destroy时回调
     */
    fun onActivityDestroy(activity: Activity) {
        // Lifecycle callbacks reach only channels implementing ActivityLifecycleListener, and only once ready.
        if (ready) {
            (channel as? ActivityLifecycleListener)?.onActivityDestroy(activity)
        }
    }

    /**
     * Calling this again replaces the channel with a new instance for a known id, and re-runs init
     * on whichever channel results.
     */
    fun initChannel(application: Application) {
        // 未知的统计渠道 id 保留当前渠道
        channel = when (ParamsUtils.getQSAnalyticsId(application)) {
            1 -> JrttChannel(application)
            2 -> GdtChannel(application)
            3 -> KsChannel(application)
            4 -> UcAnalytics(application)
            5 -> BaiduChannel(application)
            6 -> IqiyiChannel(application)
            else -> channel
        }
        // A null channel makes the comparison false, so ready stays off.
        ready = channel?.initChannel(application) == true
    }

    fun onLogout(context: Context) {
        if (ready) {
            channel?.onLogout(context)
        }
    }

    /**
     *  角色事件 -- 创角
     */
    fun reportRoleCreate(context: Context, roleInfo: RoleInfo) {
        // Channels that are not RoleReporter ignore role events silently.
        if (ready) {
            (channel as? RoleReporter)?.reportRoleCreate(context, roleInfo)
        }
    }

    /**
     *  上报登录结果
     */
    fun reportLogin(context: Context, openId: String) {
        // Returns nothing, so callers cannot tell whether the channel accepted the login.
        if (ready) {
            channel?.let {
                // ChannelEventReporter records the login only when the channel reports success.
                if (it.reportLogin(context, openId)) {
                    // 登录上报成功，同时登录上报
                    ChannelEventReporter.login(context)
                }
            }
        }
    }

    /**
     *  上报支付结果
     */
    fun reportPayment(context: Context, orderId: String, chargeInfo: ChargeInfo) {
        if (ready) {
            channel?.let {
                // ChannelEventReporter records the payment only when the channel reports success.
                if (it.reportPay(context, orderId, chargeInfo)) {
                    // 支付上报成功，同时支付上报
                    ChannelEventReporter.pay(context, orderId, chargeInfo)
                }
            }
        }
    }

    /**
     * Stores the flag and forwards it to the channel regardless of ready; before initChannel, only
     * the field keeps it.
     */
    fun setPermissionGranted(granted: Boolean) {
        permissionGranted = granted
        channel?.setPrivacyGranted(granted)
    }

    fun getChannelName(): String = channel?.getChannelName() ?: ""

    /**
     * Runs after initChannel; for lifecycle-aware channels, ready now reflects initSdk alone, so a
     * failed SDK init disables events even if initChannel succeeded.
     */
    fun initLifecycle(activity: Activity) {
        (channel as? ActivityLifecycleListener)?.let {
            ready = it.initSdk(activity)
        }
        channel?.let {
            // ChannelEventReporter is set up only when ready, with the channel name it reports under.
            if (ready) {
                ChannelEventReporter.run {
                    setChannelName(it.getChannelName())
                    init(activity, it.getConfig())
                }
            }
        }
    }

    /**
     * 角色事件 -- 角色进入
     */
    fun reportRoleEnter(context: Context, roleInfo: RoleInfo) {
        if (ready) {
            (channel as? RoleReporter)?.reportRoleEnter(context, roleInfo)
        }
    }

    /**
     * 上报注册
     */
    fun reportRegister(context: Context, openId: String) {
        if (ready) {
            channel?.let {
                if (it.reportRegister(context, openId)) {
                    // 注册上报成功，同时注册上报
                    ChannelEventReporter.register(context)
                }
            }
        }
    }

    /**
     * 角色事件 -- 角色升级
     */
    fun reportRoleLevelUp(context: Context, roleInfo: RoleInfo) {
        if (ready) {
            (channel as? RoleReporter)?.reportRoleUpgrade(context, roleInfo)
        }
    }

    fun onActivityPause(activity: Activity){
        if(ready){
            (channel as? ActivityLifecycleListener)?.onActivityPause(activity)
        }
    }

    fun onActivityResume(activity: Activity){
        if(ready){
            (channel as? ActivityLifecycleListener)?.onActivityResume(activity)
        }
    }
}
