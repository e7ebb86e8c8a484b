package cn.elrero.gamesdk.core.impl.analytics

import com.bytedance.applog.AppLog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** QS_ANALYTICS_ID 1: ByteDance AppLog. */
@RunWith(RobolectricTestRunner::class)
@Config(application = JrttAnalyticsTest.App::class)
class JrttAnalyticsTest : AnalyticsChannelRun() {

    @Test
    fun appLogIsToldOfTheSession() {
        playSession(consent = true)
        val calls = AppLog.calls
        assertTrue(calls.toString(), calls.contains("init 100001 qs_game"))
        // Role create and upgrade each reach their own event.
        assertTrue(calls.any { it.startsWith("onEventV3 create_gamerole") && it.contains("\"rolename\":\"hero\"") })
        assertTrue(calls.contains("onEventCreateGameRole "))
        assertTrue(calls.any { it.startsWith("onEventV3 enter_server") })
        assertTrue(calls.any { it.startsWith("onEventV3 update_level") })
        assertTrue(calls.indexOf("onResume") < calls.indexOf("onPause"))
        assertTrue(calls.contains("onEventRegister ExampleLogin true"))
        assertTrue(calls.contains("onEventLogin u1 true"))
        assertTrue(calls.contains("onEventPurchase gems gems o1 1 jm \uffe5 true 6"))
        assertEquals(setOf("init", "register", "login", "pay"), serverEvents("init", "register", "login", "pay").toSet())
    }

    class App : AnalyticsApp(1)
}
