// Stand-in for the Kuaishou game SDK pay request (KwaiPayInfo).
package com.kwai.sdk.subbus.pay.model

class KwaiPayInfo {
    var roleId = ""
    var roleName = ""
    var roleLevel = ""
    var serverId = ""
    var serverName = ""
    var productId = ""
    var productName = ""
    var productDesc = ""
    var price = 0
    var currencyType = ""
    var notifyUrl = ""
    var userIp = ""
    var extension = ""
    var orderId = ""
    var sign = ""

    override fun toString() = "KwaiPayInfo(orderId=$orderId, productId=$productId, price=$price)"
}
