/*
 * Runs a consented session under channel 1 and checks the channel SDK's call log, including the
 * order of the role events and of resume and pause. It also checks the exact set and content of
 * the server's reports.
 */
package cn.elrero.gamesdk.core.impl.analytics

import com.bytedance.applog.AppLog
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import qs.server.SdkServer

/** QS_ANALYTICS_ID 1: ByteDance AppLog. */
@RunWith(RobolectricTestRunner::class)
@Config(application = JrttAnalyticsTest.App::class)
class JrttAnalyticsTest : AnalyticsChannelRun() {

    @Test
    fun appLogIsToldOfTheSession() {
        playSession(consent = true)
        val calls = AppLog.calls
        assertTrue(calls.toString(), calls.contains("init 100001 qs_game"))
        // Role create, enter and upgrade each reach their own event, in the order the game reported them.
        val roleEvents = listOf("onEventCreateGameRole ", "onEventV3 create_gamerole", "onEventV3 enter_server", "onEventV3 update_level")
        // substringBefore(" {") drops each call's JSON payload so that the names compare. The
        // filter keeps only role events, in log order.
        assertEquals(roleEvents, calls.map { it.substringBefore(" {") }.filter { it in roleEvents })
        assertTrue(calls.any { it.startsWith("onEventV3 create_gamerole") && it.contains("\"rolename\":\"hero\"") })
        assertTrue(calls.indexOf("onResume") < calls.indexOf("onPause"))
        assertTrue(calls.contains("onEventRegister ExampleLogin true"))
        assertTrue(calls.contains("onEventLogin $openId true"))
        // The purchase reaches the SDK with the amount in yuan, 6, and with the order id from
        // playSession.
        assertTrue(calls.contains("onEventPurchase gems gems $orderId 1 jm \uffe5 true 6"))
        // This is a set comparison: exactly these four event names, with repeats allowed.
        assertEquals(setOf("init", "register", "login", "pay"), serverEvents().toSet())
        // The server's pay report: the guest's open id, the order and its amount in yuan.
        val pay = SdkServer.channelReports().single { it.optString("event") == "pay" }
        val detail = JSONObject(pay.getString("event_detail"))
        assertEquals(listOf(openId, orderId, "6"), listOf(pay.getString("who"), detail.getString("orderId"), detail.getString("amountCNY")))
    }

    class App : AnalyticsApp(1)
}
