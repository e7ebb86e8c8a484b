/*
 * Checks channel "3" through QSGameSdk, with VivoUnionSDK's static fields acting as both the
 * channel's switches and its record. privacyAgreed, appId and roles show what the SDK passed on.
 * cancelLogin and paid steer sign-in and payment, and each test resets a switch it sets in a
 * finally block. logoutAccount signs the player out from the channel's side.
 */
package cn.elrero.gamesdk.impl

import cn.elrero.gamesdk.base.QSGameSdk
import com.vivo.unionsdk.open.VivoUnionSDK
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Channel "3" (vivo) through QSGameSdk, its SDK stand-in and the server stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ChannelVivoTest {

    @Test
    fun consentAndAppIdReachTheSdkAtInit() {
        ChannelRun.start("3")
        assertEquals(0, ChannelRun.initAnswers.single().first)
        // Consent given during start has reached the channel SDK by the time init answers.
        assertTrue(VivoUnionSDK.privacyAgreed)
        // The app id comes from the config of the app that channel "3" was started with.
        assertEquals("105512345", VivoUnionSDK.appId)
    }

    @Test
    fun loginGetsTheServersOpenIdAndCancelIsRefused() {
        val activity = ChannelRun.start("3")
        assertTrue(ChannelRun.login(activity).isNotEmpty())
        VivoUnionSDK.cancelLogin = true
        try {
            // A cancelled vivo sign-in must answer -1. The call is spaced to keep 1.6 s from the
            // previous login.
            assertEquals(-1, ChannelRun.call(true) { QSGameSdk.instance.login(activity, it) }.first)
        } finally {
            VivoUnionSDK.cancelLogin = false
        }
    }

    @Test
    fun chargeIsCancelledUnlessPaid() {
        val activity = ChannelRun.start("3")
        val charge = ChannelRun.loggedInCharge(activity)
        // paid is false by default, so the first charge is refused with -1.
        assertEquals(-1, ChannelRun.call(true) { QSGameSdk.instance.charge(activity, charge, it) }.first)
        VivoUnionSDK.paid = true
        try {
            assertEquals(0, ChannelRun.call(true) { QSGameSdk.instance.charge(activity, charge, it) }.first)
        } finally {
            VivoUnionSDK.paid = false
        }
    }

    @Test
    fun roleReportsReachTheSdk() {
        val activity = ChannelRun.start("3")
        val openId = ChannelRun.login(activity)
        ChannelRun.call { QSGameSdk.instance.roleCreate(activity, ChannelRun.role(openId), it) }
        ChannelRun.call { QSGameSdk.instance.roleUpgrade(activity, ChannelRun.role(openId).apply { roleLevel = "13" }, it) }
        // vivo keeps the level as the String it was given.
        assertEquals(listOf("12", "13"), VivoUnionSDK.roles.takeLast(2).map { it.roleLevel })
    }

    @Test
    fun logoutAnswersWhenTheSdkSignsOut() {
        val activity = ChannelRun.start("3")
        ChannelRun.login(activity)
        // Here logout only answers once the channel reports the sign-out, so the block triggers it
        // from the channel's side right after the request.
        val answer = ChannelRun.call(true) { cb ->
            QSGameSdk.instance.logout(activity, cb)
            VivoUnionSDK.logoutAccount()
        }
        assertEquals(0, answer.first)
        // The open id is cleared along with the 0 answer.
        assertEquals("", QSGameSdk.instance.currentOpenId)
    }

    @Test
    fun exitViewAnswersExit() {
        val activity = ChannelRun.start("3")
        assertEquals(true, QSGameSdk.instance.hasExitView(activity))
        assertEquals(0, ChannelRun.call { QSGameSdk.instance.openExitView(activity, it) }.first)
    }
}
