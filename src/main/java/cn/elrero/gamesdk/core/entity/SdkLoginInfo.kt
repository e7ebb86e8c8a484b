/*
 * Keeps the signed-in user's session data in one process-wide object reached through instance.
 * parseJson merges a server login response into that object, Base64-decoding the four URL fields,
 * and clear resets most fields. Because parseJson assigns only the keys it finds, values from an
 * earlier login persist unless clear runs first. toJsonString exposes just openId, gameToken and
 * isReg as JSON.
 */
package cn.elrero.gamesdk.core.entity

import android.text.TextUtils
import cn.evmevex.support.JsonUtils
import cn.evmevex.support.encryption.Base64Utils
import org.json.JSONObject

/**
 *  登录信息
 */
class SdkLoginInfo private constructor() {

    /**
     * 用户openId
     */
    @JvmField
    var openId = ""

    @JvmField
    var userName = ""

    /**
     * userPass holds the upass value exactly as received, and toString prints it.
     */
    @JvmField
    var userPass = ""

    /**
     * 登录成功后服务器返回的token
     */
    @JvmField
    var loginToken = ""

    /**
     * 服务器间传递的token标识
     */
    @JvmField
    var gameToken = ""

    /**
     * 推广h5游戏页面
     */
    @JvmField
    var h5GameUrl = ""

    /**
     * 登录成功后URL
     */
    @JvmField
    var showUrlAfterLogin = ""

    /**
     * 浮标用户中心URL
     */
    @JvmField
    var floatUrlUserCenter = ""

    /**
     * 浮标礼包中心URL
     */
    @JvmField
    var floatUrlGiftCenter = ""

    /**
     * 浮标推荐
     */
    @JvmField
    var floatRedRecommend = 0

    /**
     * hgu is copied as is from the hgu key, and clear resets it to empty.
     */
    @JvmField
    var hgu = ""

    /**
     * 应用是否首次登录
     */
    @JvmField
    var appFirstLogin = 0

    /**
     * 红点推荐
     */
    @JvmField
    var redRecommend = 1

    /**
     * 弹窗URL
     */
    @JvmField
    var showUrlPopup = ""

    /**
     * 是否是新注册用户
     */
    @JvmField
    var isReg = 0

    /**
     * 标志游戏是否第一次登录
     */
    @JvmField
    var firstLogin = true

    /**
     * 0代表已注销
     * 1代表未注销
     */
    @JvmField
    var logout = 1

    /**
     * clear sets virtualRecord to false, but parseJson never reads it from JSON. Neither method
     * touches pendingFlag or firstLogin.
     */
    @JvmField
    var virtualRecord = false

    @JvmField
    var pendingFlag = false

