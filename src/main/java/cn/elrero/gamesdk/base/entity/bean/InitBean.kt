/*
 * Turns the JSON text of an init response into an InitBean through the companion toBean. It starts
 * from a fresh instance whose fields hold their initial values and overwrites only the fields
 * whose keys are present. Several URL values arrive Base64-encoded and are decoded to UTF-8
 * strings before they are stored, while the nested channel and area data are kept as raw
 * JSONObject and JSONArray. Parsing also changes shared state: an access_token value is pushed
 * into the ApiRequester singleton and into SdkDrive. So calling toBean updates request state as
 * well as building the bean.
 */
package cn.elrero.gamesdk.base.entity.bean

import android.text.TextUtils
import cn.elrero.gamesdk.base.impl.SdkDrive
import cn.elrero.gamesdk.base.network.ApiRequester
import cn.evmevex.support.JsonUtils
import cn.evmevex.support.encryption.Base64Utils
import kotlin.jvm.JvmField
import kotlin.text.Charsets
import org.json.JSONArray
import org.json.JSONObject

class InitBean {
    companion object {
        /**
         * Returns null only for an empty string. Malformed JSON, or a present key whose value
         * cannot be read as the requested type, makes the org.json getters throw JSONException out
         * of this method instead of yielding null.
         */
        fun toBean(json: String): InitBean? {
            if (TextUtils.isEmpty(json)) {
                return null
            }
            val initBean = InitBean()
            // The bean is created before any key is read, so an absent key simply leaves the
            // matching field at its initial value.
            val o = JSONObject(json)
            // The token is read three times and written to three places: the bean's private field,
            // ApiRequester's extra data and SdkDrive's client signature. This happens before any
            // later key is read, so if a later getter throws, the shared state is already updated
            // even though no bean is returned.
            if (JsonUtils.hasJsonKey(o, "access_token")) {
                initBean.accessToken = o.getString("access_token")
                ApiRequester.getInstance().setExtraData(o.getString("access_token"))
                SdkDrive.setClientSignature(o.getString("access_token"))
            }
            // Every Int key follows this pattern. For input {"expired": 3600, "skin": 2} the bean
            // gets expired = 3600 and skin = 2, while an absent key such as is_visitor_on keeps
            // its field's initial value, 0 here.
            if (JsonUtils.hasJsonKey(o, "expired")) {
                initBean.expired = o.getInt("expired")
            }
            if (JsonUtils.hasJsonKey(o, "is_sdk_float_on")) {
                initBean.isSdkFloatOn = o.getInt("is_sdk_float_on")
            }
            if (JsonUtils.hasJsonKey(o, "is_user_float_on")) {
                initBean.isUserFloatOn = o.getInt("is_user_float_on")
            }
            if (JsonUtils.hasJsonKey(o, "is_logout_float_on")) {
                initBean.isLogoutFloatOn = o.getInt("is_logout_float_on")
            }
            if (JsonUtils.hasJsonKey(o, "is_reg_login_on")) {
                initBean.isRegLoginOn = o.getInt("is_reg_login_on")
            }
            if (JsonUtils.hasJsonKey(o, "is_visitor_on")) {
                initBean.isVisitorOn = o.getInt("is_visitor_on")
            }
            if (JsonUtils.hasJsonKey(o, "is_visitor_on_phone")) {
                initBean.isVisitorOnPhone = o.getInt("is_visitor_on_phone")
            }
            if (JsonUtils.hasJsonKey(o, "is_auto_login_on")) {
                initBean.isAutoLoginOn = o.getInt("is_auto_login_on")
            }
            if (JsonUtils.hasJsonKey(o, "is_log_on")) {
                initBean.isLogOn = o.getInt("is_log_on")
            }
            if (JsonUtils.hasJsonKey(o, "is_shm")) {
                initBean.isShm = o.getInt("is_shm")
            }
            if (JsonUtils.hasJsonKey(o, "switch_login")) {
                initBean.switchLogin = o.getInt("switch_login")
            }
            if (JsonUtils.hasJsonKey(o, "skin")) {
                initBean.skin = o.getInt("skin")
            }
            if (JsonUtils.hasJsonKey(o, "h5_game_url")) {
                initBean.h5GameUrl = o.getString("h5_game_url")
            }
            if (JsonUtils.hasJsonKey(o, "float_gift")) {
                initBean.floatGift = o.getInt("float_gift")
            }
            if (JsonUtils.hasJsonKey(o, "is_service_float_on")) {
                initBean.isServiceFloatOn = o.getInt("is_service_float_on")
            }
            // Kept as the parsed JSONObject and JSONArray without looking inside, so readers of
            // channelSdkList and codeAreaList must handle null when the key is absent, and
            // whatever structure the server sent.
            if (JsonUtils.hasJsonKey(o, "channel_sdk_list")) {
                initBean.channelSdkList = o.getJSONObject("channel_sdk_list")
            }
            if (JsonUtils.hasJsonKey(o, "code_area_list")) {
                initBean.codeAreaList = o.getJSONArray("code_area_list")
            }
            if (JsonUtils.hasJsonKey(o, "reg_flow_type")) {
                initBean.regFlowType = o.getInt("reg_flow_type")
            }
            if (JsonUtils.hasJsonKey(o, "is_service_float_on")) {
                initBean.isServiceFloatOn = o.getInt("is_service_float_on")
            }
            if (JsonUtils.hasJsonKey(o, "is_service_float_on")) {
                initBean.isServiceFloatOn = o.getInt("is_service_float_on")
            }
            // The value is stored Base64-decoded as UTF-8 text. An empty string skips decoding and
            // leaves the field at "", so afterwards an empty value and a missing one look the
            // same.
            if (JsonUtils.hasJsonKey(o, "user_agreement_url")) {
                val url = o.getString("user_agreement_url")
                if (!TextUtils.isEmpty(url)) {
                    val decode = Base64Utils.decode(url)
                    initBean.userAgreementUrl = String(decode, Charsets.UTF_8)
                }
            }
            // Stored exactly as received with no Base64 step, unlike the decoded URL fields around
            // it; h5_game_url is handled the same way.
            if (JsonUtils.hasJsonKey(o, "add_global_script_url")) {
                initBean.addGlobalScriptUrl = o.getString("add_global_script_url")
            }
            if (JsonUtils.hasJsonKey(o, "online_report_interval")) {
                initBean.onlineReportInterval = o.getInt("online_report_interval")
            }
            if (JsonUtils.hasJsonKey(o, "event_check_interval")) {
                initBean.eventCheckInterval = o.getInt("event_check_interval")
            }
            // Same decode rule as user_agreement_url: non-empty values are Base64-decoded to
            // UTF-8, and empty ones leave "".
            if (JsonUtils.hasJsonKey(o, "show_url_after_init")) {
                val url = o.getString("show_url_after_init")
                if (!TextUtils.isEmpty(url)) {
                    val decode = Base64Utils.decode(url)
                    initBean.showUrlAfterInit = String(decode, Charsets.UTF_8)
                }
            }
            if (JsonUtils.hasJsonKey(o, "forget_password_url")) {
                val url = o.getString("forget_password_url")
                if (!TextUtils.isEmpty(url)) {
                    val decode = Base64Utils.decode(url)
                    initBean.forgetPasswordUrl = String(decode, Charsets.UTF_8)
                }
            }
            if (JsonUtils.hasJsonKey(o, "u_p_init")) {
                initBean.uPInit = o.getInt("u_p_init")
            }
            if (JsonUtils.hasJsonKey(o, "customer_service_url")) {
                val url = o.getString("customer_service_url")
                if (!TextUtils.isEmpty(url)) {
                    val decode = Base64Utils.decode(url)
                    initBean.customerServiceUrl = String(decode, Charsets.UTF_8)
                }
            }
            // sk, hgu and ah_sdk_key are stored exactly as received, with no decoding.
            if (JsonUtils.hasJsonKey(o, "sk")) {
                initBean.sk = o.getString("sk")
            }
            if (JsonUtils.hasJsonKey(o, "float_icon_url")) {
                val url = o.getString("float_icon_url")
                if (!TextUtils.isEmpty(url)) {
                    val decode = Base64Utils.decode(url)
                    initBean.floatIconUrl = String(decode, Charsets.UTF_8)
                }
            }
            if (JsonUtils.hasJsonKey(o, "web_loading_url")) {
                val url = o.getString("web_loading_url")
                if (!TextUtils.isEmpty(url)) {
                    val decode = Base64Utils.decode(url)
                    initBean.webLoadingUrl = String(decode, Charsets.UTF_8)
                }
            }
            if (JsonUtils.hasJsonKey(o, "hgu")) {
                initBean.hgu = o.getString("hgu")
            }
            if (JsonUtils.hasJsonKey(o, "nothing")) {
                initBean.nothing = o.getInt("nothing")
            }
            if (JsonUtils.hasJsonKey(o, "one_key_login")) {
                initBean.oneKeyLogin = o.getInt("one_key_login")
            }
            if (JsonUtils.hasJsonKey(o, "ah_sdk_key")) {
                initBean.ahSdkKey = o.getString("ah_sdk_key")
            }
            if (JsonUtils.hasJsonKey(o, "is_account_reg_on")) {
                initBean.isAccountRegOn = o.getInt("is_account_reg_on")
            }
            if (JsonUtils.hasJsonKey(o, "hide_login_agreement")) {
                initBean.hideLoginAgreement = o.getInt("hide_login_agreement")
            }
            // Keys not checked above are ignored, so extra server fields never cause an error.
            return initBean
        }
    }

