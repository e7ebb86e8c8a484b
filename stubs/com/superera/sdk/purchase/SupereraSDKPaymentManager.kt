// Stand-in for the Jodo (superera) SDK payment (SupereraSDKPaymentManager, SupereraSDKPaymentInfo,
// SupereraSDKPaymentCallback): a payment is "processing" once paid, which only a test sets;
// otherwise it fails as cancelled.
package com.superera.sdk.purchase

import android.app.Activity
import com.superera.core.info.SupereraSDKError

class SupereraSDKPaymentInfo(
    val itemId: String,
    val orderId: String,
    val price: Int,
    val currency: String,
    val roleName: String,
    val roleId: String,
    val serverId: String,
    val serverName: String,
    val extra: String,
    val quantity: Int
) {
    override fun toString() = "SupereraSDKPaymentInfo(itemId=$itemId, orderId=$orderId, price=$price $currency)"
}

interface SupereraSDKPaymentCallback {
    fun paymentProcessing(info: SupereraSDKPaymentInfo?)
    fun paymentFailed(info: SupereraSDKPaymentInfo?, error: SupereraSDKError?)
}

class SupereraSDKPaymentManager private constructor() {
    /** Set by a test: payments are paid. */
    var paid = false

    fun startPayment(activity: Activity, info: SupereraSDKPaymentInfo, callback: SupereraSDKPaymentCallback) {
        if (paid) callback.paymentProcessing(info) else callback.paymentFailed(info, SupereraSDKError(-2, "payment cancelled"))
    }

    companion object {
        private val manager = SupereraSDKPaymentManager()

        @JvmStatic
        fun getInstance() = manager
    }
}