    /**
     * 解析数据
     * @param json json信息
     */
    fun parseJson(json: String) {
        // A null or empty string returns with every field unchanged. Malformed text throws
        // JSONException from the JSONObject constructor.
        if (TextUtils.isEmpty(json)) return
        val jsonObj = JSONObject(json)

        // Each key is assigned only when JsonUtils.hasJsonKey accepts it. So a response carrying
        // only game_token replaces gameToken and leaves openId from the previous login in place.
        if (JsonUtils.hasJsonKey(jsonObj, "openid")) {
            openId = jsonObj.getString("openid")
        }

        if (JsonUtils.hasJsonKey(jsonObj, "uname")) {
            userName = jsonObj.getString("uname")
        }

        if (JsonUtils.hasJsonKey(jsonObj, "upass")) {
            userPass = jsonObj.getString("upass")
        }

        if (JsonUtils.hasJsonKey(jsonObj, "login_token")) {
            loginToken = jsonObj.getString("login_token")
        }

        if (JsonUtils.hasJsonKey(jsonObj, "game_token")) {
            gameToken = jsonObj.getString("game_token")
        }

        if (JsonUtils.hasJsonKey(jsonObj, "h5_game_url")) {
            h5GameUrl = jsonObj.getString("h5_game_url")
        }

        if (JsonUtils.hasJsonKey(jsonObj, "show_url_after_login")) {
            // The four URL values arrive Base64-encoded. An empty value is skipped, which leaves
            // the previously decoded URL in place rather than clearing it.
            val showUrlAfterLoginEncryption = jsonObj.getString("show_url_after_login")
            if (!TextUtils.isEmpty(showUrlAfterLoginEncryption)) {
                // The decoded bytes become a String through the platform default charset, which on
                // Android is UTF-8.
                showUrlAfterLogin = String(Base64Utils.decode(showUrlAfterLoginEncryption))
            }
        }

        if (JsonUtils.hasJsonKey(jsonObj, "float_url_user_center")) {
            val floatUrlUserCenterEncryption = jsonObj.getString("float_url_user_center")
            if (!TextUtils.isEmpty(floatUrlUserCenterEncryption)) {
                floatUrlUserCenter = String(Base64Utils.decode(floatUrlUserCenterEncryption))
            }
        }

        if (JsonUtils.hasJsonKey(jsonObj, "float_url_gift_center")) {
            val floatUrlGiftCenterEncryption = jsonObj.getString("float_url_gift_center")
            if (!TextUtils.isEmpty(floatUrlGiftCenterEncryption)) {
                floatUrlGiftCenter = String(Base64Utils.decode(floatUrlGiftCenterEncryption))
            }
        }

        if (JsonUtils.hasJsonKey(jsonObj, "float_red_recommend")) {
            floatRedRecommend = jsonObj.getInt("float_red_recommend")
        }

        if (JsonUtils.hasJsonKey(jsonObj, "hgu")) {
            hgu = jsonObj.getString("hgu")
        }

        if (JsonUtils.hasJsonKey(jsonObj, "app_first_login")) {
            appFirstLogin = jsonObj.getInt("app_first_login")
        }

        if (JsonUtils.hasJsonKey(jsonObj, "red_recommend")) {
            redRecommend = jsonObj.getInt("red_recommend")
        }

        if (JsonUtils.hasJsonKey(jsonObj, "is_reg")) {
            isReg = jsonObj.getInt("is_reg")
        }

        if (JsonUtils.hasJsonKey(jsonObj, "show_url_popup")) {
            val showUrlPopupEncryption = jsonObj.getString("show_url_popup")
            if (!TextUtils.isEmpty(showUrlPopupEncryption)) {
                showUrlPopup = String(Base64Utils.decode(showUrlPopupEncryption))
            }
        }

    }

    /**
     * 清理数据
     */
    fun clear() {
        // Fields return to their declared defaults, including redRecommend 1 and logout 1.
        // firstLogin and pendingFlag keep their current values.
        openId = ""
        userName = ""
        userPass = ""
        loginToken = ""
        gameToken = ""
        h5GameUrl = ""
        showUrlAfterLogin = ""
        floatUrlUserCenter = ""
        floatUrlGiftCenter = ""
        floatRedRecommend = 0
        hgu = ""
        appFirstLogin = 0
        redRecommend = 1
        showUrlPopup = ""
        isReg = 0
        logout = 1
        virtualRecord = false
    }

    /**
     * json序列化
     * @return json信息
     */
    fun toJsonString(): String {
        // This writes open_id, but parseJson reads openid, so feeding this output to parseJson
        // does not restore openId. game_token and is_reg are the only keys the two methods share.
        return JSONObject().apply {
            put("open_id", openId)
            put("game_token", gameToken)
            put("is_reg", isReg)
        }.toString()
    }

    /**
     * The printed text includes userPass, loginToken and gameToken as currently held.
     */
    override fun toString(): String {
        return "SdkLoginInfo(openId='$openId', userName='$userName', userPass='$userPass', loginToken='$loginToken', gameToken='$gameToken', " +
                "h5GameUrl='$h5GameUrl', showUrlAfterLogin='$showUrlAfterLogin', floatUrlUserCenter='$floatUrlUserCenter', " +
                "floatUrlGiftCenter='$floatUrlGiftCenter', floatRedRecommend=$floatRedRecommend, hgu='$hgu', appFirstLogin=$appFirstLogin, " +
                "redRecommend=$redRecommend, showUrlPopup='$showUrlPopup', isReg=$isReg, firstLogin=$firstLogin, logout=$logout, " +
                "virtualRecord=$virtualRecord)"
    }

    companion object {
        /**
         * SYNCHRONIZED makes concurrent first calls build just one object. With the constructor
         * private, this property is the only way for outside code to obtain an SdkLoginInfo.
         */
        val instance: SdkLoginInfo by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            SdkLoginInfo()
        }
    }

}
