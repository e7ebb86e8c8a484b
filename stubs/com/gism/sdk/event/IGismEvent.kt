// Stand-in for the UC Gism attribution SDK's event contract.
package com.gism.sdk.event

interface IGismEvent {
    fun checkParams(): Boolean

    fun getAction(): String

    fun getCategory(): String

    fun getType(): Int

    fun getValues(): MutableMap<String, String>
}
