/*
 * Reads app_id and app_name from the "jrtt" section of the analytics JSON, and takes the channel
 * name from HumeSDK. Reporting goes through AppLog and GameReportHelper. initSdk starts AppLog
 * only after setPrivacyGranted(true) and only when both config values are present, with IMEI, MAC
 * and Android ID collection and SDK logging switched off. reportLogin sets the AppLog user unique
 * ID, which onLogout and onActivityDestroy clear. Role creation, server entry and level upgrade
 * send the same twelve-field role JSON under different AppLog event names. Activity pause and
 * resume each send a custom event before notifying AppLog.
 */
package cn.elrero.gamesdk.core.impl.analytics.channel

import android.app.Activity
import android.app.Application
import android.content.Context
import android.text.TextUtils
import cn.elrero.gamesdk.base.utils.Logger
import cn.elrero.gamesdk.core.entity.ChargeInfo
import cn.elrero.gamesdk.core.entity.RoleInfo
import cn.elrero.gamesdk.core.impl.analytics.ActivityLifecycleListener
import cn.elrero.gamesdk.core.impl.analytics.AnalyticsChannel
import cn.elrero.gamesdk.core.impl.analytics.RoleReporter
import cn.elrero.gamesdk.core.utils.QsAnalyticsLoader
import cn.evmevex.support.JsonUtils
import com.bytedance.ads.convert.hume.readapk.HumeSDK
import com.bytedance.applog.AppLog
import com.bytedance.applog.InitConfig
import com.bytedance.applog.game.GameReportHelper
import org.json.JSONObject

class JrttChannel(context: Context) : AnalyticsChannel, ActivityLifecycleListener, RoleReporter {

    private var permissionGranted: Boolean = false
    private var config: JSONObject? = null
    /**
     * Starts as "" and is filled from HumeSDK only when the analytics JSON is non-empty, even if
     * it has no "jrtt" section. A null result from HumeSDK is kept as "".
     */
    private var channel: String

    private var appId: String = ""
    private var appName: String = ""

    override fun getChannelName(): String {
        return channel
    }

    init {
        val data = QsAnalyticsLoader.readAnalyticsJson(context)
        // Logs the whole analytics JSON text, not just the "jrtt" section.
        Logger.i("config:${data}")
        channel = ""
        if (!TextUtils.isEmpty(data)) {
            val json = JSONObject(data)
            if (JsonUtils.hasJsonKey(json, "jrtt")) {
                config = json.getJSONObject("jrtt")

                // Each key is read only if present, so a missing key leaves its value empty and
                // initSdk then returns false.
                config?.let {
                    if (JsonUtils.hasJsonKey(it, "app_id")) {
                        appId = it.getString("app_id")
                    }
                    if (JsonUtils.hasJsonKey(it, "app_name")) {
                        appName = it.getString("app_name")
                    }
                }
            }

            channel = HumeSDK.getChannel(context) ?: ""
        }
    }

    override fun onActivityPause(activity: Activity) {
        val data = JSONObject()
        data.put("activity", "onpause")
        // The custom "onpause" event is sent before AppLog.onPause, so it is recorded while the
        // activity is still counted as active.
        AppLog.onEventV3("onpause", data)
        AppLog.onPause(activity)
    }

    override fun onLogout(context: Context) {
        AppLog.setUserUniqueID("")
    }

    override fun reportRoleUpgrade(context: Context, roleInfo: RoleInfo) {
        val data = JSONObject()
        data.put("roleid", roleInfo.roleId)
        data.put("rolename", roleInfo.roleName)
        data.put("level", roleInfo.roleLevel)
        data.put("gender", roleInfo.roleGender)
        data.put("serverno", roleInfo.serverNo)
        data.put("zoneName", roleInfo.serverName)
        data.put("balance", roleInfo.balance)
        data.put("power", roleInfo.power)
        data.put("viplevel", roleInfo.vipLevel)
        data.put("roleCTime", roleInfo.roleCTime)
        data.put("roleLevelMTime", roleInfo.roleLevelMTime)
        data.put("ext", roleInfo.ext)
        AppLog.onEventV3("update_level", data)
    }

    override fun setPrivacyGranted(isGranted: Boolean) {
        permissionGranted = isGranted

    }

    override fun initChannel(application: Application): Boolean {
        // Always reports false; AppLog is set up only in initSdk.
        return false
    }

