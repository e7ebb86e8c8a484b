/*
 * Runs a consented session under channel 3 and compares that channel SDK's whole call log, in
 * order, with the expected list.
 */
package cn.elrero.gamesdk.core.impl.analytics

import com.kwai.monitor.log.TurboAgent
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** QS_ANALYTICS_ID 3: Kuaishou TurboAgent. */
@RunWith(RobolectricTestRunner::class)
@Config(application = KsAnalyticsTest.App::class)
class KsAnalyticsTest : AnalyticsChannelRun() {

    @Test
    fun turboAgentIsToldOfTheSession() {
        playSession(consent = true)
        // The list has no entry for login or for entering the server. The pay call carries 6 (the
        // 600 amount in yuan), and pause follows resume.
        assertEquals(
            listOf(
                "init 300001 qs_game qs", "onAppActive", "onRegister", "onGameCreateRole hero", "onGameUpgradeRole 7",
                "onPageResume", "onPagePause", "onPay 6"
            ),
            TurboAgent.calls
        )
        // The channel reports no login, so the server hears register and pay.
        assertEquals(setOf("init", "register", "pay"), serverEvents().toSet())
    }

    class App : AnalyticsApp(3)
}
