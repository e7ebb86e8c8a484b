/*
 * Starts channel 6 with the guide page set to be refused and checks that initialize answers
 * exactly one -1.
 */
package cn.elrero.gamesdk.impl

import com.ui.core.realname.SupereraSDKUIRealNameManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Channel "6" (Jodo) when the player refuses the guide page. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ChannelJodoGuideRefusedTest {

    /** Without the guide page, initialize answers -1 once and does not go on. */
    @Test
    fun initializeAnswersOnceWithFailure() {
        // Set before start, because the init run inside start is where the guide page is shown.
        SupereraSDKUIRealNameManager.getInstance().refuse = true
        ChannelRun.start("6")
        assertEquals(listOf(-1), ChannelRun.initAnswers.map { it.first })
    }
}