    /**
     * toBean only overwrites these initial values. skin and regFlowType start at 1, every other
     * Int field starts at 0, the String fields start at "", and the two JSON fields start at null.
     */
    @JvmField
    var expired = 0
    @JvmField
    var isSdkFloatOn = 0
    @JvmField
    var isUserFloatOn = 0
    @JvmField
    var isLogoutFloatOn = 0
    @JvmField
    var isRegLoginOn = 0
    @JvmField
    var isVisitorOn = 0
    @JvmField
    var isVisitorOnPhone = 0
    @JvmField
    var isAutoLoginOn = 0
    @JvmField
    var isLogOn = 0
    @JvmField
    var isShm = 0
    @JvmField
    var switchLogin = 0
    @JvmField
    var h5GameUrl: String = ""
    @JvmField
    var skin = 1
    @JvmField
    var floatGift = 0
    @JvmField
    var isServiceFloatOn = 0
    @JvmField
    var channelSdkList: JSONObject? = null
    @JvmField
    var codeAreaList: JSONArray? = null
    @JvmField
    var regFlowType = 1
    @JvmField
    var userAgreementUrl: String = ""
    @JvmField
    var addGlobalScriptUrl: String = ""
    @JvmField
    var onlineReportInterval = 0
    @JvmField
    var eventCheckInterval: Int = 0

