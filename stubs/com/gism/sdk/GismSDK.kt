// Stand-in for the UC Gism attribution SDK: keeps what it is told in `calls`.
package com.gism.sdk

import com.gism.sdk.event.IGismEvent

object GismSDK {
    /** Each call as "name args", in order. */
    val calls = mutableListOf<String>()

    fun debug() { calls.add("debug") }

    fun init(config: GismConfig) { calls.add("init ${config.appId} ${config.appName} ${config.appChannel}") }

    fun onLaunchApp() { calls.add("onLaunchApp") }

    fun onEvent(event: IGismEvent) { calls.add("onEvent ${event.getAction()} ${event.getValues()}") }

    fun onExitApp() { calls.add("onExitApp") }
}
