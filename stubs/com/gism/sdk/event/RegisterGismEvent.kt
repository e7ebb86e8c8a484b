// Stand-in for the UC Gism attribution SDK's register event.
package com.gism.sdk.event

class RegisterGismEvent(private val success: Boolean, private val type: String) : IGismEvent {
    override fun checkParams() = type.isNotEmpty()

    override fun getAction() = "register"

    override fun getCategory() = "account"

    override fun getType() = 1

    override fun getValues() = mutableMapOf("success" to success.toString(), "type" to type)
}
