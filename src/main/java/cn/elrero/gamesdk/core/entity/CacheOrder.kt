/*
 * Holds a payment order cached for later handling, along with the cacheTs, lastNode and count
 * bookkeeping values. toJsonString and fromJson share one set of snake_case keys, so a cached
 * order can be stored as text and rebuilt from it. toChargeInfo turns the cached order into a
 * ChargeInfo by copying only the order and role fields.
 */
package cn.elrero.gamesdk.core.entity

import cn.evmevex.support.JsonUtils
import org.json.JSONException
import org.json.JSONObject

class CacheOrder {

    /**
     * When fromJson finds no matching key, it keeps these defaults: 0 for cacheTs and 1 for
     * lastNode and count.
     */
    @JvmField
    var cacheTs: Long = 0
    @JvmField
    var lastNode = 1
    @JvmField
    var count = 1

    @JvmField
    var orderId = ""
    @JvmField
    var openId = ""
    @JvmField
    var roleId = ""
    @JvmField
    var roleName = ""
    @JvmField
    var serverNo = ""
    @JvmField
    var serverName = ""
    @JvmField
    var productId = ""
    @JvmField
    var productName = ""
    @JvmField
    var amount = 0

    /**
     * Copies nine fields into a new ChargeInfo. cacheTs, lastNode and count are not carried over,
     * and every other ChargeInfo field keeps its own default, such as oType 2 and target 1.
     * orderId goes to ChargeInfo.orderId, not to cpOrderId.
     */
    fun toChargeInfo(): ChargeInfo {
        return ChargeInfo().apply {
            orderId = this@CacheOrder.orderId
            openId = this@CacheOrder.openId
            roleId = this@CacheOrder.roleId
            roleName = this@CacheOrder.roleName
            serverNo = this@CacheOrder.serverNo
            serverName = this@CacheOrder.serverName
            productId = this@CacheOrder.productId
            productName = this@CacheOrder.productName
            amount = this@CacheOrder.amount
        }
    }

    /**
     * The keys openid, product_label and order_name differ from the ChargeInfo keys, so
     * ChargeInfo.toBean would leave openId, productId and productName at their defaults if given
     * this text.
     */
    @Throws(JSONException::class)
    fun toJsonString(): String {
        return JSONObject().apply {
            put("cache_ts", cacheTs)
            put("last_node", lastNode)
            put("count", count)
            put("order_id", orderId)
            put("openid", openId)
            put("role_id", roleId)
            put("role_name", roleName)
            put("server_no", serverNo)
            put("server_name", serverName)
            put("product_label", productId)
            put("order_name", productName)
            put("amount", amount)
        }.toString()
    }

    override fun toString(): String {
        return "CacheOrder(cacheTs=$cacheTs, lastNode=$lastNode, count=$count, orderId='$orderId', openId='$openId', " +
                "roleId='$roleId', roleName='$roleName', serverNo='$serverNo', serverName='$serverName', productId='$productId', " +
                "productName='$productName', amount=$amount)"
    }


    companion object {
        /**
         * 从Json创建数据
         * @param json Json字符串
         * @return 缓存订单
         */
        @Throws(JSONException::class)
        fun fromJson(json: String): CacheOrder {
            // Malformed text throws JSONException from the JSONObject constructor before any field
            // is set.
            val jsonObj = JSONObject(json)
            val order = CacheOrder()

            // Each field is assigned only when JsonUtils.hasJsonKey accepts its key; any other key
            // leaves the default declared above.
            if (JsonUtils.hasJsonKey(jsonObj, "order_id")) {
                order.orderId = jsonObj.getString("order_id")
            }

            if (JsonUtils.hasJsonKey(jsonObj, "cache_ts")) {
                // cache_ts is read as a long. getLong and getInt throw JSONException when the
                // value cannot be turned into a number.
                order.cacheTs = jsonObj.getLong("cache_ts")
            }

            if (JsonUtils.hasJsonKey(jsonObj, "last_node")) {
                order.lastNode = jsonObj.getInt("last_node")
            }

            if (JsonUtils.hasJsonKey(jsonObj, "count")) {
                order.count = jsonObj.getInt("count")
            }

            if (JsonUtils.hasJsonKey(jsonObj, "order_id")) {
                order.orderId = jsonObj.getString("order_id")
            }

            if (JsonUtils.hasJsonKey(jsonObj, "openid")) {
                order.openId = jsonObj.getString("openid")
            }

            if (JsonUtils.hasJsonKey(jsonObj, "role_id")) {
                order.roleId = jsonObj.getString("role_id")
            }

            if (JsonUtils.hasJsonKey(jsonObj, "role_name")) {
                order.roleName = jsonObj.getString("role_name")
            }

            if (JsonUtils.hasJsonKey(jsonObj, "server_no")) {
                order.serverNo = jsonObj.getString("server_no")
            }

            if (JsonUtils.hasJsonKey(jsonObj, "server_name")) {
                order.serverName = jsonObj.getString("server_name")
            }

            if (JsonUtils.hasJsonKey(jsonObj, "product_label")) {
                order.productId = jsonObj.getString("product_label")
            }

            if (JsonUtils.hasJsonKey(jsonObj, "order_name")) {
                order.productName = jsonObj.getString("order_name")
            }

            if (JsonUtils.hasJsonKey(jsonObj, "amount")) {
                order.amount = jsonObj.getInt("amount")
            }

            return order
        }
    }


}
