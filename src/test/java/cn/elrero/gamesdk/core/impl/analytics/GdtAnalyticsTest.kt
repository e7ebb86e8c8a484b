/*
 * Runs a consented session under channel 2 and checks that channel SDK's call log and the server's
 * events.
 */
package cn.elrero.gamesdk.core.impl.analytics

import com.qq.gdt.action.GDTAction
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** QS_ANALYTICS_ID 2: GDT user actions. */
@RunWith(RobolectricTestRunner::class)
@Config(application = GdtAnalyticsTest.App::class)
class GdtAnalyticsTest : AnalyticsChannelRun() {

    @Test
    fun gdtIsToldOfTheSession() {
        playSession(consent = true)
        val calls = GDTAction.calls
        assertTrue(calls.toString(), calls.contains("init 200003 gdt_track_key phoneState=true"))
        assertTrue(calls.contains("logAction START_APP"))
        // Only the prefix is fixed; the outer_action_id value is not checked.
        assertTrue(calls.any { it.startsWith("logAction REGISTER {\"outer_action_id\":") })
        // Login carries the guest's open id from playSession, and the purchase carries the raw
        // 600.
        assertTrue(calls.contains("logAction login {\"userId\":\"$openId\"}"))
        assertTrue(calls.contains("logAction PURCHASE {\"value\":600}"))
        assertTrue(serverEvents().containsAll(listOf("init", "register", "login", "pay")))
    }

    class App : AnalyticsApp(2)
}
