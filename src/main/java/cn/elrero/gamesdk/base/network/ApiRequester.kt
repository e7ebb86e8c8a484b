/*
 * Builds and sends each SDK server request through one shared instance. Most methods put fields
 * from role, charge or device data into a JSONObject and pass its string form through
 * SdkDrive.invokeSdkRequest. They then parse the returned string as the request body and post it
 * with VolleyRequest to a URL from ApiEndpoints. Those URLs are only complete after
 * ApiEndpoints.init has run. Results come back only through the IRequestCallback given by the
 * caller.
 */
package cn.elrero.gamesdk.base.network

import android.content.Context
import cn.elrero.gamesdk.base.entity.QSChargeInfo
import cn.elrero.gamesdk.base.entity.QSRoleInfo
import cn.elrero.gamesdk.base.entity.SdkBackgroundInfo
import cn.elrero.gamesdk.base.impl.SdkDrive
import cn.elrero.gamesdk.base.internal.IRequestCallback
import cn.elrero.gamesdk.base.utils.ParamsUtils
import cn.evmevex.support.device.DeviceInfoUtils
import cn.elrero.gamesdk.base.msa.MsaDeviceIdsHandler
import org.json.JSONObject

/**
 * API网络请求执行器
 * 封装所有SDK相关的网络请求，提供统一的请求接口
 * 使用单例模式确保全局唯一实例
 */
class ApiRequester private constructor() {
    private var extraData: String = ""    // 额外数据

    /**
     * 单例实现
     * 使用静态内部类方式实现线程安全的懒加载单例模式
     */
    companion object {
        /**
         * JvmStatic lets Java callers write ApiRequester.getInstance() instead of going through
         * Companion.
         */
        @JvmStatic
        fun getInstance(): ApiRequester {
            return SingletonHelper.instance
        }

        /**
         * The JVM initializes this holder object on the first read of instance, so the requester
         * is built lazily and only once without explicit locking.
         */
        private object SingletonHelper {
            val instance = ApiRequester()
        }
    }

    /**
     * 提交支付订单
     * 创建游戏内购买订单
     *
     * @param context 上下文
     * @param chargeInfo 支付信息对象
     * @param channelExt 渠道扩展参数
     * @param callback 回调接口
     */
    fun submitCharge(
        context: Context,
        chargeInfo: QSChargeInfo,
        channelExt: String,
        callback: IRequestCallback
    ) {
        val params = JSONObject()
        params.put("openid", chargeInfo.openId)
        params.put("product_label", chargeInfo.productId)
        params.put("role_id", chargeInfo.roleId)
        params.put("role_name", chargeInfo.roleName)
        params.put("level", chargeInfo.roleLevel)
        params.put("gender", chargeInfo.roleGender)
        params.put("server_no", chargeInfo.serverNo)
        params.put("server_name", chargeInfo.serverName)
        params.put("balance", chargeInfo.balance)
        params.put("power", chargeInfo.power)
        params.put("vip_level", chargeInfo.vipLevel)
        params.put("cp_order_id", chargeInfo.cpOrderId)
        params.put("order_name", chargeInfo.productName)
        params.put("amount", chargeInfo.amount)
        params.put("ext", chargeInfo.cpCallbackInfo)
        params.put("channel_ext", channelExt)
        // The parameter string is passed to invokeSdkRequest with flag false. The string it
        // returns must be valid JSON, since the JSONObject constructor throws JSONException
        // otherwise. That parsed result, not params, is the body posted to the order URL.
        val sign = SdkDrive.invokeSdkRequest(context, params.toString(),false)
        val body = JSONObject(sign)
        VolleyRequest.post(context, ApiEndpoints.getOrderPath(), body, callback)
    }

    /**
     * 上报游戏内在线时长
     * 上报玩家游戏在线时长和角色信息
     *
     * @param context 上下文
     * @param roleInfo 角色信息对象
     * @param callback 回调接口
     */
    fun reportOnline(context: Context, roleInfo: QSRoleInfo, callback: IRequestCallback) {
        val params = JSONObject()
        params.put("openid", roleInfo.openId)
        params.put("role_id", roleInfo.roleId)
        params.put("role_name", roleInfo.roleName)
        // online_seconds is the fixed value 300 on every call; it is not taken from roleInfo.
        params.put("online_seconds", 300)
        params.put("level", roleInfo.roleLevel)
        params.put("gender", roleInfo.roleGender)
        params.put("server_no", roleInfo.serverNo)
        params.put("server_name", roleInfo.serverName)
        params.put("balance", roleInfo.balance)
        params.put("power", roleInfo.power)
        params.put("vip_level", roleInfo.vipLevel)
        params.put("ext", roleInfo.ext)
        val sign = SdkDrive.invokeSdkRequest(context, params.toString(),false)
        val body = JSONObject(sign)
        VolleyRequest.post(context, ApiEndpoints.getOnlinePath(), body, callback)
    }

