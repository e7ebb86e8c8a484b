// Stand-in for the OPPO game-center SDK request models (PayInfo, ReqUserInfoParam,
// ReportUserGameInfoParam).
package com.nearme.game.sdk.common.model.biz

class ReqUserInfoParam(val token: String, val ssoid: String)

class PayInfo {
    var order = ""
    var attach = ""
    var amount = 0
    var productName = ""
    var productDesc = ""
    var callbackUrl = ""
}

class ReportUserGameInfoParam(
    val roleId: String,
    val roleName: String,
    val roleLevel: Int,
    val realmId: String,
    val realmName: String,
    val chapter: String,
    val ext: Map<String, Number>
)
