/*
 * Reads the "uc" section of the analytics config JSON once, at construction, and keeps its appID
 * and appName for GismSDK. initChannel uses those two values to initialise GismSDK and report a
 * launch. Registration and payment reports build GismSDK events, wrap them in small private
 * adapters and pass them to GismSDK.onEvent. Login, logout, privacy and pause or resume do
 * nothing, and destroying an activity reports an exit.
 */
package cn.elrero.gamesdk.core.impl.analytics.channel

import android.app.Activity
import android.app.Application
import android.content.Context
import android.text.TextUtils
import cn.elrero.gamesdk.base.utils.Logger
import cn.elrero.gamesdk.core.entity.ChargeInfo
import cn.elrero.gamesdk.core.impl.analytics.ActivityLifecycleListener
import cn.elrero.gamesdk.core.impl.analytics.AnalyticsChannel
import cn.elrero.gamesdk.core.utils.QsAnalyticsLoader
import cn.evmevex.support.JsonUtils
import com.gism.sdk.GismConfig
import com.gism.sdk.GismEventBuilder
import com.gism.sdk.GismSDK
import com.gism.sdk.event.IGismEvent
import com.gism.sdk.event.PayGismEvent
import com.gism.sdk.event.RegisterGismEvent
import org.json.JSONException
import org.json.JSONObject

class UcAnalytics @Throws(JSONException::class) constructor(context: Context) : AnalyticsChannel, ActivityLifecycleListener {

    /**
     * Holds the "uc" object, or null when the config text is empty or has no "uc" key; getConfig
     * returns an empty object in that case.
     */
    private var config: JSONObject? = null
    /**
     * Stays "" unless the config supplies the key, and initChannel refuses to start while it is
     * empty.
     */
    private var appId: String = ""
    private var appName: String = ""

    init {
        // Malformed JSON text makes JSONObject throw JSONException out of this constructor, as the
        // @Throws annotation declares.
        val config = QsAnalyticsLoader.readAnalyticsJson(context)
        if (!TextUtils.isEmpty(config)) {
            val jo = JSONObject(config)
            if (JsonUtils.hasJsonKey(jo, "uc")){
                this.config = jo.getJSONObject("uc")
                val uc = this.config
                if (uc != null){
                    // Each key is optional, and getString would throw on a missing key, so every
                    // read is guarded by hasJsonKey.
                    if (JsonUtils.hasJsonKey(uc, "appID"))
                        appId = uc.getString("appID")
                    if (JsonUtils.hasJsonKey(uc, "appName"))
                        appName = uc.getString("appName")
                }
            }
        }
    }

    override fun getChannelName(): String {
        return ""
    }

    override fun initChannel(application: Application): Boolean {
        // Returns false without touching GismSDK when either value is missing; for example,
        // {"uc":{"appID":"x"}} gives an empty appName.
        if(TextUtils.isEmpty(appId)||TextUtils.isEmpty(appName)) return false
        GismSDK.debug()
        val config = GismConfig.newBuilder(application).appID((appId)).appName(appName).appChannel("elrero").build()
        GismSDK.init(config)
        // Each successful initChannel call reports exactly one launch right after init.
        GismSDK.onLaunchApp()
        return true
    }

    override fun getConfig(): JSONObject {
        return config ?:JSONObject()
    }

    override fun reportRegister(context: Context, openId: String): Boolean {
        // openId is not sent: each call reports a successful registration of the fixed type and
        // returns true.
        val builder = GismEventBuilder.onRegisterEvent().isRegisterSuccess(true)
            .registerType("elrero").build()
        GismSDK.onEvent(RegisterEvent(builder))
        return true
    }

    override fun reportLogin(context: Context, openId: String): Boolean {
        // Logins are not reported, so this always returns false.
        return false
    }

    override fun reportPay(context: Context, orderId: String, chargeInfo: ChargeInfo): Boolean {
        // The amount is divided by 100 as a float, so 650 is reported as 6.5; orderId is not
        // passed on, and the payment is always marked successful.
        val amount:Float = chargeInfo.amount/100.0f
        Logger.d("uc report amount: $amount")
        val payEvent = GismEventBuilder.onPayEvent().isPaySuccess(true).payAmount(amount).build()
        GismSDK.onEvent(PayEvent(payEvent))
        return true
    }

    override fun initSdk(activity: Activity): Boolean {
        return true
    }

    override fun onLogout(context: Context) {}


    /**
     * Forwards every IGismEvent method to the wrapped PayGismEvent, so GismSDK.onEvent receives
     * the builder's event unchanged.
     */
    private class PayEvent (private val event:PayGismEvent):IGismEvent{
        override fun checkParams(): Boolean {
            return event.checkParams()
        }

        override fun getAction(): String {
            return event.getAction()
        }

        override fun getCategory(): String {
            return event.getCategory()
        }

        override fun getType(): Int {
            return event.getType()
        }

        override fun getValues(): MutableMap<String, String> {
            return event.getValues()
        }
    }

    /**
     * Works the same way as PayEvent, but for the registration event.
     */
    private class RegisterEvent(private val event:RegisterGismEvent):IGismEvent{
        override fun checkParams(): Boolean {
            return event.checkParams()
        }

        override fun getAction(): String {
            return event.getAction()
        }

        override fun getCategory(): String {
            return event.getCategory()
        }

        override fun getType(): Int {
            return event.getType()
        }

        override fun getValues(): MutableMap<String, String> {
            return event.getValues()
        }
    }

    override fun setPrivacyGranted(isGranted: Boolean) {

    }

    override fun onActivityPause(activity: Activity) {
    }

    override fun onActivityResume(activity: Activity) {
    }

    /**
     * Runs for every destroyed activity that reaches this listener, so each one reports an exit.
     */
    override fun onActivityDestroy(activity: Activity) {
        GismSDK.onExitApp()
    }

}
