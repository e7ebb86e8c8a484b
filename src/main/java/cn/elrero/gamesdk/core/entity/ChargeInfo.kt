/*
 * Carries the details of one charge request: the buyer's role and server, the product, the amount
 * and several order options. toJsonString writes each of the 21 fields under its own snake_case
 * key, and toBean reads the same 21 keys back, so the two form a matched pair for passing a charge
 * as text. Keys that are absent or not accepted leave the defaults declared here.
 * CacheOrder.toChargeInfo fills in a subset of these fields from a cached order.
 */
package cn.elrero.gamesdk.core.entity

import cn.evmevex.support.JsonUtils
import org.json.JSONException
import org.json.JSONObject

class ChargeInfo {
    @JvmField
    var openId = ""

    @JvmField
    var roleId = ""

    @JvmField
    var roleName = ""

    /**
     * Role level, gender, balance, power and vip level are held as strings even when their content
     * is numeric, and toJsonString writes them as JSON strings.
     */
    @JvmField
    var roleLevel = ""

    @JvmField
    var roleGender = ""

    @JvmField
    var serverNo = ""

    @JvmField
    var serverName = ""

    @JvmField
    var balance = ""

    @JvmField
    var power = ""

    @JvmField
    var vipLevel = ""

    /**
     * cpOrderId and orderId travel under separate keys, cp_order_id and order_id, and each is
     * written and read on its own.
     */
    @JvmField
    var cpOrderId = ""

    @JvmField
    var productName = ""

    @JvmField
    var productId = ""

    /**
     * amount is an Int and is written as a JSON number. toBean throws JSONException if the amount
     * value cannot be read as an int.
     */
    @JvmField
    var amount: Int = 0

    /**
     * oType starts at 2, target at 1 and realNameNeed at 0; these are the values sent when a
     * caller sets nothing else.
     */
    @JvmField
    var oType = 2

    @JvmField
    var realNameNeed = 0

    @JvmField
    var oContent = ""

    @JvmField
    var orderId = ""

    @JvmField
    var callbackUrl = ""

    /**
     * userRegDate is an Int, unlike the string role fields.
     */
    @JvmField
    var userRegDate: Int = 0

    @JvmField
    var target = 1

    /**
     * Builds a fresh JSONObject on every call. The sixteen string fields go out as JSON strings
     * and the five Int fields as numbers; for example, amount 600 gives "amount":600.
     */
    @Throws(JSONException::class)
    fun toJsonString(): String {
        return JSONObject().apply {
            put("open_id", openId)
            put("role_id", roleId)
            put("role_name", roleName)
            put("role_level", roleLevel)
            put("role_gender", roleGender)
            put("server_no", serverNo)
            put("server_name", serverName)
            put("balance", balance)
            put("power", power)
            put("vip_level", vipLevel)
            put("cp_order_id", cpOrderId)
            put("product_name", productName)
            put("product_id", productId)
            put("amount", amount)
            put("o_type", oType)
            put("real_name_need", realNameNeed)
            put("o_content", oContent)
            put("order_id", orderId)
            put("target", target)
            put("callback_url", callbackUrl)
            put("user_reg_date", userRegDate)
        }.toString()
    }

    /**
     * Prints every field, so the output includes the order and role identifiers.
     */
    override fun toString(): String {
        return "ChargeInfo(openId='$openId', roleId='$roleId', roleName='$roleName', roleLevel='$roleLevel', roleGender='$roleGender', " +
                "serverNo='$serverNo', serverName='$serverName', balance='$balance', power='$power', vipLevel='$vipLevel', " +
                "cpOrderId='$cpOrderId', productName='$productName', productId='$productId', amount=$amount, oType=$oType, " +
                "realNameNeed=$realNameNeed, oContent='$oContent', orderId='$orderId', callbackUrl='$callbackUrl', " +
                "userRegDate=$userRegDate, target=$target)"
    }

    companion object {

        /**
         * 从Json创建数据
         * @param json Json字符串
         * @return 充值信息
         */
        @JvmStatic
        @Throws(JSONException::class)
        fun toBean(json: String): ChargeInfo {
            // Starts from a default instance, so any key that is not read keeps its declared
            // default. Malformed text throws JSONException from the JSONObject constructor.
            val charge = ChargeInfo()
            val jsonObj = JSONObject(json)
            if (JsonUtils.hasJsonKey(jsonObj, "open_id")) {
                charge.openId = jsonObj.getString("open_id")
            }

            if (JsonUtils.hasJsonKey(jsonObj, "role_id")) {
                charge.roleId = jsonObj.getString("role_id")
            }

            if (JsonUtils.hasJsonKey(jsonObj, "role_name")) {
                charge.roleName = jsonObj.getString("role_name")
            }

            if (JsonUtils.hasJsonKey(jsonObj, "role_level")) {
                charge.roleLevel = jsonObj.getString("role_level")
            }

            if (JsonUtils.hasJsonKey(jsonObj, "role_gender")) {
                charge.roleGender = jsonObj.getString("role_gender")
            }

            if (JsonUtils.hasJsonKey(jsonObj, "server_no")) {
                charge.serverNo = jsonObj.getString("server_no")
            }

            if (JsonUtils.hasJsonKey(jsonObj, "server_name")) {
                charge.serverName = jsonObj.getString("server_name")
            }

            if (JsonUtils.hasJsonKey(jsonObj, "balance")) {
                charge.balance = jsonObj.getString("balance")
            }

            if (JsonUtils.hasJsonKey(jsonObj, "power")) {
                charge.power = jsonObj.getString("power")
            }

            if (JsonUtils.hasJsonKey(jsonObj, "vip_level")) {
                charge.vipLevel = jsonObj.getString("vip_level")
            }

            if (JsonUtils.hasJsonKey(jsonObj, "cp_order_id")) {
                charge.cpOrderId = jsonObj.getString("cp_order_id")
            }

            if (JsonUtils.hasJsonKey(jsonObj, "order_id")) {
                charge.orderId = jsonObj.getString("order_id")
            }

            if (JsonUtils.hasJsonKey(jsonObj, "product_name")) {
                charge.productName = jsonObj.getString("product_name")
            }

            if (JsonUtils.hasJsonKey(jsonObj, "product_id")) {
                charge.productId = jsonObj.getString("product_id")
            }

            if (JsonUtils.hasJsonKey(jsonObj, "amount")) {
                charge.amount = jsonObj.getInt("amount")
            }

            if (JsonUtils.hasJsonKey(jsonObj, "o_type")) {
                charge.oType = jsonObj.getInt("o_type")
            }

            if (JsonUtils.hasJsonKey(jsonObj, "real_name_need")) {
                charge.realNameNeed = jsonObj.getInt("real_name_need")
            }

            if (JsonUtils.hasJsonKey(jsonObj, "o_content")) {
                charge.oContent = jsonObj.getString("o_content")
            }

            if (JsonUtils.hasJsonKey(jsonObj, "order_id")) {
                charge.orderId = jsonObj.getString("order_id")
            }

            if (JsonUtils.hasJsonKey(jsonObj, "target")) {
                charge.target = jsonObj.getInt("target")
            }

            if (JsonUtils.hasJsonKey(jsonObj, "callback_url")) {
                charge.callbackUrl = jsonObj.getString("callback_url")
            }

            if (JsonUtils.hasJsonKey(jsonObj, "user_reg_date")) {
                charge.userRegDate = jsonObj.getInt("user_reg_date")
            }

            return charge
        }
    }

}
