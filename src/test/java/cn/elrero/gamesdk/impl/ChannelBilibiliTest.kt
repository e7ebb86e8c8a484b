/*
 * Runs channel 7 through QSGameSdk: init reads its config, login starts a heartbeat, and cancelled
 * or unpaid flows answer -1. Role events, logout, forced exit, account switch, resume and stop
 * must all reach the SDK object from GSCPubCommon. Tests steer that shared object through flags
 * such as cancelLogin and paid. Each flag is reset in finally, so a failing assertion does not
 * leave it set for later tests.
 */
package cn.elrero.gamesdk.impl

import cn.elrero.gamesdk.base.QSGameSdk
import com.gsc.pub.GSCPubCommon
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Channel "7" (Bilibili) through QSGameSdk, its SDK stand-in and the server stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ChannelBilibiliTest {
    /**
     * A getter rather than a stored value, so every use reads whatever instance GSCPubCommon
     * returns at that moment, after start has run.
     */
    private val sdk get() = GSCPubCommon.getInstance()

    @Test
    fun initReadsBilibiliConfig() {
        ChannelRun.start("7")
        assertEquals(0, ChannelRun.initAnswers.single().first)
        // The app id reaches the SDK from the channel config read during init.
        assertEquals("2001", sdk.appId)
    }

    @Test
    fun loginStartsTheHeartbeatAndCancelIsRefused() {
        val activity = ChannelRun.start("7")
        assertTrue(ChannelRun.login(activity).isNotEmpty())
        assertTrue(sdk.heartRunning)
        sdk.cancelLogin = true
        try {
            // With cancelLogin set, login must answer -1 instead of an open id.
            assertEquals(-1, ChannelRun.call(true) { QSGameSdk.instance.login(activity, it) }.first)
        } finally {
            sdk.cancelLogin = false
        }
    }

    @Test
    fun chargeIsCancelledUnlessPaid() {
        val activity = ChannelRun.start("7")
        val charge = ChannelRun.loggedInCharge(activity)
        // The same charge info is used twice: unpaid it answers -1, and with paid set it answers
        // 0.
        assertEquals(-1, ChannelRun.call(true) { QSGameSdk.instance.charge(activity, charge, it) }.first)
        sdk.paid = true
        try {
            assertEquals(0, ChannelRun.call(true) { QSGameSdk.instance.charge(activity, charge, it) }.first)
        } finally {
            sdk.paid = false
        }
    }

    @Test
    fun roleCreateAndLaunchReachTheSdk() {
        val activity = ChannelRun.start("7")
        val role = ChannelRun.role(ChannelRun.login(activity))
        ChannelRun.call { QSGameSdk.instance.roleCreate(activity, role, it) }
        ChannelRun.call { QSGameSdk.instance.roleLauncher(activity, role, it) }
        // Only the last two events are compared, and they must be the create event followed by the
        // zone event. The zone event carries server id 3001.
        assertEquals(listOf("create r1 hero", "zone 3001 r1 hero"), sdk.roleEvents.takeLast(2))
    }

    @Test
    fun logoutStopsTheHeartbeatAndExitAnswers() {
        val activity = ChannelRun.start("7")
        ChannelRun.login(activity)
        assertEquals(0, ChannelRun.call(true) { QSGameSdk.instance.logout(activity, it) }.first)
        assertFalse(sdk.heartRunning)
        assertEquals(0, ChannelRun.call { QSGameSdk.instance.openExitView(activity, it) }.first)
    }

    @Test
    fun sdkEndingTheGameReachesTheAuthExitCallback() {
        val activity = ChannelRun.start("7")
        val answer = ChannelRun.call { cb ->
            QSGameSdk.instance.registerAuthExitCallback(activity, cb)
            // forceExit runs after the callback is registered, so the exit has somewhere to land.
            sdk.forceExit()
        }
        assertEquals(0, answer.first)
    }

    @Test
    fun accountSwitchReachesTheFloatLogoutCallback() {
        val activity = ChannelRun.start("7")
        ChannelRun.login(activity)
        val answer = ChannelRun.call { cb ->
            QSGameSdk.instance.registerFloatLogoutCallback(activity, cb)
            sdk.switchAccount()
        }
        assertEquals(0, answer.first)
        assertFalse(sdk.heartRunning)
        // An account switch stops the heartbeat and also clears the current open id to empty.
        assertEquals("", QSGameSdk.instance.currentOpenId)
    }

    @Test
    fun resumeAndStopReportOnlineState() {
        val activity = ChannelRun.start("7")
        QSGameSdk.instance.onResume(activity)
        assertTrue(sdk.online)
        QSGameSdk.instance.onStop(activity)
        assertFalse(sdk.online)
    }
}
