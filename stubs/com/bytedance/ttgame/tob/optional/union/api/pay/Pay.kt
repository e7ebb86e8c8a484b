// Stand-in for the Douyin union SDK pay API (PayInfo, IPayCallback, PayResult).
package com.bytedance.ttgame.tob.optional.union.api.pay

class PayInfo {
    var cpOrderId = ""
    var sdkOpenId = ""
    var amountInCent = 0
    var productId = ""
    var productName = ""
    var productDesc = ""
    var callbackUrl = ""
    var extraInfo = ""
}

interface IPayCallback<T> {
    fun onSuccess(result: T?)
    fun onFailed(result: T?)
}

class PayResult(val code: Int, val message: String, val cpOrderId: String) {
    override fun toString() = "PayResult(code=$code, message=$message, cpOrderId=$cpOrderId)"
}