    @JvmField
    var showUrlAfterInit: String = ""
    @JvmField
    var forgetPasswordUrl: String = ""
    @JvmField
    var uPInit = 0
    @JvmField
    var customerServiceUrl: String = ""

    @JvmField
    var sk: String = ""
    @JvmField
    var floatIconUrl: String = ""

    @JvmField
    var webLoadingUrl: String = ""

    @JvmField
    var hgu: String = ""
    @JvmField
    var nothing = 0

    /**
     * Private with no accessor in this class, so outside it the token shows up only in the
     * toString output.
     */
    private var accessToken: String = ""
    @JvmField
    var oneKeyLogin = 0
    @JvmField
    var ahSdkKey: String = ""
    @JvmField
    var isAccountRegOn = 0
    @JvmField
    var hideLoginAgreement = 0

    /**
     * The string includes accessToken and the decoded URLs, so logging it writes the token out as
     * well.
     */
    override fun toString(): String {
        return "InitBean(expired=$expired, isSdkFloatOn=$isSdkFloatOn, isUserFloatOn=$isUserFloatOn, isLogoutFloatOn=$isLogoutFloatOn, isRegLoginOn=$isRegLoginOn, isVisitorOn=$isVisitorOn, isVisitorOnPhone=$isVisitorOnPhone, isAutoLoginOn=$isAutoLoginOn, isLogOn=$isLogOn, isShm=$isShm, switchLogin=$switchLogin, h5GameUrl='$h5GameUrl', skin=$skin, floatGift=$floatGift, isServiceFloatOn=$isServiceFloatOn, channelSdkList=$channelSdkList, codeAreaList=$codeAreaList, regFlowType=$regFlowType, userAgreementUrl='$userAgreementUrl', addGlobalScriptUrl='$addGlobalScriptUrl', onlineReportInterval=$onlineReportInterval, showUrlAfterInit='$showUrlAfterInit', forgetPasswordUrl='$forgetPasswordUrl', uPInit=$uPInit, customerServiceUrl='$customerServiceUrl', sk='$sk', floatIconUrl='$floatIconUrl', webLoadingUrl='$webLoadingUrl', hgu='$hgu', nothing=$nothing, accessToken='$accessToken', oneKeyLogin=$oneKeyLogin, ahSdkKey='$ahSdkKey', isAccountRegOn=$isAccountRegOn, hideLoginAgreement=$hideLoginAgreement)"
    }
}
