/*
 * Runs a consented session under channel 4 and compares that channel SDK's whole call log, in
 * order, with the expected list, which has no role or login entry.
 */
package cn.elrero.gamesdk.core.impl.analytics

import com.gism.sdk.GismSDK
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** QS_ANALYTICS_ID 4: UC Gism. */
@RunWith(RobolectricTestRunner::class)
@Config(application = UcAnalyticsTest.App::class)
class UcAnalyticsTest : AnalyticsChannelRun() {

    @Test
    fun gismIsToldOfTheSession() {
        playSession(consent = true)
        // pay carries 6.0, the 600 amount in yuan as a decimal.
        assertEquals(
            listOf(
                "debug", "init 400001 qs_game elrero", "onLaunchApp",
                "onEvent register {success=true, type=elrero}", "onEvent pay {success=true, amount=6.0}"
            ),
            GismSDK.calls
        )
    }

    class App : AnalyticsApp(4)
}
