package cn.elrero.gamesdk.core.widget.dialog

import android.widget.ImageView
import android.widget.TextView
import cn.elrero.gamesdk.core.GameSession
import cn.elrero.gamesdk.core.ext.showError
import cn.elrero.gamesdk.core.ext.showInfo
import cn.elrero.gamesdk.core.ext.showSuccess
import cn.elrero.gamesdk.core.ext.showWarning
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import qs.server.SdkServer

/** The web pages the login screens open (forget password, privacy, service) and the tips per skin. */
@RunWith(RobolectricTestRunner::class)
class LoginPagesTest {
    private lateinit var s: GameSession

    @Before
    fun start() {
        s = GameSession()
    }

    @After
    fun stopServer() = SdkServer.stop()

    @Test
    fun loginPagesGoBackThenCloseAndTipsFollowTheSkin() {
        // Back walks the page's history first, then closes.
        val forget = ForgetPwdDialog(s.game, SdkServer.BASE + "/page/forget_password")
        forget.show()
        assertEquals(SdkServer.BASE + "/page/forget_password", s.webOf(forget).lastLoadedUrl)
        s.webOf(forget).setCanGoBack(true)
        s.jsOf(forget).back()
        s.idle()
        assertTrue(forget.isShowing)
        assertEquals(1, s.webOf(forget).goBackInvocations)
        s.jsOf(forget).openw0x0()
        s.idle()
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast())
        s.webOf(forget).setCanGoBack(false)
        s.jsOf(forget).back()
        s.idle()
        assertFalse(forget.isShowing)

        val privacy = PrivacyDialog(s.game, SdkServer.BASE + "/page/privacy")
        privacy.show()
        assertEquals(SdkServer.BASE + "/page/privacy", s.webOf(privacy).lastLoadedUrl)
        s.jsOf(privacy).closeWebView()
        s.idle()
        assertFalse(privacy.isShowing)

        val service = ServiceDialog(s.game, SdkServer.BASE + "/page/customer_service")
        service.show()
        assertEquals(SdkServer.BASE + "/page/customer_service", s.webOf(service).lastLoadedUrl)
        service.findViewById<ImageView>(s.id("qs_core_iv_close")).performClick()
        s.idle()
        assertFalse(service.isShowing)

        // Each login skin's tips: its own layout, the message, OK closes.
        for ((show, prefix) in listOf<Pair<(String) -> Unit, String>>(
            s.game::showInfo to "qs_core", s.game::showSuccess to "qs_v4",
            s.game::showWarning to "qs_v5", s.game::showError to "qs_v6"
        )) {
            show("请先同意协议")
            val tips = ShadowDialog.getLatestDialog()
            assertEquals("请先同意协议", tips.findViewById<TextView>(s.id(prefix + "_tv_content")).text)
            tips.findViewById<TextView>(s.id(prefix + "_tv_confirm")).performClick()
            assertFalse(tips.isShowing)
        }
    }
}
