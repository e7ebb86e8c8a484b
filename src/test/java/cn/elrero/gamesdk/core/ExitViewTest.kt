/*
 * Uses a logged-in GameSession to check the exit dialog's two buttons and then logout. Each
 * openExitView shows a new ExitDialog, taken as the latest dialog; its cancel and exit buttons
 * answer -1 and 0. A logout after the 1.6 s wait answers 0 and empties the open id.
 */
package cn.elrero.gamesdk.core

import android.widget.Button
import cn.elrero.gamesdk.base.QSGameSdk
import cn.elrero.gamesdk.core.entity.SdkLoginInfo
import cn.elrero.gamesdk.core.widget.dialog.ExitDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import qs.server.SdkServer

/** openExitView and logout through the official channel "1". */
@RunWith(RobolectricTestRunner::class)
class ExitViewTest {
    private lateinit var s: GameSession

    @Before
    fun start() {
        s = GameSession()
    }

    @After
    fun stopServer() = SdkServer.stop()

    @Test
    fun exitViewAnswersExitOrContinueAndLogoutClearsTheUser() {
        s.loggedIn()
        val answers = mutableListOf<Int>()
        QSGameSdk.instance.openExitView(s.game, s.answer { code, _ -> answers.add(code) })
        (ShadowDialog.getLatestDialog() as ExitDialog).findViewById<Button>(s.id("qs_core_btn_cancel")).performClick()
        QSGameSdk.instance.openExitView(s.game, s.answer { code, _ -> answers.add(code) })
        (ShadowDialog.getLatestDialog() as ExitDialog).findViewById<Button>(s.id("qs_core_btn_exit")).performClick()
        // Cancel was clicked first and exit second, so the answers come in that order: -1, then 0.
        assertEquals(listOf(-1, 0), answers)

        // Checks the open id is set before logout, so the empty value afterwards is the logout's
        // doing.
        assertTrue(SdkLoginInfo.instance.openId.isNotEmpty())
        Thread.sleep(1600) // logout is refused for 1.5 s after a login
        var logout: Int? = null
        QSGameSdk.instance.logout(s.game, s.answer { code, _ -> logout = code })
        assertEquals(0, s.waitFor("the logout") { logout })
        assertEquals("", SdkLoginInfo.instance.openId)
    }
}
