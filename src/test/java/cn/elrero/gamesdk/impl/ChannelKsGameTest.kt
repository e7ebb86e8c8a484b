/*
 * Runs channel 8 through QSGameSdk: init passes the app id and privacy consent to KwaiSdk, and
 * login and cancelled login answer as in the other channels. Charge sends a signed order whose
 * sign the test recomputes. Logout, account switch and activity results must reach KwaiSdk.
 * KwaiSdk keeps its flags in static fields, so tests reset them in finally.
 */
package cn.elrero.gamesdk.impl

import android.content.Intent
import cn.elrero.gamesdk.base.QSGameSdk
import com.kwai.sdk.KwaiSdk
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import qs.server.SdkServer
import java.security.MessageDigest

/** Channel "8" (Kuaishou) through QSGameSdk, its SDK stand-in and the server stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ChannelKsGameTest {

    @Test
    fun initAndConsentReachTheSdk() {
        ChannelRun.start("8")
        assertEquals(0, ChannelRun.initAnswers.single().first)
        assertEquals("ks100001", KwaiSdk.appId)
        // Init must also record the player's privacy consent, not only the app id.
        assertTrue(KwaiSdk.privacyAgreed)
    }

    @Test
    fun loginGetsTheServersOpenIdAndCancelIsRefused() {
        val activity = ChannelRun.start("8")
        assertTrue(ChannelRun.login(activity).isNotEmpty())
        KwaiSdk.cancelLogin = true
        try {
            assertEquals(-1, ChannelRun.call(true) { QSGameSdk.instance.login(activity, it) }.first)
        } finally {
            KwaiSdk.cancelLogin = false
        }
    }

    /** The channel order (channel id) goes with the order request; the server signs with it. */
    @Test
    fun chargeSendsTheChannelOrderAndIsCancelledUnlessPaid() {
        val activity = ChannelRun.start("8")
        val charge = ChannelRun.loggedInCharge(activity)
        assertEquals(-1, ChannelRun.call(true) { QSGameSdk.instance.charge(activity, charge, it) }.first)
        val pay = KwaiSdk.lastPayInfo!!
        // The pay info must carry the order id SdkServer issued for this charge.
        assertEquals(SdkServer.lastOrderId(), pay.orderId)
        // The signed text is the order id, then 600, then the channel JSON, joined with no
        // separators. For an order id X it reads X600{"channel_id":"ks_ks100001"}.
        val signed = pay.orderId + 600 + """{"channel_id":"ks_ks100001"}"""
        // Two lowercase hex digits per byte give the 64-character digest, which must equal
        // pay.sign.
        val sha = MessageDigest.getInstance("SHA-256").digest(signed.toByteArray()).joinToString("") { "%02x".format(it) }
        assertEquals(sha, pay.sign)
        KwaiSdk.paid = true
        try {
            assertEquals(0, ChannelRun.call(true) { QSGameSdk.instance.charge(activity, charge, it) }.first)
        } finally {
            KwaiSdk.paid = false
        }
    }

    @Test
    fun logoutAndAccountSwitchAnswer() {
        val activity = ChannelRun.start("8")
        ChannelRun.login(activity)
        assertEquals(0, ChannelRun.call(true) { QSGameSdk.instance.logout(activity, it) }.first)
        // Logs in again after logout so there is an account to switch away from.
        ChannelRun.login(activity)
        val answer = ChannelRun.call { cb ->
            QSGameSdk.instance.registerFloatLogoutCallback(activity, cb)
            KwaiSdk.switchAccount()
        }
        assertEquals(0, answer.first)
        assertEquals("", QSGameSdk.instance.currentOpenId)
    }

    @Test
    fun activityResultsReachTheSdk() {
        val activity = ChannelRun.start("8")
        QSGameSdk.instance.onActivityResult(activity, 3, 0, null)
        QSGameSdk.instance.onNewIntent(activity, Intent())
        // takeLast(2) skips anything recorded earlier. An activity result is recorded as its
        // request code, then its result code.
        assertEquals(listOf("result 3 0", "newIntent"), KwaiSdk.events.takeLast(2))
    }
}
