/*
 * Checks channel "5" end to end: start selects the channel, then login, charge, role reports,
 * logout and the exit view run through QSGameSdk while switches on GameCenterSDK choose what the
 * channel's sign-in and payment do. Each test restores the switches it changes in a finally block,
 * because ChannelRun keeps one started SDK for the whole JVM.
 */
package cn.elrero.gamesdk.impl

import cn.elrero.gamesdk.base.QSGameSdk
import com.nearme.game.sdk.GameCenterSDK
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Channel "5" (OPPO) through QSGameSdk, its SDK stand-in and the server stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ChannelOppoTest {

    @Test
    fun loginGetsEachPlayersOpenIdAndCancelIsRefused() {
        // ChannelRun.start collects every init answer within a 1 s settle window, so single() also
        // fails if init answered twice.
        val activity = ChannelRun.start("5")
        assertEquals(0, ChannelRun.initAnswers.single().first)
        val first = ChannelRun.login(activity)
        assertTrue(first.isNotEmpty())
        // A different account name makes the next successful login return a different open id.
        GameCenterSDK.account = "another player"
        GameCenterSDK.cancelLogin = true
        try {
            // A cancelled sign-in must reach the game as -1. The call is spaced so that it is not
            // refused for following the previous login too closely.
            assertEquals(-1, ChannelRun.call(true) { QSGameSdk.instance.login(activity, it) }.first)
            GameCenterSDK.cancelLogin = false
            // The login after a cancel still succeeds, and the open id follows the channel
            // account, so it differs from the first.
            assertNotEquals(first, ChannelRun.login(activity))
        } finally {
            // Resets both switches even if an assertion failed, so later tests start from the
            // default account and no cancel.
            GameCenterSDK.cancelLogin = false
            GameCenterSDK.account = "player"
        }
    }

    @Test
    fun chargeIsCancelledUnlessPaid() {
        val activity = ChannelRun.start("5")
        val charge = ChannelRun.loggedInCharge(activity)
        // With paid left false, the channel reports the payment as not made, and the SDK answers
        // -1.
        assertEquals(-1, ChannelRun.call(true) { QSGameSdk.instance.charge(activity, charge, it) }.first)
        GameCenterSDK.paid = true
        try {
            assertEquals(0, ChannelRun.call(true) { QSGameSdk.instance.charge(activity, charge, it) }.first)
        } finally {
            GameCenterSDK.paid = false
        }
    }

    @Test
    fun roleReportsReachTheSdk() {
        val activity = ChannelRun.start("5")
        val openId = ChannelRun.login(activity)
        ChannelRun.call { QSGameSdk.instance.roleCreate(activity, ChannelRun.role(openId), it) }
        ChannelRun.call { QSGameSdk.instance.roleUpgrade(activity, ChannelRun.role(openId).apply { roleLevel = "13" }, it) }
        // The last two entries are the create and the upgrade, in call order. The expected levels
        // are Ints, so this channel passes the level on as a number.
        val reports = GameCenterSDK.getInstance().reports
        assertEquals(listOf(12, 13), reports.takeLast(2).map { it.roleLevel })
    }

    @Test
    fun logoutAndExitAnswer() {
        val activity = ChannelRun.start("5")
        ChannelRun.login(activity)
        // A logout answering 0 also clears currentOpenId.
        assertEquals(0, ChannelRun.call(true) { QSGameSdk.instance.logout(activity, it) }.first)
        assertEquals("", QSGameSdk.instance.currentOpenId)
        // The channel supplies its own exit view, and opening it answers 0 without any click.
        assertEquals(true, QSGameSdk.instance.hasExitView(activity))
        assertEquals(0, ChannelRun.call { QSGameSdk.instance.openExitView(activity, it) }.first)
    }
}
