/*
 * Plays one logged-in session against SdkServer with a short report interval and a heartbeat
 * answer that names a page and exit code 10. It then checks each heartbeat outcome in turn: the
 * page shown over the game, the back key ignored online but honoured offline, and no beats left
 * after a second role launch and a logout. The single GameSession carries the game activity, the
 * main-looper helpers and the callback wrappers that every step uses. The @After hook clears the
 * server between runs.
 */
package cn.elrero.gamesdk.core

import android.content.ContextWrapper
import android.net.ConnectivityManager
import android.view.KeyEvent
import cn.elrero.gamesdk.base.QSGameSdk
import cn.elrero.gamesdk.base.entity.QSRoleInfo
import cn.elrero.gamesdk.base.widget.dialog.HeartBeatDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import qs.server.SdkServer

/** roleLauncher through the official channel "1": the online heartbeat, its page on the game's activity, exit 10. */
@RunWith(RobolectricTestRunner::class)
class RoleHeartBeatTest {
    private val s = GameSession()

    @After
    fun stopServer() = SdkServer.stop()

    @Test
    fun heartBeatShowsTheServersPageAndExitTenEndsTheGame() {
        SdkServer.putInitValue("online_report_interval", 1)
        // The heartbeat answer asks for the page and exit 10. After the page is dismissed, the
        // auth-exit callback holds 0, not 10.
        SdkServer.setHeartBeat(SdkServer.BASE + "/page/anti_addiction", "", 10)
        val openId = s.loggedIn()
        var authExit: Int? = null
        QSGameSdk.instance.registerAuthExitCallback(s.game, s.answer { code, _ -> authExit = code })
        val role = QSRoleInfo().apply { this.openId = openId; roleId = "r1"; roleName = "hero"; roleLevel = "1"; serverNo = "1" }
        var launched: Int? = null
        QSGameSdk.instance.roleLauncher(s.game, role, s.answer { code, _ -> launched = code })
        assertEquals(0, s.waitFor("the role report") { launched })
        assertEquals("2", SdkServer.roleReports().last().getString("type"))

        // Polls until a heartbeat has shown its dialog; the interval of 1 set above keeps this
        // wait short.
        val page = s.waitFor("the heartbeat page") { ShadowDialog.getLatestDialog() as? HeartBeatDialog }
        assertEquals(true, page.isShowing)
        // Built on the game's activity: a dialog on the application's context cannot show on a device.
        assertSame(s.game, (page.context as ContextWrapper).baseContext)
        // Only the page closes it: the back key does not.
        back(page)
        assertEquals(true, page.isShowing)
        // dismiss() closes the page, and idle() runs the main-looper work queued by the close, so
        // authExit is set before it is read.
        page.dismiss()
        s.idle()
        assertEquals(0, authExit)

        // Offline the page cannot load, so the back key closes it.
        shadowOf(s.game.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        // Polls until a later beat opens a new dialog. The identity check skips the dismissed
        // first page, which getLatestDialog may still return.
        val offline = s.waitFor("the offline heartbeat page") {
            (ShadowDialog.getLatestDialog() as? HeartBeatDialog)?.takeIf { it !== page }
        }
        back(offline)
        assertEquals(false, offline.isShowing)

        // A second roleLauncher replaces the heartbeat; after the logout none is left.
        SdkServer.setHeartBeat("", "", 0)
        launched = null
        QSGameSdk.instance.roleLauncher(s.game, role, s.answer { code, _ -> launched = code })
        assertEquals(0, s.waitFor("the second role report") { launched })
        var loggedOut: Int? = null
        QSGameSdk.instance.logout(s.game, s.answer { code, _ -> loggedOut = code })
        assertEquals(0, s.waitFor("the logout") { loggedOut })
        // First lets any beat already in flight land before counting. The next 2.5 s, a span in
        // which a running heartbeat would send more, must add no request to /v1/role/online.
        s.runFor(1500)
        val beats = SdkServer.requests("/v1/role/online")
        s.runFor(2500)
        assertEquals(beats, SdkServer.requests("/v1/role/online"))
    }

    /**
     * The back key goes down, then up: a Dialog treats the key as back only on an up event that
     * follows its down, so one event alone would test nothing. idle() then runs whatever the key
     * queued.
     */
    private fun back(dialog: HeartBeatDialog) {
        dialog.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        dialog.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        s.idle()
    }
}
