// Stand-in for the UC Gism attribution SDK's pay event.
package com.gism.sdk.event

class PayGismEvent(private val success: Boolean, private val amount: Float) : IGismEvent {
    override fun checkParams() = amount >= 0f

    override fun getAction() = "pay"

    override fun getCategory() = "order"

    override fun getType() = 2

    override fun getValues() = mutableMapOf("success" to success.toString(), "amount" to amount.toString())
}
