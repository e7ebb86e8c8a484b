/*
 * Runs the session with the agreement refused under channel 1. It checks that neither that
 * channel's SDK call log nor the server's analytics events grew.
 */
package cn.elrero.gamesdk.core.impl.analytics

import com.bytedance.applog.AppLog
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Without consent the gated channels stay silent: nothing reaches the SDK or the server. */
@RunWith(RobolectricTestRunner::class)
@Config(application = AnalyticsConsentTest.App::class)
class AnalyticsConsentTest : AnalyticsChannelRun() {

    @Test
    fun refusedAgreementReportsNothing() {
        playSession(consent = false)
        // The log is empty, so even the channel's init is never called without consent.
        assertEquals(emptyList<String>(), AppLog.calls)
        // The server hears the agreement's own answer, but no analytics event.
        assertEquals(emptyList<String>(), serverEvents().filter { it in setOf("init", "register", "login", "pay") })
    }

    class App : AnalyticsApp(1)
}
