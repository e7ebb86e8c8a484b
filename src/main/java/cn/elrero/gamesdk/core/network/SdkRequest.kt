/*
 * Sends the SDK's login, registration, SMS, logout, order and channel-report requests, and caches
 * remote images on the device. Each request method puts its fields into a JSONObject and passes
 * the string form to SdkDrive.invokeSdkRequest. It parses the returned string back into a
 * JSONObject and posts that, through VolleyRequest, to the matching NetworkUrls address, which is
 * read at call time. The outcome is reported to the caller's IRequestCallback. The class is used
 * only through the single, lazily created instance.
 */
package cn.elrero.gamesdk.core.network

import android.content.Context

import cn.elrero.gamesdk.base.entity.SdkBackgroundInfo
import cn.elrero.gamesdk.base.impl.SdkDrive
import cn.elrero.gamesdk.base.internal.IRequestCallback
import cn.elrero.gamesdk.base.msa.MsaDeviceIdsHandler
import cn.elrero.gamesdk.base.network.VolleyRequest
import cn.elrero.gamesdk.base.utils.Logger
import cn.elrero.gamesdk.base.utils.ParamsUtils
import cn.evmevex.support.device.DeviceInfoUtils
import cn.evmevex.support.encryption.Md5Utils

import java.io.File

import org.json.JSONException
import org.json.JSONObject

/**
 * The private constructor means the companion's instance is the only way to get a SdkRequest.
 */
class SdkRequest private constructor() {

    /**
     * 游客登录
     *
     * @param context Context
     * @param callback 请求回调
     */
    fun guestLogin(context: Context, callback: IRequestCallback) {
        // The guest call has no fields of its own, so only what SdkDrive returns for an empty data
        // string makes up the body.
        val bodyResult = SdkDrive.invokeSdkRequest(context, "", false)

        // JSONObject(String) throws JSONException when the returned text is not a JSON object, and
        // in that case nothing is posted and the callback is not called.
        val body = JSONObject(bodyResult)
        VolleyRequest.post(context, NetworkUrls.guestUrl, body, callback)
    }

    /**
     * 账号登录
     *
     * @param context  Context
     * @param userName 账号
     * @param pwd      密码
     * @param callback 请求回调
     */
    fun accountLogin(context: Context, userName: String, pwd: String, callback: IRequestCallback) {
        // The credentials go under the keys uname and upass exactly as given, with no trimming or
        // hashing here.
        val dataJson = JSONObject()
        dataJson.put("uname", userName)
        dataJson.put("upass", pwd)

        val dataJsonStr = dataJson.toString()

        val result = SdkDrive.invokeSdkRequest(context, dataJsonStr, false)

        val body = JSONObject(result)

        VolleyRequest.post(context, NetworkUrls.accountLoginUrl, body, callback)
    }

    /**
     * 账号注册
     *
     * @param context  Context
     * @param userName 账号
     * @param pwd      密码
     * @param callback 请求回调
     */
    fun accountRegister(
        context: Context,
        userName: String,
        pwd: String,
        callback: IRequestCallback
    ) {
        // Same uname/upass layout as accountLogin; only the target address differs.
        val dataJson = JSONObject()
        dataJson.put("uname", userName)
        dataJson.put("upass", pwd)

        val dataJsonStr = dataJson.toString()
        val result = SdkDrive.invokeSdkRequest(context, dataJsonStr, false)

        val body = JSONObject(result)

        VolleyRequest.post(context, NetworkUrls.accountRegisterUrl, body, callback)
    }

    /**
     * 请求短信验证码
     *
     * @param context  Context
     * @param phoneNum 手机号
     * @param type     类型
     * @param callback 请求回调
     */
    fun sendSmsCode(
        context: Context,
        phoneNum: String,
        type: String,
        callback: IRequestCallback
    ) {
        val dataJson = JSONObject()
        dataJson.put("mobile", phoneNum)
        // The area code is fixed at +86, so phoneNum is always sent as a number under that code.
        dataJson.put("code_area", "+86")
        dataJson.put("type", type)

        val dataJsonStr = dataJson.toString()
        val result = SdkDrive.invokeSdkRequest(context, dataJsonStr, false)

        val body = JSONObject(result)
        VolleyRequest.post(context, NetworkUrls.smsSendUrl, body, callback)
    }

    /**
     * 自动登录
     *
     * @param context    Context
     * @param loginToken token
     * @param callback   请求回调
     */
    fun autoLogin(context: Context, loginToken: String, callback: IRequestCallback) {
        val dataJson = JSONObject()
        // The token is sent under login_token, and the server decides whether the session can be
        // resumed.
        dataJson.put("login_token", loginToken)

        val dataJsonStr = dataJson.toString()
        val result = SdkDrive.invokeSdkRequest(context, dataJsonStr, false)

        val body = JSONObject(result)

        VolleyRequest.post(context, NetworkUrls.autoLoginUrl, body, callback)
    }

