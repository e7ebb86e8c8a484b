// Stand-in for ByteDance's AppLog game events: keeps what it is told in AppLog.calls.
package com.bytedance.applog.game

import com.bytedance.applog.AppLog

object GameReportHelper {
    fun onEventLogin(method: String, success: Boolean) { AppLog.calls.add("onEventLogin $method $success") }

    fun onEventRegister(method: String, success: Boolean) { AppLog.calls.add("onEventRegister $method $success") }

    fun onEventCreateGameRole(roleId: String) { AppLog.calls.add("onEventCreateGameRole $roleId") }

    fun onEventPurchase(
        type: String, name: String, id: String, num: Int,
        channel: String, currency: String, success: Boolean, amount: Int
    ) {
        AppLog.calls.add("onEventPurchase $type $name $id $num $channel $currency $success $amount")
    }
}
