/*
 * Runs channel 4 through QSGameSdk: init records the game activity, and login takes its open id
 * from SdkServer. Charge passes on an open id the server derives from the login data and answers
 * according to the paid flag. Logout clears the account on GBCommonSDK.unionService. That service
 * holds the flags tests change, so each flag is reset in finally.
 */
package cn.elrero.gamesdk.impl

import cn.elrero.gamesdk.base.QSGameSdk
import com.bytedance.ttgame.tob.common.host.api.GBCommonSDK
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.security.MessageDigest

/** Channel "4" (Douyin union) through QSGameSdk, its SDK stand-in and the server stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ChannelDouyinTest {

    @Test
    fun initSetsTheGameActivity() {
        val activity = ChannelRun.start("4")
        assertEquals(0, ChannelRun.initAnswers.single().first)
        // The exact activity given to start must be the one the SDK holds.
        assertSame(activity, GBCommonSDK.currentGameActivity)
    }

    @Test
    fun loginGetsTheServersOpenIdAndCancelIsRefused() {
        val activity = ChannelRun.start("4")
        assertTrue(ChannelRun.login(activity).isNotEmpty())
        GBCommonSDK.unionService.cancelLogin = true
        try {
            assertEquals(-1, ChannelRun.call(true) { QSGameSdk.instance.login(activity, it) }.first)
        } finally {
            GBCommonSDK.unionService.cancelLogin = false
        }
    }

    /** The server's channel_login_resp gives the Douyin open id that the payment then carries. */
    @Test
    fun chargeCarriesTheVerifiedOpenIdAndIsCancelledUnlessPaid() {
        val activity = ChannelRun.start("4")
        val charge = ChannelRun.loggedInCharge(activity)
        val service = GBCommonSDK.unionService
        assertEquals(-1, ChannelRun.call(true) { QSGameSdk.instance.charge(activity, charge, it) }.first)
        // The server's id: SHA-256 of "channel:" and the login data, the first 16 hex digits.
        val loginData = JSONObject().put("token", service.account!!.token).toString()
        val hash = MessageDigest.getInstance("SHA-256").digest("channel:$loginData".toByteArray())
        // Each byte is formatted as two lowercase hex digits, so the first 16 digits are the first
        // 8 bytes of the digest. The result must equal the open id sent with the payment.
        assertEquals(hash.joinToString("") { "%02x".format(it) }.take(16), service.lastPayInfo!!.sdkOpenId)
        service.paid = true
        try {
            assertEquals(0, ChannelRun.call(true) { QSGameSdk.instance.charge(activity, charge, it) }.first)
        } finally {
            service.paid = false
        }
    }

    @Test
    fun logoutSignsOutOfTheSdk() {
        val activity = ChannelRun.start("4")
        ChannelRun.login(activity)
        assertEquals(0, ChannelRun.call(true) { QSGameSdk.instance.logout(activity, it) }.first)
        // After logout no account is left on the union service.
        assertSame(null, GBCommonSDK.unionService.account)
        // This channel reports no exit view of its own.
        assertEquals(false, QSGameSdk.instance.hasExitView(activity))
    }
}
