// Stand-in for the UC Gism attribution SDK's event builders.
package com.gism.sdk

import com.gism.sdk.event.PayGismEvent
import com.gism.sdk.event.RegisterGismEvent

object GismEventBuilder {
    fun onRegisterEvent() = RegisterBuilder()

    fun onPayEvent() = PayBuilder()

    class RegisterBuilder internal constructor() {
        private var success = false
        private var type = ""

        fun isRegisterSuccess(success: Boolean) = apply { this.success = success }

        fun registerType(type: String) = apply { this.type = type }

        fun build() = RegisterGismEvent(success, type)
    }

    class PayBuilder internal constructor() {
        private var success = false
        private var amount = 0f

        fun isPaySuccess(success: Boolean) = apply { this.success = success }

        fun payAmount(amount: Float) = apply { this.amount = amount }

        fun build() = PayGismEvent(success, amount)
    }
}
