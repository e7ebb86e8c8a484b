/*
 * Reads the "bd" section of the analytics JSON at construction and drives the Baidu action SDK
 * with it. Setup runs in two steps. First, initChannel with the Application initialises the SDK
 * with the clipboard off. Then initSdk, which runs only after setPrivacyGranted(true), passes the
 * OAID and privacy status and turns the clipboard on. Register, login and purchase reports go
 * straight to BaiduAction.logAction and always return true, while logout and the pause, resume and
 * destroy hooks do nothing.
 */
package cn.elrero.gamesdk.core.impl.analytics.channel

import android.app.Activity
import android.app.Application
import android.content.Context
import android.text.TextUtils
import cn.elrero.gamesdk.base.msa.MsaDeviceIdsHandler
import cn.elrero.gamesdk.core.entity.ChargeInfo
import cn.elrero.gamesdk.core.impl.analytics.ActivityLifecycleListener
import cn.elrero.gamesdk.core.impl.analytics.AnalyticsChannel
import cn.elrero.gamesdk.core.utils.QsAnalyticsLoader
import cn.evmevex.support.JsonUtils
import cn.evmevex.support.hawkeye.LogUtils
import com.baidu.mobads.action.BaiduAction
import org.json.JSONException
import org.json.JSONObject

/**
 * The constructor throws JSONException when the stored config is not valid JSON or "bd" is not an
 * object; missing keys leave sdkId and sdkKey empty.
 */
class BaiduChannel @Throws(JSONException::class) constructor(context: Context) : AnalyticsChannel, ActivityLifecycleListener {
    private var bdConfig: JSONObject? = null
    private var sdkId = ""
    private var sdkKey = ""
    /**
     * Stays false until setPrivacyGranted is called, and initSdk refuses to run while it is false.
     */
    private var privacyGranted = false;

    init {
        val config = QsAnalyticsLoader.readAnalyticsJson(context)
        if (!TextUtils.isEmpty(config)) {
            val json = JSONObject(config)
            if (JsonUtils.hasJsonKey(json, "bd")) {
                this.bdConfig = json.getJSONObject("bd")
                if (this.bdConfig != null) {
                    if (JsonUtils.hasJsonKey(this.bdConfig, "sdkid")) {
                        this.sdkId = this.bdConfig!!.getString("sdkid")
                    }
                    if (JsonUtils.hasJsonKey(this.bdConfig, "sdk_key")) {
                        this.sdkKey = this.bdConfig!!.getString("sdk_key")
                    }
                }
            }
        }
    }

    override fun getChannelName(): String {
        return ""
    }

    override fun onLogout(context: Context) {
    }

    override fun setPrivacyGranted(isGranted: Boolean) {
        this.privacyGranted = isGranted
    }

    override fun initChannel(application: Application): Boolean {
        // Both values are required: an empty sdkid or sdk_key returns false before any BaiduAction
        // call. sdkid must also parse as a Long, otherwise toLong throws NumberFormatException.
        if (!TextUtils.isEmpty(this.sdkId)) {
            if (TextUtils.isEmpty(this.sdkKey)) {
                return false
            }
            // enableClip-启用剪贴板功能，调用时参数为true-启用，参数为false-禁用
            BaiduAction.enableClip(false)
            // setPrintLog-设置是否开启日志打印，仅调试时开启
            if (LogUtils.DEBUG) {
                BaiduAction.setPrintLog(true)
            }
            // disenableMiit - 禁用应用市场安装来源
            BaiduAction.disenableMiit(true)
            // 初始化百度统计
            BaiduAction.init(application, this.sdkId.toLong(), this.sdkKey)
            BaiduAction.setActivateInterval(application, 30)
            return true
        }
        return false
    }

    override fun getConfig(): JSONObject {
        // Returns the parsed "bd" object itself, or a fresh empty object when that section was
        // absent, so callers never get null.
        return if (this.bdConfig != null) this.bdConfig!! else JSONObject()
    }

    override fun reportRegister(context: Context, openId: String): Boolean {
        BaiduAction.logAction("REGISTER")
        return true
    }

    override fun reportLogin(context: Context, openId: String): Boolean {
        // 登录事件
        BaiduAction.logAction("LOGIN")
        return true
    }

    override fun reportPay(context: Context, orderId: String, chargeInfo: ChargeInfo): Boolean {
        // 付费事件
        val json = JSONObject()
        // The amount is sent as it is, without the division by 100 used in ChannelEventReporter.pay.
        json.put("purchase_money", chargeInfo.amount)
        // The amount goes under purchase_money in the PURCHASE payload; orderId is not sent.
        BaiduAction.logAction("PURCHASE", json)
        return true
    }

    override fun onActivityPause(activity: Activity) {
    }

    override fun initSdk(activity: Activity): Boolean {
        // setPrivacyGranted(true) must come first; otherwise nothing is passed to the SDK and
        // false is returned.
        if(!this.privacyGranted) {
            return false
        }
        // 设置OAID
        if (!TextUtils.isEmpty(MsaDeviceIdsHandler.oaid)) {
            // The OAID is forwarded only if MsaDeviceIdsHandler already holds a non-empty value at
            // this moment; a value that arrives later is not picked up here.
            BaiduAction.setOaid(MsaDeviceIdsHandler.oaid)
        }
        // 0：用户未主动关闭；1：用户主动关闭
        BaiduAction.setPrivacyStatus(0)
        // enableClip-启用剪贴板功能，调用时参数为true-启用，参数为false-禁用
        BaiduAction.enableClip(true)
        return true
    }

    override fun onActivityDestroy(activity: Activity) {
    }

    override fun onActivityResume(activity: Activity) {
    }
}