    /**
     * 手机登录
     *
     * @param context  Context
     * @param phoneNum 手机号
     * @param captcha  验证码
     * @param type     自动注册
     * @param callback 请求回调
     */
    fun phoneLogin(context: Context, phoneNum: String, captcha: String, type: String, callback: IRequestCallback) {
        val dataJson = JSONObject()
        dataJson.put("mobile", phoneNum)
        dataJson.put("code_area", "+86")
        dataJson.put("code", captcha)
        // The type argument is sent unchanged under auto_reg.
        dataJson.put("auto_reg", type)

        val dataJsonStr = dataJson.toString()

        val result = SdkDrive.invokeSdkRequest(context, dataJsonStr, false)
        val body = JSONObject(result)

        VolleyRequest.post(context, NetworkUrls.phoneLoginUrl, body, callback)
    }

    /**
     * 中国移动 一键登录
     *
     * @param context  Context
     * @param data     请求数据
     * @param callback 请求回调
     */
    @Throws(JSONException::class)
    fun cmccLogin(context: Context, data: JSONObject, callback: IRequestCallback) {
        // The caller's JSONObject is passed on as is, with no fields added, so it must already
        // hold whatever the one-click login endpoint expects.
        val dataJsonStr = data.toString()
        val result = SdkDrive.invokeSdkRequest(context, dataJsonStr, false)

        val body = JSONObject(result)
        VolleyRequest.post(context, NetworkUrls.cmccLoginUrl, body, callback)
    }

    /**
     * 请求注销接口
     *
     * @param context  Context
     * @param callback 请求回调
     */
    fun logout(context: Context, callback: IRequestCallback) {
        // Builds its body the same way as guestLogin, with no fields of its own.
        val bodyResult = SdkDrive.invokeSdkRequest(context, "", false)

        val body = JSONObject(bodyResult)
        VolleyRequest.post(context, NetworkUrls.logoutUrl, body, callback)
    }

    /**
     * 请求订单号
     *
     * @param context  Context
     * @param orderId  游戏oid
     * @param callback 请求回调
     */
    fun requestOrderId(context: Context, orderId: String, callback: IRequestCallback) {
        val dataJson = JSONObject()
        // The game's order id goes under oid, and the server's reply arrives through the callback.
        dataJson.put("oid", orderId)

        val dataJsonStr = dataJson.toString()
        val result = SdkDrive.invokeSdkRequest(context, dataJsonStr, false)

        val body = JSONObject(result)
        VolleyRequest.post(context, NetworkUrls.oidUrl, body, callback)
    }

    /**
     * 渠道上报
     *
     * @param context     Context
     * @param event       事件名称
     * @param channelId   子渠道
     * @param eventParams 事件数据
     * @param isGranted   是否可读取设备标识
     * @param callback    请求回调
     */
    fun reportEvent(
        context: Context,
        event: String,
        channelId: String,
        eventParams: JSONObject,
        isGranted: Boolean,
        callback: IRequestCallback
    ) {
        val dataJson = JSONObject()
        dataJson.put("appid", ParamsUtils.getQSAppId(context))
        // The IMEI is only read when isGranted is true. Otherwise device is sent as an empty
        // string, while oaid is still included.
        if (isGranted) {
            val imei = DeviceInfoUtils.getImei(context)
            dataJson.put("device", imei)
        } else {
            dataJson.put("device", "")
        }
        // oaid comes from MsaDeviceIdsHandler and who from the openId held in SdkBackgroundInfo,
        // both read at the moment of the call.
        dataJson.put("oaid", MsaDeviceIdsHandler.oaid)
        dataJson.put("who", SdkBackgroundInfo.getInstance().openId)
        dataJson.put("event", event)
        dataJson.put("campaign_id", ParamsUtils.getQSCampaignId(context))
        dataJson.put("sub_channel", channelId)
        // eventParams is stored as its string form, so the server gets event_detail as a JSON
        // string rather than a nested object.
        dataJson.put("event_detail", eventParams.toString())
        dataJson.put("account_info", "")

        val result = SdkDrive.invokeSdkRequest(context, dataJson.toString(), false)
        val body = JSONObject(result)
        VolleyRequest.post(context, NetworkUrls.channelUrl, body, callback)
    }

    /**
     * 下载图片
     * @param context Context
     * @param url 文件地址
     * @param callback 请求回调  参数 errorcode
     */
    fun cacheImage(
        context: Context,
        url: String,
        callback: (errorcode:Int,msg:String)-> Unit
    ) {
        // 本地文件路径
        val fileDir = File(context.getExternalFilesDir("image")!!.absolutePath)
        // Creates the image directory on first use so the file path below has a parent.
        if (!fileDir.exists()) {
            fileDir.mkdirs()
        }
        // Naming the file by the MD5 of the URL maps the same URL to the same file every time, so
        // a repeated call finds the earlier download.
        val fileName: String = Md5Utils.encodeByMD5(url)
        val filePath = fileDir.absolutePath + File.separator + fileName
        val file = File(filePath)
        // An existing file counts as cached and is not checked for size or content. The callback
        // gets code 0 with no network call.
        if (file.exists()) {
            Logger.d("image has been cached locally: $url")
            callback.invoke(0,"文件已缓存")
        } else {
            // The download is written to filePath, and VolleyRequest reports the result through
            // the same callback.
            VolleyRequest.downloadImageFile(context, url, filePath, callback)
        }
    }

    companion object {
        /**
         * SYNCHRONIZED makes the first access from any thread create the single instance, and
         * every later access returns that same object.
         */
        val instance: SdkRequest by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            SdkRequest()
        }
    }
}
