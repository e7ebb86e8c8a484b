/*
 * Builds event payloads as JSONObjects and sends each one through SdkRequest.instance.reportEvent.
 * Each send carries an event name, the current channel name, the permission flag and a new logging
 * callback. register, login and pay fill in the app name and app id from AppUtils and ParamsUtils;
 * pay also adds order, amount and role fields from ChargeInfo. init sends the caller's object as
 * given. The calls may come in any order, and nothing waits for the server's answer or returns it.
 */
package cn.elrero.gamesdk.core.impl.analytics

import android.content.Context
import cn.elrero.gamesdk.base.entity.ResultInfo
import cn.elrero.gamesdk.base.internal.IRequestCallback
import cn.elrero.gamesdk.base.utils.Logger
import cn.elrero.gamesdk.base.utils.ParamsUtils
import cn.elrero.gamesdk.core.entity.ChargeInfo
import cn.elrero.gamesdk.core.network.SdkRequest
import cn.evmevex.support.AppUtils
import org.json.JSONException
import org.json.JSONObject

/**
 * Singleton that sends register, login, pay and init events through SdkRequest. Each call reads
 * channelName at send time, so events sent before setChannelName go out with an empty name.
 */
object ChannelEventReporter {
    /**
     * Holds only the last name set, and the value is copied into each report when reportEvent is
     * called.
     */
    private var channelName = ""
    /**
     * Nothing in this object sets this, so every report is sent with false.
     */
    private var permissionGranted = false

    /**
     * Can be called again at any time; later reports carry the new name, and earlier ones keep the
     * old.
     */
    fun setChannelName(channelName: String) {
        this.channelName = channelName
    }

    /**
     * These callbacks only log the result, so a failed report is neither retried nor passed back
     * to the caller.
     */
    class LoginCallback : IRequestCallback {
        override fun onResponse(resultInfo: ResultInfo) {
            Logger.d(resultInfo.toString())
        }
    }
    class RegisterCallback : IRequestCallback {
        override fun onResponse(resultInfo: ResultInfo) {
            Logger.d(resultInfo.toString())
        }
    }
    class PayCallback : IRequestCallback {
        override fun onResponse(resultInfo: ResultInfo) {
            Logger.d(resultInfo.toString())
        }
    }
    class InitCallback : IRequestCallback {
        override fun onResponse(resultInfo: ResultInfo) {
            Logger.d(resultInfo.toString())
        }
    }

    /**
     * Sends the "register" event with the app name, the app id, a method label and success 1.
     */
    fun register(context: Context) {
        val data = JSONObject()
        // A JSONException is printed and the event is still sent with whatever fields were put
        // before it.
        try {
            data.put("appName", AppUtils.getAppName(context))
            data.put("appId", ParamsUtils.getQSAppId(context))
            // A fixed label, the same for every register event.
            data.put("method", "JiMiSDK")
            data.put("success", 1)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        SdkRequest.instance
            .reportEvent(
                context,
                "register",
                this.channelName,
                data,
                this.permissionGranted,
                RegisterCallback()
            )
    }

    /**
     * Login sends only the app name and app id; unlike register and pay, it carries no success
     * flag.
     */
    fun login(context: Context) {
        val data = JSONObject()
        // These puts are not wrapped, so a JSONException reaches the caller and no login event is
        // sent.
        data.put("appName", AppUtils.getAppName(context))
        data.put("appId", ParamsUtils.getQSAppId(context))
        SdkRequest.instance
            .reportEvent(
                context,
                "login",
                this.channelName,
                data,
                this.permissionGranted,
                LoginCallback()
            )
    }

    /**
     * orderId comes from the caller and cpOrderId from chargeInfo; both are sent as separate
     * fields.
     */
    fun pay(context: Context, orderId: String, chargeInfo: ChargeInfo) {
        val data = JSONObject()
        val virtualInfo = JSONObject()

        // One try covers every put, so a put that throws skips all the fields after it, while the
        // event is still sent with the fields before it.
        try {
            data.put("cpOrderId", chargeInfo.cpOrderId)
            data.put("orderId", orderId)
            data.put("orderName", chargeInfo.productName)
            // Divides the amount by 100 and sends it as a string. If amount is an integer type the
            // remainder is dropped, so 1999 becomes "19".
            data.put("amountCNY", "" + (chargeInfo.amount / 100))
            data.put("success", 1)

            data.put("appName", AppUtils.getAppName(context))
            data.put("appId", ParamsUtils.getQSAppId(context))

            // virtual_report is always 0 here and isReported always false, so these two fields
            // carry nothing that differs between orders.
            data.put("virtual_report", 0)
            data.put("roleId", chargeInfo.roleId)
            data.put("roleName", chargeInfo.roleName)
            data.put("level", chargeInfo.roleLevel)
            data.put("gender", chargeInfo.roleGender)
            data.put("serverNo", chargeInfo.serverNo)
            data.put("serverName", chargeInfo.serverName)
            data.put("balance", chargeInfo.balance)
            data.put("power", chargeInfo.power)
            data.put("vipLevel", chargeInfo.vipLevel)
            data.put("isReported", false)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        // Each report gets a new PayCallback, so the callbacks share no state between orders.
        SdkRequest.instance
            .reportEvent(
                context,
                "pay",
                this.channelName,
                data,
                this.permissionGranted,
                PayCallback()
            )
    }

    /**
     * The caller builds the payload, and it is sent as given.
     */
    fun init(context: Context, data: JSONObject) {
        // Uses the same channel name and permission flag as the other events, read when this call
        // is made.
        SdkRequest.instance.reportEvent(
            context,
            "init",
            this.channelName,
            data,
            this.permissionGranted,
            InitCallback()
        )
    }

}
