/*
 * Bridges a game framework's channel contract to the Douyin GBCommonSDK and its IUnionService.
 * Each operation forwards to the SDK and turns the SDK's success or failure callback into
 * IImplCallback.onResult, with 0 for success and -1 for failure. initApplication passes the
 * Application to GBCommonSDK.onCreate, and initialize registers the game activity only after SDK
 * init succeeds. Login returns the channel token as JSON. onLoginVerify then stores sdk_open_id
 * and age_type from the server response, and charge reads the stored open id when it builds the
 * payment.
 */
package cn.elrero.gamesdk.impl.channel.douyin

import android.app.Activity
import android.app.Application
import android.content.Context
import android.text.TextUtils
import cn.elrero.gamesdk.base.entity.QSChargeInfo
import cn.elrero.gamesdk.base.internal.IApplication
import cn.elrero.gamesdk.base.internal.IChannel
import cn.elrero.gamesdk.base.internal.IFloatLogout
import cn.elrero.gamesdk.base.internal.IImplCallback
import cn.elrero.gamesdk.base.internal.ILoginVerify
import cn.elrero.gamesdk.base.utils.Logger
import cn.evmevex.support.JsonUtils
import com.bytedance.ttgame.tob.common.host.api.GBCommonSDK
import com.bytedance.ttgame.tob.common.host.api.callback.InitCallback
import com.bytedance.ttgame.tob.optional.union.api.IUnionService
import com.bytedance.ttgame.tob.optional.union.api.account.IAccountCallback
import com.bytedance.ttgame.tob.optional.union.api.account.UserInfoResult
import com.bytedance.ttgame.tob.optional.union.api.pay.IPayCallback
import com.bytedance.ttgame.tob.optional.union.api.pay.PayInfo
import com.bytedance.ttgame.tob.optional.union.api.pay.PayResult
import org.json.JSONException
import org.json.JSONObject

/**
 * Douyin channel implementation backed by GBCommonSDK and its IUnionService.
 */
class ChannelSdkDouyin : IChannel, IApplication, IFloatLogout, ILoginVerify {

    /**
     * Stays 0 until a verify response carries age_type.
     */
    private var ageType = 0

    /**
     * Holds the empty default until onLoginVerify finds sdk_open_id, so a charge made before
     * verification sends that default as the open id.
     */
    private var sdkOpenId: String = ""

    override fun initApplication(application: Application) {
        GBCommonSDK.onCreate(application)
    }

    override fun attachBaseContext(application: Application, context: Context) {

    }

    override fun getChannelName(): String {
        return "douyin"
    }

    override fun getChannelVersion(): String {
        return "2.1.6.2"
    }

    override fun initialize(
        activity: Activity,
        isLandscape: Boolean,
        callback: IImplCallback,
    ) {
        // setGameActivity runs only inside onSuccess, so a failed init leaves the activity
        // unregistered and reports -1 with the code logged.
        GBCommonSDK.init(activity, object : InitCallback {
            override fun onSuccess() {
                GBCommonSDK.setGameActivity(activity)
                callback.onResult(0, "初始化成功")
            }

            override fun onFailed(code: Int, msg: String?) {
                Logger.e("初始化失败, code: $code, msg: $msg")
                callback.onResult(-1, "初始化失败")
            }
        })
    }

    // region 登录
    override fun login(activity: Activity, callback: IImplCallback) {
        val unionService =
            GBCommonSDK.getService<IUnionService>(IUnionService::class.java)
        // If getService returns null, the safe call skips login entirely and the callback is never
        // invoked. charge and logout behave the same way.
        unionService?.login(
            activity,
            object : IAccountCallback<UserInfoResult> {
                override fun onSuccess(data: UserInfoResult) {
                    val json = JSONObject()
                    // Only the token is forwarded, so the success result is a one-key JSON object
                    // such as {"token":"abc"}.
                    json.put("token", data.data.token)
                    callback.onResult(0, json.toString())
                }

                override fun onFailed(result: UserInfoResult) {
                    Logger.d("login failed, result: $result")
                    callback.onResult(-1, "用户登录失败")
                }
            },
        )
    }

    @Throws(JSONException::class)
    override fun onLoginVerify(activity: Activity, channelLoginResp: String) {
        // An empty response changes nothing, and malformed JSON throws JSONException to the
        // caller. Each key is optional, so a missing key keeps the value from an earlier call.
        if (!TextUtils.isEmpty(channelLoginResp)) {
            val jsonObject = JSONObject(channelLoginResp)
            if (JsonUtils.hasJsonKey(jsonObject, "sdk_open_id")) {
                sdkOpenId = jsonObject.getString("sdk_open_id")
            }
            if (JsonUtils.hasJsonKey(jsonObject, "age_type")) {
                ageType = jsonObject.getInt("age_type")
            }
        }
    }
    // endregion 登录

    // region 支付
    override fun charge(
        activity: Activity,
        chargeInfo: QSChargeInfo,
        callback: IImplCallback,
    ) {
        // orderBean is force-unwrapped three times below, so a charge without an orderBean throws
        // NullPointerException before pay is reached.
        val payInfo = PayInfo()
        // CP 订单号
        payInfo.cpOrderId = chargeInfo.orderBean!!.orderId
        payInfo.sdkOpenId = sdkOpenId
        // 订单金额，单位分
        payInfo.amountInCent = chargeInfo.amount
        // 商品ID
        payInfo.productId = chargeInfo.productId
        // 订单标题
        payInfo.productName = chargeInfo.productName
        // 商品描述
        payInfo.productDesc = chargeInfo.productName
        // 回调地址
        payInfo.callbackUrl = chargeInfo.orderBean!!.callbackUrl
        // 额外信息
        payInfo.extraInfo = chargeInfo.orderBean!!.orderId

        val unionService =
            GBCommonSDK.getService<IUnionService>(IUnionService::class.java)
        unionService?.pay(
            activity,
            payInfo,
            object : IPayCallback<PayResult> {
                // Success relays a fixed message, and the PayResult is not inspected.
                override fun onSuccess(result: PayResult?) {
                    callback.onResult(0, "支付成功")
                }

                override fun onFailed(result: PayResult?) {
                    Logger.d("pay failed, result: $result")
                    callback.onResult(-1, "支付失败")
                }
            },
        )
    }
    // endregion 支付

    override fun logout(activity: Activity, callback: IImplCallback) {
        val unionService =
            GBCommonSDK.getService<IUnionService>(IUnionService::class.java)
        unionService?.logout(
            activity,
            object : IAccountCallback<UserInfoResult?> {
                override fun onSuccess(data: UserInfoResult?) {
                    callback.onResult(0, "用户登出成功")
                }

                override fun onFailed(result: UserInfoResult?) {
                    Logger.d("logout failed, result: $result")
                    callback.onResult(-1, "用户登出失败")
                }
            },
        )
    }

    /**
     * Returning false tells the framework this channel supplies no exit dialog of its own.
     */
    override fun hasExitView(activity: Activity): Boolean = false

    override fun openExitView(activity: Activity, callback: IImplCallback) {

    }

    override fun onDestroy(activity: Activity) {

    }

    override fun registerFloatLogoutCallback(
        activity: Activity,
        callback: IImplCallback,
    ) {

    }

}
