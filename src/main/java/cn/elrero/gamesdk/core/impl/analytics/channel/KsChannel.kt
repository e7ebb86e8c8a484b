/*
 * Reads appId, appName and appChannel from the "ks" section of the analytics JSON, each only when
 * its key exists, and reports through TurboAgent. initSdk needs privacy consent from
 * setPrivacyGranted and all three values. It builds a TurboConfig with debug enabled, starts
 * TurboAgent, and immediately records app activation. Payment, registration, role creation, level
 * upgrade and page pause and resume each map to one TurboAgent call. Login, logout, role entry and
 * activity destroy report nothing.
 */
package cn.elrero.gamesdk.core.impl.analytics.channel

import android.app.Activity
import android.app.Application
import android.content.Context
import android.text.TextUtils
import cn.elrero.gamesdk.core.entity.ChargeInfo
import cn.elrero.gamesdk.core.entity.RoleInfo
import cn.elrero.gamesdk.core.impl.analytics.ActivityLifecycleListener
import cn.elrero.gamesdk.core.impl.analytics.AnalyticsChannel
import cn.elrero.gamesdk.core.impl.analytics.RoleReporter
import cn.elrero.gamesdk.core.utils.QsAnalyticsLoader
import cn.evmevex.support.JsonUtils
import com.kwai.monitor.log.TurboAgent
import com.kwai.monitor.log.TurboConfig
import org.json.JSONObject

class KsChannel(context: Context) : AnalyticsChannel, ActivityLifecycleListener, RoleReporter {

    private var permissionGranted: Boolean = false
    private var config: JSONObject? = null
    /**
     * Assigned "" in init and never changed afterwards, so getChannelName returns "".
     */
    private var channel: String

    private var appId: String = ""
    private var appName: String = ""
    private var appChannel: String = ""

    override fun getChannelName(): String {
        return channel
    }

    init {
        val data = QsAnalyticsLoader.readAnalyticsJson(context)
        channel = ""
        if (!TextUtils.isEmpty(data)) {
            val json = JSONObject(data)
            // Without a "ks" section all three values stay empty and initSdk returns false.
            if (JsonUtils.hasJsonKey(json, "ks")) {
                config = json.getJSONObject("ks")

                config?.let {
                    if (JsonUtils.hasJsonKey(it, "appId")) {
                        appId = it.getString("appId")
                    }
                    if (JsonUtils.hasJsonKey(it, "appName")) {
                        appName = it.getString("appName")
                    }
                    if (JsonUtils.hasJsonKey(it, "appChannel")) {
                        appChannel = it.getString("appChannel")
                    }
                }
            }
        }
    }

    override fun onActivityPause(activity: Activity) {
        TurboAgent.onPagePause(activity)
    }

    override fun onLogout(context: Context) {

    }

    override fun reportRoleUpgrade(context: Context, roleInfo: RoleInfo) {
        // The level is converted with toInt() before it is passed to TurboAgent.
        TurboAgent.onGameUpgradeRole(roleInfo.roleLevel.toInt())
    }

    override fun setPrivacyGranted(isGranted: Boolean) {
        permissionGranted = isGranted
    }

    override fun initChannel(application: Application): Boolean {
        // Always false; TurboAgent is started only in initSdk.
        return false
    }

    override fun reportLogin(context: Context, openId: String): Boolean {
        // No login event is sent, and the call reports false to its caller.
        return false
    }

    override fun reportPay(context: Context, orderId: String, chargeInfo: ChargeInfo): Boolean {
        // Divides the amount by 100 before reporting it, so 1200 is sent as 12.
        TurboAgent.onPay(chargeInfo.amount / 100)
        return true
    }

    override fun getConfig(): JSONObject {
        return config ?: JSONObject()
    }

    override fun reportRoleCreate(context: Context, roleInfo: RoleInfo) {
        // Only the role name is reported; the level and other role fields are not sent.
        TurboAgent.onGameCreateRole(roleInfo.roleName)
    }

    override fun initSdk(activity: Activity): Boolean {
        if (!permissionGranted) return false
        // initSdk returns false if any of the three config values is empty.
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appName)) {
            return false
        }
        if (TextUtils.isEmpty(appChannel)) {
            return false
        }
        val config = TurboConfig.TurboConfigBuilder.create(activity)
            .setAppId(appId)
            .setAppName(appName)
            .setAppChannel(appChannel)
            .setEnableDebug(true)
            .build()
        TurboAgent.init(config)
        // Called right after init, so every successful initSdk call also records one app
        // activation.
        TurboAgent.onAppActive()
        return true
    }

    override fun reportRegister(context: Context, openId: String): Boolean {
        TurboAgent.onRegister()
        return true
    }

    override fun reportRoleEnter(context: Context, roleInfo: RoleInfo) {
    }

    override fun onActivityResume(activity: Activity) {
        TurboAgent.onPageResume(activity)
    }

    override fun onActivityDestroy(activity: Activity) {

    }
}
