/*
 * Reads the "gdt" section of the analytics JSON and the package channel name at construction, then
 * drives the GDT action SDK. initChannel does nothing and returns false. The SDK is set up in
 * initSdk with an Activity instead: it needs trackId and trackKey, installs a privacy controller
 * and logs START_APP. START_APP is logged again on every resume, and the register, login and
 * purchase calls each send one action and return true.
 */
package cn.elrero.gamesdk.core.impl.analytics.channel

import android.app.Activity
import android.app.Application
import android.content.Context
import android.text.TextUtils
import cn.elrero.gamesdk.base.utils.UUIDUtils
import cn.elrero.gamesdk.core.entity.ChargeInfo
import cn.elrero.gamesdk.core.impl.analytics.ActivityLifecycleListener
import cn.elrero.gamesdk.core.impl.analytics.AnalyticsChannel
import cn.elrero.gamesdk.core.utils.QsAnalyticsLoader
import cn.evmevex.support.JsonUtils
import com.qq.gdt.action.GDTAction
import com.qq.gdt.action.PrivateController
import com.tencent.vasdolly.helper.ChannelReaderUtil
import org.json.JSONObject

/**
 * JSONObject(config) throws JSONException when the config is malformed or "gdt" is not an object.
 */
class GdtChannel(context: Context) : AnalyticsChannel, ActivityLifecycleListener {
    private var gdtConfig: JSONObject? = null
    private var accountId = ""
    private var trackId = ""
    private var trackKey = ""
    private var appId = ""
    /**
     * Returned by getChannelName; it stays empty when getChannel returns null.
     */
    private var channelName = ""
    private var privacyGranted = false;

    init {
        val config = QsAnalyticsLoader.readAnalyticsJson(context)
        if (!TextUtils.isEmpty(config)) {
            val json = JSONObject(config)
            if (JsonUtils.hasJsonKey(json, "gdt")) {
                this.gdtConfig = json.getJSONObject("gdt")

                if (this.gdtConfig != null) {
                    if (JsonUtils.hasJsonKey(this.gdtConfig, "account_id")) {
                        this.accountId = this.gdtConfig!!.getString("account_id")
                    }
                    if (JsonUtils.hasJsonKey(this.gdtConfig, "appid")) {
                        this.appId = this.gdtConfig!!.getString("appid")
                    }
                    if (JsonUtils.hasJsonKey(this.gdtConfig, "trackId")) {
                        this.trackId = this.gdtConfig!!.getString("trackId")
                    }
                    if (JsonUtils.hasJsonKey(this.gdtConfig, "trackKey")) {
                        this.trackKey = this.gdtConfig!!.getString("trackKey")
                    }
                }
            }
            // This runs inside the config check, so without an analytics config the channel name
            // is never read.
            val channel = ChannelReaderUtil.getChannel(context)
            if (channel != null) {
                this.channelName = channel
            }
        }
    }

    override fun getChannelName(): String {
        return this.channelName
    }

    override fun onLogout(context: Context) {
    }

    override fun setPrivacyGranted(isGranted: Boolean) {
        this.privacyGranted = isGranted
    }

    override fun initChannel(application: Application): Boolean {
        // Always false, because the GDT SDK is initialised in initSdk with an Activity instead.
        return false
    }

    override fun getConfig(): JSONObject {
        return if (this.gdtConfig != null) this.gdtConfig!! else JSONObject()
    }

    override fun reportRegister(context: Context, openId: String): Boolean {
        // The device UUID with its dashes stripped is sent as outer_action_id, so "ab-cd-ef"
        // becomes "abcdef"; openId is not used here.
        val uid: String = UUIDUtils.getUUID(context).replace("-", "")
        val json = JSONObject()
        json.put("outer_action_id", uid)
        GDTAction.logAction("REGISTER", json)
        return true
    }

    override fun reportLogin(context: Context, openId: String): Boolean {
        val json = JSONObject()
        // Unlike register, login identifies the user by openId, sent under userId.
        json.put("userId", openId)
        GDTAction.logAction("login", json)
        return true
    }

    override fun reportPay(context: Context, orderId: String, chargeInfo: ChargeInfo): Boolean {
        val json = JSONObject()
        // chargeInfo.amount is passed through unchanged as value; orderId is not included.
        json.put("value", chargeInfo.amount)
        GDTAction.logAction("PURCHASE", json)
        return true
    }

    override fun onActivityPause(activity: Activity) {
    }

    override fun initSdk(activity: Activity): Boolean {
        // Without both tracking credentials the SDK is not initialised and false is returned;
        // privacyGranted is not checked here.
        if(TextUtils.isEmpty(this.trackId) || TextUtils.isEmpty(this.trackKey)) {
            return false
        }
        // The override reads the current privacyGranted field each time it is called, so a
        // setPrivacyGranted call made after initSdk still affects later queries.
        GDTAction.setPrivateController(object: PrivateController() {
            override fun isCanUsePhoneState(): Boolean {
                return privacyGranted
            }
        })
        // Init must come before the START_APP log below, which reports activation.
        GDTAction.init(activity, this.trackId, this.trackKey)
        // 上报激活
        GDTAction.logAction("START_APP")
        return true
    }

    override fun onActivityDestroy(activity: Activity) {
    }

    override fun onActivityResume(activity: Activity) {
        // Logs START_APP on each resume, whether or not initSdk succeeded, in addition to the one
        // initSdk logs.
        GDTAction.logAction("START_APP")
    }
}
