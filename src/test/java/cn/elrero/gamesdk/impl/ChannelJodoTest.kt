/*
 * Runs channel 6 through QSGameSdk. Init agrees to the guide page and starts SupereraSDKCore, and
 * login takes its open id from SdkServer. An account switch from the login manager reaches the
 * float-logout callback. Charge answers according to the payment manager's paid flag, and
 * lifecycle calls are forwarded in order. The getInstance singletons keep state between calls, so
 * the paid flag is reset in finally and the event list is cleared before recording.
 */
package cn.elrero.gamesdk.impl

import android.content.Intent
import cn.elrero.gamesdk.base.QSGameSdk
import com.superera.core.SupereraSDKCore
import com.superera.sdk.purchase.SupereraSDKPaymentManager
import com.ui.core.login.SupereraSDKUILoginManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Channel "6" (Jodo) through QSGameSdk, its SDK stand-in and the server stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ChannelJodoTest {

    /** The welcome step shows the guide page; once it is agreed, init starts the SDK. */
    @Test
    fun guidePageThenInit() {
        ChannelRun.start("6")
        assertEquals(0, ChannelRun.initAnswers.single().first)
        assertTrue(SupereraSDKCore.getInstance().initialized)
    }

    @Test
    fun loginGetsTheServersOpenIdAndSwitchAccountLogsOut() {
        val activity = ChannelRun.start("6")
        assertTrue(ChannelRun.login(activity).isNotEmpty())
        val answer = ChannelRun.call { cb ->
            QSGameSdk.instance.registerFloatLogoutCallback(activity, cb)
            // The callback is registered first so the switch reaches it. Afterward the current
            // open id must be empty.
            SupereraSDKUILoginManager.getInstance().switchAccount()
        }
        assertEquals(0, answer.first)
        assertEquals("", QSGameSdk.instance.currentOpenId)
    }

    @Test
    fun chargeFailsUnlessPaid() {
        val activity = ChannelRun.start("6")
        val charge = ChannelRun.loggedInCharge(activity)
        // The unpaid charge is checked by its message only. With paid set, both code 0 and the
        // success text are required.
        assertEquals("支付失败", ChannelRun.call(true) { QSGameSdk.instance.charge(activity, charge, it) }.second)
        SupereraSDKPaymentManager.getInstance().paid = true
        try {
            assertEquals(0 to "支付成功", ChannelRun.call(true) { QSGameSdk.instance.charge(activity, charge, it) })
        } finally {
            SupereraSDKPaymentManager.getInstance().paid = false
        }
    }

    @Test
    fun logoutAnswers() {
        val activity = ChannelRun.start("6")
        ChannelRun.login(activity)
        assertEquals(0, ChannelRun.call(true) { QSGameSdk.instance.logout(activity, it) }.first)
        assertEquals(false, QSGameSdk.instance.hasExitView(activity))
    }

    @Test
    fun lifecycleReachesTheSdk() {
        val activity = ChannelRun.start("6")
        val events = SupereraSDKCore.getInstance().events
        // Cleared after start so that only the calls below are compared.
        events.clear()
        QSGameSdk.instance.onStart(activity)
        QSGameSdk.instance.onResume(activity)
        // Request code 7 and result -1 must appear as "result 7 -1", so both numbers pass through
        // unchanged.
        QSGameSdk.instance.onActivityResult(activity, 7, -1, null)
        QSGameSdk.instance.onNewIntent(activity, Intent())
        QSGameSdk.instance.onPause(activity)
        QSGameSdk.instance.onStop(activity)
        QSGameSdk.instance.onDestroy(activity)
        // The order of the list matters: each call must reach the SDK in the order it was made.
        assertEquals(listOf("start", "resume", "result 7 -1", "newIntent", "pause", "stop", "destroy"), events)
    }
}