    /**
     * 上报游戏角色信息
     *
     * @param context 上下文
     * @param roleInfo 角色信息对象
     * @param type 上报类型
     * @param callback 回调接口
     */
    fun reportRole(
        context: Context,
        roleInfo: QSRoleInfo,
        type: String,
        callback: IRequestCallback
    ) {
        val params = JSONObject()
        params.put("openid", roleInfo.openId)
        // type is passed through unchanged. The remaining fields match reportOnline's, except that
        // there is no online_seconds here.
        params.put("type", type)
        params.put("role_id", roleInfo.roleId)
        params.put("role_name", roleInfo.roleName)
        params.put("level", roleInfo.roleLevel)
        params.put("gender", roleInfo.roleGender)
        params.put("server_no", roleInfo.serverNo)
        params.put("server_name", roleInfo.serverName)
        params.put("balance", roleInfo.balance)
        params.put("power", roleInfo.power)
        params.put("vip_level", roleInfo.vipLevel)
        params.put("ext", roleInfo.ext)
        val sign = SdkDrive.invokeSdkRequest(context, params.toString(),false)
        val body = JSONObject(sign)
        VolleyRequest.post(context, ApiEndpoints.getRoleReportPath(), body, callback)
    }

    /**
     * 检查游戏事件
     * 请求事件检查接口
     *
     * @param context 上下文
     * @param callback 回调接口
     */
    fun checkEvent(context: Context, callback: IRequestCallback) {
        // The event check builds no parameters. An empty string goes through invokeSdkRequest, and
        // only the returned JSON forms the body.
        val body = JSONObject(SdkDrive.invokeSdkRequest(context, "",false))
        VolleyRequest.post(context, ApiEndpoints.getEventCheckPath(), body, callback)
    }

    /**
     * 用户登录
     * 通过渠道信息获取用户登录授权
     *
     * @param context 上下文
     * @param loginData 登录数据，包含渠道信息
     * @param callback 回调接口
     */
    fun login(context: Context, loginData: String, callback: IRequestCallback) {
        // loginData is passed to invokeSdkRequest as the raw payload string, whereas most other
        // methods build a JSONObject first.
        val body = JSONObject(SdkDrive.invokeSdkRequest(context, loginData,false))
        VolleyRequest.post(context, ApiEndpoints.getChannelLoginPath(), body, callback)
    }

    /**
     * 上报渠道事件
     * 通用渠道事件上报方法，用于各种用户行为追踪
     *
     * @param context 上下文
     * @param event 事件名称
     * @param eventParams 事件参数，JSON对象
     * @param isGranted 设备权限是否已授予，用于决定是否上报设备信息
     * @param callback 回调接口
     */
    fun reportEvent(
        context: Context, event: String,
        eventParams: JSONObject,
        isGranted: Boolean,
        callback: IRequestCallback
    ) {
        val params = JSONObject()
        params.put("appid", ParamsUtils.getQSAppId(context))
        // When isGranted is false, device is sent as an empty string rather than left out, so the
        // key is present in every event report.
        if (isGranted) {
            params.put("device", DeviceInfoUtils.getImei(context))
        } else {
            params.put("device", "")
        }
        // oaid and who are read from shared state when the call is made, so they reflect whatever
        // MsaDeviceIdsHandler and SdkBackgroundInfo hold at that moment.
        params.put("oaid", MsaDeviceIdsHandler.oaid)
        params.put("who", SdkBackgroundInfo.getInstance().openId)
        params.put("event", event)
        params.put("campaign_id", ParamsUtils.getQSCampaignId(context))
        // sub_channel and account_info are sent as empty strings on every event report.
        params.put("sub_channel", "")
        // eventParams is stored as its serialized string. The server therefore receives nested
        // JSON as a string value, not as an object.
        params.put("event_detail", eventParams.toString())
        params.put("account_info", "")
        val sign = SdkDrive.invokeSdkRequest(context, params.toString(),false)
        val body = JSONObject(sign)
        VolleyRequest.post(context, ApiEndpoints.getChannelReportPath(), body, callback)
    }

    /**
     * 设置额外数据
     *
     * @param extraData 额外数据字符串
     */
    fun setExtraData(extraData: String) {
        this.extraData = extraData
    }

    /**
     * 获取隐私协议信息
     * 请求隐私协议内容
     *
     * @param context 上下文
     * @param callback 回调接口
     */
    fun fetchPrivacyInfo(context: Context, callback: IRequestCallback) {
        val params = JSONObject()
        params.put("campaign_id", ParamsUtils.getQSCampaignId(context))
        params.put("package_version", ParamsUtils.getQSPackageVersion(context))
        // The privacy request is the one method here that skips invokeSdkRequest; it posts the
        // plain params object as the body.
        VolleyRequest.post(context, ApiEndpoints.getPrivacyPath(), params, callback)
    }

    /**
     * 初始化SDK
     * 获取SDK初始化所需的基础配置
     *
     * @param context 上下文
     * @param callback 回调接口，处理初始化结果
     */
    fun initSdk(context: Context, callback: IRequestCallback) {
        // This is the only call here that passes true to invokeSdkRequest; all the other callers
        // pass false.
        val body = JSONObject(SdkDrive.invokeSdkRequest(context, "",true))
        VolleyRequest.post(context, ApiEndpoints.getInitPath(), body, callback)
    }
}
