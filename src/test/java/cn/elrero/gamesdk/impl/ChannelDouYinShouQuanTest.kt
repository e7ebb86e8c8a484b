/*
 * Checks that channel 10 uses the core's own screens: login starts V3LoginActivity instead of
 * answering at once, and the exit view is the core ExitDialog. Pressing that dialog's cancel
 * button answers -1.
 */
package cn.elrero.gamesdk.impl

import cn.elrero.gamesdk.base.QSGameSdk
import cn.elrero.gamesdk.core.impl.login.v3.V3LoginActivity
import cn.elrero.gamesdk.core.widget.dialog.ExitDialog
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** Channel "10" (Douyin authorization): the core's screens with the Douyin login entry. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ChannelDouYinShouQuanTest {

    @Test
    fun initAndLoginOpenTheCoresLoginScreen() {
        val activity = ChannelRun.start("10")
        assertEquals(0, ChannelRun.initAnswers.single().first)
        // No answer is awaited, because this login only starts an activity. The test reads the
        // started intent instead.
        QSGameSdk.instance.login(activity, ChannelRun.noAnswer)
        val started = ChannelRun.waitFor { shadowOf(activity).nextStartedActivity }
        // The component must name V3LoginActivity; a missing component fails on the !! before the
        // comparison.
        assertEquals(V3LoginActivity::class.java.name, started.component!!.className)
    }

    @Test
    fun exitViewIsTheCores() {
        val activity = ChannelRun.start("10")
        val answer = ChannelRun.call { cb ->
            QSGameSdk.instance.openExitView(activity, cb)
            (ShadowDialog.getLatestDialog() as ExitDialog).btnCancel.performClick()
        }
        assertEquals(-1, answer.first)
    }
}
