// Stand-in for the Kuaishou TurboAgent attribution SDK: keeps what it is told in `calls`.
package com.kwai.monitor.log

import android.app.Activity

/**
 * Nothing is reported here, unlike the real SDK, which sends these events to its server.
 */
object TurboAgent {
    /** Each call as "name args", in order. */
    val calls = mutableListOf<String>()

    fun init(config: TurboConfig) { calls.add("init ${config.appId} ${config.appName} ${config.appChannel}") }

    fun onAppActive() { calls.add("onAppActive") }

    fun onRegister() { calls.add("onRegister") }

    fun onPay(amount: Int) { calls.add("onPay $amount") }

    fun onGameCreateRole(roleName: String) { calls.add("onGameCreateRole $roleName") }

    fun onGameUpgradeRole(level: Int) { calls.add("onGameUpgradeRole $level") }

    fun onPagePause(activity: Activity) { calls.add("onPagePause") }

    fun onPageResume(activity: Activity) { calls.add("onPageResume") }
}
