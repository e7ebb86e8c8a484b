/*
 * Reads the "iqiyi" section of the analytics JSON once, at construction, and forwards the game's
 * events to QiLinTrans. setPrivacyGranted(true) must be called before initSdk, because initSdk
 * only starts QiLinTrans once consent is recorded and both appId and appChannel are non-empty.
 * Login, register and logout are sent as bare uploadTrans events. Role creation, role upgrade and
 * payment are sent with small JSON payloads. Activity resume and destroy are passed on to
 * QiLinTrans, while pause and role entry report nothing.
 */
package cn.elrero.gamesdk.core.impl.analytics.channel

import android.app.Activity
import android.app.Application
import android.content.Context
import android.text.TextUtils
import cn.elrero.gamesdk.base.msa.MsaDeviceIdsHandler
import cn.elrero.gamesdk.base.utils.Logger
import cn.elrero.gamesdk.core.entity.ChargeInfo
import cn.elrero.gamesdk.core.entity.RoleInfo
import cn.elrero.gamesdk.core.impl.analytics.ActivityLifecycleListener
import cn.elrero.gamesdk.core.impl.analytics.AnalyticsChannel
import cn.elrero.gamesdk.core.impl.analytics.RoleReporter
import cn.elrero.gamesdk.core.utils.QsAnalyticsLoader
import cn.evmevex.support.JsonUtils
import com.iqiyi.qilin.trans.QiLinTrans
import com.iqiyi.qilin.trans.TransParam
import org.json.JSONObject

class IqiyiChannel(context: Context) : AnalyticsChannel, ActivityLifecycleListener, RoleReporter {

    /**
     * Written only by setPrivacyGranted. While it is false, initSdk returns false before touching
     * QiLinTrans.
     */
    private var permissionGranted: Boolean = false
    private var config: JSONObject? = null

    /**
     * appId and appChannel stay empty unless the "iqiyi" section has an "appid" key. initChannel
     * and initSdk both treat an empty value as not configured.
     */
    private var appId: String = ""
    private var appChannel: String = ""


    override fun getChannelName(): String {
        return ""
    }

    init {
        val data = QsAnalyticsLoader.readAnalyticsJson(context)
        if (!TextUtils.isEmpty(data)) {
            // The JSONObject constructor throws JSONException on text that is not valid JSON, so a
            // malformed file makes this constructor fail.
            val json = JSONObject(data)
            if (JsonUtils.hasJsonKey(json, "iqiyi")) {
                config = json.getJSONObject("iqiyi")
                config?.let {
                    // appChannel is read only when "appid" exists, and getString throws if
                    // "appChannel" is then missing.
                    if (JsonUtils.hasJsonKey(it, "appid")) {
                        appId = it.getString("appid")
                        appChannel = it.getString("appChannel")
                    }
                }
                // Runs whenever the "iqiyi" section exists, even if that section holds no "appid".
                QiLinTrans.setDebug(TransParam.LogLevel.LOG_DEBUG, false, "")
            }
        }
    }

    private fun logIqiyi(log: String){
        Logger.d("iqiyi : $log")
    }

    override fun onActivityPause(activity: Activity) {

    }

    override fun onLogout(context: Context) {
        QiLinTrans.uploadTrans("logout");
    }

    override fun reportRoleUpgrade(context: Context, roleInfo: RoleInfo) {
        val data = JSONObject()
        data.put("role_name", roleInfo.roleName)
        data.put("role_level", roleInfo.roleLevel)
        QiLinTrans.uploadTrans("upgrade", data)
    }

    override fun setPrivacyGranted(isGranted: Boolean) {
        permissionGranted = isGranted
    }

    override fun initChannel(application: Application): Boolean {
        // Checks only that both config values are set; nothing is started here, and SDK startup
        // happens in initSdk.
        return !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appChannel)
    }

    override fun reportLogin(context: Context, openId: String): Boolean {
        QiLinTrans.uploadTrans("login");
        return true
    }

    override fun reportPay(context: Context, orderId: String, chargeInfo: ChargeInfo): Boolean {
        // Divides the stored amount by 100 before sending it as "money", so 600 is reported as 6.
        val amount = chargeInfo.amount / 100
        Logger.d("iqiyi report amount: $amount")
        val data = JSONObject()
        data.put("money", amount)
        data.put("bill_id", chargeInfo.orderId)
        QiLinTrans.uploadTrans("place_order", data)
        return true
    }

    override fun getConfig(): JSONObject {
        return config ?: JSONObject()
    }

    override fun reportRoleCreate(context: Context, roleInfo: RoleInfo) {
        val data = JSONObject()
        data.put("role_name", roleInfo.roleName)
        data.put("role_level", roleInfo.roleLevel)
        QiLinTrans.uploadTrans("create_role", data)
    }

    override fun initSdk(activity: Activity): Boolean {
        if (!permissionGranted) return false

        if (TextUtils.isEmpty(appId))
            return false

        if (TextUtils.isEmpty(appChannel))
            return false

        // Passes the OAID held by MsaDeviceIdsHandler. Each message from the SDK callback is
        // logged through logIqiyi with an "iqiyi : " prefix.
        QiLinTrans.init(activity, appId, appChannel, MsaDeviceIdsHandler.oaid) {
            logIqiyi(it)
        }
        return true
    }

    override fun reportRegister(context: Context, openId: String): Boolean {
        QiLinTrans.uploadTrans("register");
        return true
    }

    override fun reportRoleEnter(context: Context, roleInfo: RoleInfo) {

    }

    override fun onActivityResume(activity: Activity) {
        QiLinTrans.onResume()
    }

    override fun onActivityDestroy(activity: Activity) {
        QiLinTrans.onDestroy()
    }
}
