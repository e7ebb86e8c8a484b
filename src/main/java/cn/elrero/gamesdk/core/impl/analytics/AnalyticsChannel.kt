package cn.elrero.gamesdk.core.impl.analytics

import android.app.Application
import android.content.Context
import cn.elrero.gamesdk.core.entity.ChargeInfo
import org.json.JSONObject

/**
 * Contract for an attribution channel. In the channels here, initChannel returns whether the
 * channel SDK was started, and getConfig returns an empty object when no block is configured.
 */
interface AnalyticsChannel {
    /**
     * 渠道名称
     *
     * @return String
     */
    fun getChannelName(): String

    /**
     * 登出后回调
     *
     * @param context
     */
    fun onLogout(context: Context)

    /**
     * 是否授权
     *
     * @param isGranted
     */
    fun setPrivacyGranted(isGranted: Boolean)

    /**
     * 初始化
     *
     * @param application
     */
    fun initChannel(application: Application): Boolean

    /**
     * 配置信息
     *
     * @return JSONObject
     */
    fun getConfig(): JSONObject

    /**
     * 上报注册
     *
     * @param context
     * @param openId
     */
    fun reportRegister(context: Context, openId: String): Boolean

    /**
     * 上报登录
     *
     * @param context
     * @param openId
     */
    fun reportLogin(context: Context, openId: String): Boolean

    /**
     * 上报支付
     *
     * @param context
     * @param orderId
     * @param chargeInfo
     */
    fun reportPay(context: Context, orderId: String, chargeInfo: ChargeInfo): Boolean
}
