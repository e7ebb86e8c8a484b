/*
 * Checks that when SdkServer holds two notice URLs, a login opens a LoginNoticeDialog and an
 * AfterLoginNoticeDialog, each loading its own URL. It also checks that the pages' JavaScript
 * bridge calls close the first dialog, answer on the second, and log the player out. A fresh
 * GameSession per test drives the login, finds each dialog's WebView and bridge, and idles the
 * main looper. SdkServer is stopped after every test, so notice settings never carry into the next
 * one.
 */
package cn.elrero.gamesdk.core.widget.dialog

import cn.elrero.gamesdk.base.QSGameSdk
import cn.elrero.gamesdk.core.GameSession
import cn.elrero.gamesdk.core.entity.SdkLoginInfo
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import qs.server.SdkServer

/** The notices shown after login when the server sends their URLs. */
@RunWith(RobolectricTestRunner::class)
class NoticeDialogsTest {
    private lateinit var s: GameSession

    @Before
    fun start() {
        s = GameSession()
    }

    @After
    fun stopServer() = SdkServer.stop()

    @Test
    fun noticesAfterLoginCloseAnswerAndLogOut() {
        // The URLs are set before loggedIn so that the login answer already carries them.
        SdkServer.setLoginNotices(SdkServer.BASE + "/page/notice", SdkServer.BASE + "/page/after_login")
        s.loggedIn()
        var floatLogout: Pair<Int, String>? = null
        // Registered after login. The switch-user call at the end must reach this callback with
        // code 0.
        QSGameSdk.instance.registerFloatLogoutCallback(s.game, s.answer { code, msg -> floatLogout = code to msg })

        val shown = ShadowDialog.getShownDialogs()
        val notice = shown.filterIsInstance<LoginNoticeDialog>().single()
        val after = shown.filterIsInstance<AfterLoginNoticeDialog>().single()
        assertEquals(SdkServer.BASE + "/page/notice", s.webOf(notice).lastLoadedUrl)
        assertEquals(SdkServer.BASE + "/page/after_login", s.webOf(after).lastLoadedUrl)

        s.jsOf(notice).closeWebView()
        s.idle()
        assertFalse(notice.isShowing)

        s.jsOf(after).authNeed()
        s.idle()
        assertEquals("javascript:wk.authNeed()", s.webOf(after).lastEvaluatedJavascript)
        // There is no idle here: waitFor keeps polling until the callback has filled floatLogout.
        s.jsOf(after).JavascriptSwitchUser()
        assertEquals(0 to "账号登出成功", s.waitFor("the logout") { floatLogout })
        assertTrue(SdkLoginInfo.instance.pendingFlag)
        assertEquals("", SdkLoginInfo.instance.openId)
        assertFalse(after.isShowing)
    }
}
