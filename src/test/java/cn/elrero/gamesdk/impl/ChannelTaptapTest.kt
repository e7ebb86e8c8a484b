/*
 * Checks channel "9", where only init, sign-in and sign-out go to TapTapSdk and TapTapLogin, and
 * charge and the exit view are the core's own dialogs. Some tests call ChannelSdkTaptap directly,
 * and the rest go through QSGameSdk and ChannelRun. The outcomes are read back from the TapTap
 * classes' static fields, from the latest shown dialog and from the WebView it loads.
 */
package cn.elrero.gamesdk.impl

import android.webkit.WebView
import cn.elrero.gamesdk.base.QSGameSdk
import cn.elrero.gamesdk.base.internal.IImplCallback
import cn.elrero.gamesdk.impl.channel.taptap.ChannelSdkTaptap
import cn.elrero.gamesdk.core.impl.charge.ChargeDialog
import cn.elrero.gamesdk.core.widget.dialog.ExitDialog
import cn.evmevex.support.ResUtils
import com.taptap.sdk.core.TapTapSdk
import com.taptap.sdk.login.TapTapLogin
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import qs.server.SdkServer

/** Channel "9" (TapTap): TapTap sign-in, the rest handed over to the core. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ChannelTaptapTest {

    @Test
    fun initStartsTapTapWithItsConfig() {
        ChannelRun.start("9")
        assertEquals(0, ChannelRun.initAnswers.single().first)
        // The client id reaches TapTapSdk.options from the channel's config during init.
        assertEquals("taptap-client-id", TapTapSdk.options!!.clientId)
    }

    /** A game that logs in from its init answer finds TapTap started. */
    @Test
    fun loginFromTheInitAnswerSignsIn() {
        val activity = ChannelRun.start("9")
        // Clears the options set by the shared start, so the login below only succeeds if this
        // channel's own initialize sets them again.
        TapTapSdk.options = null
        val channel = ChannelSdkTaptap()
        val logins = mutableListOf<Int>()
        channel.initialize(activity, false, object : IImplCallback {
            override fun onResult(code: Int, result: String) = channel.login(activity, object : IImplCallback {
                override fun onResult(code: Int, result: String) {
                    logins.add(code)
                }
            })
        })
        // No looper is run, so the init answer and the nested login both answer inside initialize.
        // This gives exactly one login code, 0.
        assertEquals(listOf(0), logins)
    }

    @Test
    fun loginGetsTheServersOpenIdAndLogoutSignsOut() {
        val activity = ChannelRun.start("9")
        assertTrue(ChannelRun.login(activity).isNotEmpty())
        assertEquals(0, ChannelRun.call(true) { QSGameSdk.instance.logout(activity, it) }.first)
        // After logout, no TapTap account remains signed in.
        assertSame(null, TapTapLogin.getCurrentTapAccount())
        TapTapLogin.cancelLogin = true
        try {
            assertEquals(-1, ChannelRun.call(true) { QSGameSdk.instance.login(activity, it) }.first)
        } finally {
            TapTapLogin.cancelLogin = false
        }
    }

    @Test
    fun chargeOpensTheCoresCashier() {
        val activity = ChannelRun.start("9")
        val charge = ChannelRun.loggedInCharge(activity)
        QSGameSdk.instance.charge(activity, charge, ChannelRun.noAnswer)
        // charge answers later than the test looks, so the test waits for the core's ChargeDialog
        // to be the latest dialog instead of waiting for a callback.
        val cashier = ChannelRun.waitFor { ShadowDialog.getLatestDialog() as? ChargeDialog }
        val web = cashier.findViewById<WebView>(ResUtils.getResId(activity, "qs_core_webview", "id"))
        // The cashier page is loaded with the order id the server created for this charge.
        assertEquals(SdkServer.BASE + "/pay/cashier?order_id=" + SdkServer.lastOrderId(), shadowOf(web).lastLoadedUrl)
    }

    @Test
    fun exitViewIsTheCores() {
        val activity = ChannelRun.start("9")
        assertEquals(true, QSGameSdk.instance.hasExitView(activity))
        val answer = ChannelRun.call { cb ->
            QSGameSdk.instance.openExitView(activity, cb)
            (ShadowDialog.getLatestDialog() as ExitDialog).btnExit.performClick()
        }
        assertEquals(0, answer.first)
    }
}
