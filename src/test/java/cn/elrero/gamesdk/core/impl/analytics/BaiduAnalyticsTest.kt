/*
 * Runs a consented session under channel 5 and checks that channel SDK's call log and the server's
 * events.
 */
package cn.elrero.gamesdk.core.impl.analytics

import com.baidu.mobads.action.BaiduAction
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** QS_ANALYTICS_ID 5: Baidu user actions. */
@RunWith(RobolectricTestRunner::class)
@Config(application = BaiduAnalyticsTest.App::class)
class BaiduAnalyticsTest : AnalyticsChannelRun() {

    @Test
    fun baiduIsToldOfTheSession() {
        playSession(consent = true)
        val calls = BaiduAction.calls
        // The whole log serves as the failure message, so a miss shows every call that was made.
        assertTrue(calls.toString(), calls.contains("init 500001 bd_sdk_key"))
        assertTrue(calls.contains("setPrivacyStatus 0"))
        assertTrue(calls.contains("logAction REGISTER"))
        assertTrue(calls.contains("logAction LOGIN"))
        // The purchase carries the raw amount, 600, not yuan.
        assertTrue(calls.contains("logAction PURCHASE {\"purchase_money\":600}"))
        assertTrue(serverEvents().containsAll(listOf("init", "register", "login", "pay")))
    }

    class App : AnalyticsApp(5)
}
