package cn.elrero.gamesdk.core

import android.content.ContextWrapper
import cn.elrero.gamesdk.base.QSGameSdk
import cn.elrero.gamesdk.base.entity.QSRoleInfo
import cn.elrero.gamesdk.base.widget.dialog.HeartBeatDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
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
        SdkServer.setHeartBeat(SdkServer.BASE + "/page/anti_addiction", "", 10)
        val openId = s.loggedIn()
        var authExit: Int? = null
        QSGameSdk.instance.registerAuthExitCallback(s.game, s.answer { code, _ -> authExit = code })
        val role = QSRoleInfo().apply { this.openId = openId; roleId = "r1"; roleName = "hero"; roleLevel = "1"; serverNo = "1" }
        var launched: Int? = null
        QSGameSdk.instance.roleLauncher(s.game, role, s.answer { code, _ -> launched = code })
        assertEquals(0, s.waitFor("the role report") { launched })
        assertEquals("2", SdkServer.roleReports().last().getString("type"))

        val page = s.waitFor("the heartbeat page") { ShadowDialog.getLatestDialog() as? HeartBeatDialog }
        assertEquals(true, page.isShowing)
        // Built on the game's activity: a dialog on the application's context cannot show on a device.
        assertSame(s.game, (page.context as ContextWrapper).baseContext)
        page.dismiss()
        s.idle()
        assertEquals(0, authExit)
    }
}
