/*
 * Holds one payment order's role, server, product and callback data, and converts it to and from a
 * flat JSON object with snake_case keys. toJsonString writes every field except orderBean, and
 * toBean fills a fresh instance from such a string. A round trip therefore keeps all fields except
 * orderBean, which stays null. When a key is absent, string fields default to empty and amount
 * defaults to 0.
 */
package cn.elrero.gamesdk.base.entity

import cn.elrero.gamesdk.base.entity.bean.OrderBean
import cn.evmevex.support.JsonUtils
import org.json.JSONObject

/**
 * 支付订单信息
 */
class QSChargeInfo {
    var openId = ""            // 用户Id
    var roleId = ""            // 角色Id
    var roleName = ""          // 角色名
    var roleLevel = ""         // 角色等级
    var roleGender = ""        // 角色性别
    var serverNo = ""          // 区服编号
    var serverName = ""        // 区服名
    var balance = ""           // 余额
    var power = ""             // 战斗力
    var vipLevel = ""          // VIP等级
    var cpOrderId = ""         // CP订单Id
    var productName: String = ""  // 商品名称
    var productId = ""               // 商品Id
    var amount = 0
    var cpCallbackInfo: String = ""  // 回传给cp的参数
    /**
     * A nested object copied as-is into the JSON; null leaves the key out.
     */
    var channelReqExt: JSONObject? = null // 渠道特殊字段
    /**
     * Neither written by toJsonString nor read by toBean; only toString shows it.
     */
    var orderBean: OrderBean? = null   // 订单信息

    fun toJsonString(): String {
        val obj = JSONObject()
        obj.put("open_id", openId)
        obj.put("role_id", roleId)
        obj.put("role_name", roleName)
        obj.put("role_level", roleLevel)
        obj.put("role_gender", roleGender)
        obj.put("server_no", serverNo)
        obj.put("server_name", serverName)
        obj.put("balance", balance)
        obj.put("power", power)
        obj.put("vip_level", vipLevel)
        obj.put("cp_order_id", cpOrderId)
        obj.put("product_name", productName)
        obj.put("product_id", productId)
        obj.put("amount", amount)
        obj.put("cp_callback_info", cpCallbackInfo)
        // On Android's JSONObject, putting null removes the key, so a null channelReqExt yields no
        // channel_req_ext entry rather than a JSON null.
        obj.put("channel_req_ext", channelReqExt)
        return obj.toString()
    }

    override fun toString(): String {
        return "QSChargeInfo(openId='$openId', roleId='$roleId', roleName='$roleName', roleLevel='$roleLevel', roleGender='$roleGender', serverNo='$serverNo', serverName='$serverName', balance='$balance', power='$power', vipLevel='$vipLevel', cpOrderId='$cpOrderId', productName='$productName', productId='$productId', amount=$amount, cpCallbackInfo='$cpCallbackInfo', channelReqExt=$channelReqExt, orderBean=$orderBean)"
    }

    companion object {
        @JvmStatic
        fun toBean(json: String): QSChargeInfo {
            val bean = QSChargeInfo()
            // Throws JSONException if the text is not a JSON object, so no partially built bean is
            // returned.
            val obj = JSONObject(json)
            // Each field is read only when JsonUtils.hasJsonKey reports the key; otherwise the
            // field keeps its default from the constructor.
            if (JsonUtils.hasJsonKey(obj, "open_id")) {
                // getString coerces non-string values: for example {"role_id":42} gives roleId
                // "42".
                bean.openId = obj.getString("open_id")
            }
            if (JsonUtils.hasJsonKey(obj, "role_id")) {
                bean.roleId = obj.getString("role_id")
            }
            if (JsonUtils.hasJsonKey(obj, "role_name")) {
                bean.roleName = obj.getString("role_name")
            }
            if (JsonUtils.hasJsonKey(obj, "role_level")) {
                bean.roleLevel = obj.getString("role_level")
            }
            if (JsonUtils.hasJsonKey(obj, "role_gender")) {
                bean.roleGender = obj.getString("role_gender")
            }
            if (JsonUtils.hasJsonKey(obj, "server_no")) {
                bean.serverNo = obj.getString("server_no")
            }
            if (JsonUtils.hasJsonKey(obj, "server_name")) {
                bean.serverName = obj.getString("server_name")
            }
            if (JsonUtils.hasJsonKey(obj, "balance")) {
                bean.balance = obj.getString("balance")
            }
            if (JsonUtils.hasJsonKey(obj, "power")) {
                bean.power = obj.getString("power")
            }
            if (JsonUtils.hasJsonKey(obj, "vip_level")) {
                bean.vipLevel = obj.getString("vip_level")
            }
            if (JsonUtils.hasJsonKey(obj, "cp_order_id")) {
                bean.cpOrderId = obj.getString("cp_order_id")
            }
            if (JsonUtils.hasJsonKey(obj, "product_name")) {
                bean.productName = obj.getString("product_name")
            }
            if (JsonUtils.hasJsonKey(obj, "product_id")) {
                bean.productId = obj.getString("product_id")
            }
            if (JsonUtils.hasJsonKey(obj, "amount")) {
                // getInt accepts numbers or numeric strings: "600" gives 600 and 12.7 gives 12,
                // while "abc" throws JSONException.
                bean.amount = obj.getInt("amount")
            }
            if (JsonUtils.hasJsonKey(obj, "cp_callback_info")) {
                bean.cpCallbackInfo = obj.getString("cp_callback_info")
            }
            if (JsonUtils.hasJsonKey(obj, "channel_req_ext")) {
                // Throws JSONException when channel_req_ext holds a non-object value, such as a
                // string.
                bean.channelReqExt = obj.getJSONObject("channel_req_ext")
            }
            return bean
        }
    }
}