    override fun reportLogin(context: Context, openId: String): Boolean {
        // Sets the unique ID first, then reports the login. onLogout and onActivityDestroy reset
        // the ID to "".
        AppLog.setUserUniqueID(openId)
        GameReportHelper.onEventLogin(openId, true)
        return true
    }

    override fun reportPay(context: Context, orderId: String, chargeInfo: ChargeInfo): Boolean {

        // productId and pname both come from productName. The purchase is sent with quantity 1,
        // the literal channel "jm" and amount divided by 100, so 3000 is sent as 30.
        val productId = chargeInfo.productName
        val pname = chargeInfo.productName
        val paymentChannel = "jm"
        GameReportHelper.onEventPurchase(
            productId, pname, orderId, 1,
            paymentChannel, "\uffe5", true, chargeInfo.amount / 100
        )
        return true
    }

    override fun getConfig(): JSONObject {
        return config ?: JSONObject()
    }

    override fun reportRoleCreate(context: Context, roleInfo: RoleInfo) {
        val data = JSONObject()
        data.put("roleid", roleInfo.roleId)
        data.put("rolename", roleInfo.roleName)
        data.put("level", roleInfo.roleLevel)
        data.put("gender", roleInfo.roleGender)
        data.put("serverno", roleInfo.serverNo)
        data.put("zoneName", roleInfo.serverName)
        data.put("balance", roleInfo.balance)
        data.put("power", roleInfo.power)
        data.put("viplevel", roleInfo.vipLevel)
        data.put("roleCTime", roleInfo.roleCTime)
        data.put("roleLevelMTime", roleInfo.roleLevelMTime)
        data.put("ext", roleInfo.ext)


        // 创建角色事件
        GameReportHelper.onEventCreateGameRole("")
        // The role fields go only to this AppLog event, because the GameReportHelper call above
        // receives an empty string.
        AppLog.onEventV3("create_gamerole", data)
    }

    /**
     * Receives AppLog's log output through setLogger and drops it.
     */
    private fun onSdkLog(msg: String, e: Throwable?) {
    }

    override fun initSdk(activity: Activity): Boolean {
        if (!permissionGranted) return false
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appName)) {
            Logger.i("jrtt:appName is null ${appId}  $appName");
            return false
        }
        // This local config shadows the JSON config field for the rest of the method.
        val config: InitConfig = InitConfig(appId, appName)
        config.setUriConfig(0)
        config.setEnablePlay(true)
        config.setImeiEnable(false)
        config.setMacEnable(false)
        config.setAndroidIdEnabled(false)
        config.setLogEnable(false)
        config.setLogger { log, callback -> onSdkLog(log, callback) }
        // Set on AppLog before init, so the switch is in place when AppLog starts.
        AppLog.setEncryptAndCompress(true)
        AppLog.init(activity, config, activity)
        return true
    }

    /**
     * openId is not used; the register event always carries the literal "ExampleLogin".
     */
    override fun reportRegister(context: Context, openId: String): Boolean {
        // 注册事件
        GameReportHelper.onEventRegister("ExampleLogin", true)
        return true
    }

    override fun reportRoleEnter(context: Context, roleInfo: RoleInfo) {
        val data = JSONObject()
        data.put("roleid", roleInfo.roleId)
        data.put("rolename", roleInfo.roleName)
        data.put("level", roleInfo.roleLevel)
        data.put("gender", roleInfo.roleGender)
        data.put("serverno", roleInfo.serverNo)
        data.put("zoneName", roleInfo.serverName)
        data.put("balance", roleInfo.balance)
        data.put("power", roleInfo.power)
        data.put("viplevel", roleInfo.vipLevel)
        data.put("roleCTime", roleInfo.roleCTime)
        data.put("roleLevelMTime", roleInfo.roleLevelMTime)
        data.put("ext", roleInfo.ext)
        // Same fields as role creation and upgrade, sent under the event name "enter_server".
        AppLog.onEventV3("enter_server", data)
    }

    override fun onActivityResume(activity: Activity) {
        val data = JSONObject()
        data.put("activity", "onresume")
        AppLog.onEventV3("onresume", data)
        // The custom "onresume" event is sent before AppLog.onResume.
        AppLog.onResume(activity)
    }

    override fun onActivityDestroy(activity: Activity) {
        // Clears the unique ID on destroy. Only reportLogin sets it again, so later events carry no
        // user until the next login.
        AppLog.setUserUniqueID("")
    }
}
