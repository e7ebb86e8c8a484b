/*
 * Builds an OrderBean from the JSON text of an order response through the companion toBean. It
 * starts from the initial field values and overwrites only the fields whose keys are present. The
 * o_content and callback_url values are Base64-decoded to UTF-8, while the other strings are
 * stored as received. Unlike InitBean.toBean, this parser touches no shared state.
 */
package cn.elrero.gamesdk.base.entity.bean

import android.text.TextUtils
import cn.evmevex.support.JsonUtils
import cn.evmevex.support.encryption.Base64Utils
import kotlin.jvm.JvmField
import kotlin.text.Charsets
import org.json.JSONObject

class OrderBean {
    companion object {
        /**
         * Returns null only for an empty string. Invalid JSON, or a value of the wrong type,
         * throws JSONException instead.
         */
        fun toBean(json: String): OrderBean? {
            if (TextUtils.isEmpty(json)) {
                return null
            }
            val orderBean = OrderBean()
            val o = JSONObject(json)
            if (JsonUtils.hasJsonKey(o, "o_type")) {
                orderBean.oType = o.getInt("o_type")
            }
            if (JsonUtils.hasJsonKey(o, "real_name_need")) {
                orderBean.realNameNeed = o.getInt("real_name_need")
            }
            // For o_content and callback_url an empty value skips decoding and leaves "", so empty
            // and absent read the same; any non-empty value is decoded from Base64 into UTF-8
            // text.
            if (JsonUtils.hasJsonKey(o, "o_content")) {
                val oContent = o.getString("o_content")
                if (!TextUtils.isEmpty(oContent)) {
                    val decode = Base64Utils.decode(oContent)
                    orderBean.oContent = String(decode, Charsets.UTF_8)
                }
            }
            if (JsonUtils.hasJsonKey(o, "order_id")) {
                orderBean.orderId = o.getString("order_id")
            }
            if (JsonUtils.hasJsonKey(o, "target")) {
                orderBean.target = o.getInt("target")
            }
            if (JsonUtils.hasJsonKey(o, "callback_url")) {
                val callbackUrl = o.getString("callback_url")
                if (!TextUtils.isEmpty(callbackUrl)) {
                    val decode = Base64Utils.decode(callbackUrl)
                    orderBean.callbackUrl = String(decode, Charsets.UTF_8)
                }
            }
            // 用户注册日期
            if (JsonUtils.hasJsonKey(o, "user_reg_date")) {
                // Read with getInt, so this value must arrive as a number that fits in an Int.
                orderBean.userRegDate = o.getInt("user_reg_date")
            }
            if (JsonUtils.hasJsonKey(o, "channel_ext_rsp")) {
                orderBean.channelExtRsp = o.getString("channel_ext_rsp")
            }
            return orderBean
        }
    }

    /**
     * Without their keys, oType stays 2 and target stays 1; every other field starts at 0 or "".
     */
    @JvmField
    var oType = 2

    @JvmField
    var oContent = ""

    @JvmField
    var orderId = ""

    @JvmField
    var realNameNeed = 0

    @JvmField
    var callbackUrl = ""

    @JvmField
    var target = 1

    @JvmField
    var userRegDate = 0

    @JvmField
    var channelExtRsp = ""
}
