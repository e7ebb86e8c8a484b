/*
 * Tests channel 2, where sign-in and the cashier are pages started for a result. The test polls
 * for the started page and passes a result back through QSGameSdk.onActivityResult, as the game
 * activity would. start sets an available update before ChannelRun.start, then every test runs on
 * the activity it returns. Static flags on JosApps and Iap steer the HMS classes, and each test
 * clears the flags it sets in finally. Iap.owned shows which purchases are still unconsumed after
 * a charge.
 */
package cn.elrero.gamesdk.impl

import android.app.Activity
import android.content.Intent
import cn.elrero.gamesdk.base.ICallback
import cn.elrero.gamesdk.base.QSGameSdk
import cn.elrero.gamesdk.base.entity.QSChargeInfo
import cn.elrero.gamesdk.base.internal.IImplCallback
import cn.elrero.gamesdk.impl.channel.huawei.ChannelSdkHuawei
import com.huawei.hms.common.ApiException
import com.huawei.hms.iap.Iap
import com.huawei.hms.jos.AppUpdateClient
import com.huawei.hms.jos.JosApps
import com.huawei.hms.jos.games.Games
import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import qs.server.SdkServer

/**
 * Channel "2" (Huawei) through QSGameSdk, the HMS stand-ins and the server stand-in. Sign-in and
 * the cashier are pages started for a result, which the game activity hands back to the SDK.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ChannelHuaweiTest {
    /**
     * Set again by start before every test; closePage and charge read it.
     */
    private lateinit var activity: Activity

    @Before
    fun start() {
        // Set before start, because the init run inside start is where the update is looked up and
        // shown.
        JosApps.availableUpdate = ApkUpgradeInfo("com.dorvelin.qs.cn", "2.0")
        activity = ChannelRun.start("2")
    }

    /**
     * The page the SDK started (at once, or after a server answer) closes with [data], its own
     * Intent by default, and the game activity forwards the result.
     */
    private fun closePage(data: Intent?) {
        // waitFor polls, so a page started only after a server answer is still found.
        val started = ChannelRun.waitFor { shadowOf(activity).nextStartedActivityForResult }
        // In these tests a non-null empty Intent acts as backing out, while the page's own Intent
        // counts as completing the sign-in or purchase.
        QSGameSdk.instance.onActivityResult(activity, started.requestCode, Activity.RESULT_OK, data ?: started.intent)
    }

    private fun charge(charge: QSChargeInfo, cb: ICallback) {
        QSGameSdk.instance.charge(activity, charge, cb)
        // Closing straight after charge returns works because closePage waits for the cashier page
        // to be started.
        closePage(null)
    }

    @Test
    fun initShowsTheBuoyAndTheUpdate() {
        assertEquals(0, ChannelRun.initAnswers.single().first)
        assertTrue(Games.floatWindowShown)
        assertEquals("2.0", AppUpdateClient.shownUpdate!!.version_)
    }

    /** An init that fails with a network error is answered with -1. */
    @Test
    fun failedInitIsAnswered() {
        // Init fails with this exception. It is cleared in finally so other tests initialize
        // normally.
        JosApps.initFailure = ApiException(7002, "network error")
        try {
            val answer = ChannelRun.call { cb ->
                ChannelSdkHuawei().initialize(activity, false, object : IImplCallback {
                    override fun onResult(code: Int, result: String) = cb.onResult(code, result)
                })
            }
            assertEquals(-1, answer.first)
        } finally {
            JosApps.initFailure = null
        }
    }

    @Test
    fun signInGetsTheServersOpenIdAndBackingOutIsRefused() {
        // Login hands back the sign-in page with its own Intent, which counts as signed in.
        assertTrue(ChannelRun.login(activity) { closePage(null) }.isNotEmpty())
        // An empty Intent as the result data makes sign-in fail, so login answers -1.
        val back = ChannelRun.call(true) { cb -> QSGameSdk.instance.login(activity, cb); closePage(Intent()) }
        assertEquals(-1, back.first)
    }

    @Test
    fun chargeIsCancelledUnlessPaidAndAPaidPurchaseIsConsumed() {
        val charge = ChannelRun.loggedInCharge(activity) { closePage(null) }
        assertEquals(-1, ChannelRun.call(true) { charge(charge, it) }.first)
        Iap.failed = true
        try {
            // A failed purchase answers -1 with the failure text, and the latest dialog must no
            // longer be showing.
            assertEquals(-1 to "支付失败", ChannelRun.call(true) { charge(charge, it) })
            assertFalse(ShadowDialog.getLatestDialog().isShowing)
        } finally {
            Iap.failed = false
        }
        Iap.paid = true
        try {
            assertEquals(0, ChannelRun.call(true) { charge(charge, it) }.first)
        } finally {
            Iap.paid = false
        }
        // Nothing is left in Iap.owned after the paid charge, so that purchase was consumed.
        assertTrue(Iap.owned.isEmpty())
    }

    /**
     * Purchases paid but not delivered last time are reported and consumed before the next one,
     * which then opens one cashier.
     */
    @Test
    fun leftoverPurchaseIsDeliveredFirst() {
        val charge = ChannelRun.loggedInCharge(activity) { closePage(null) }
        assertEquals(-1, ChannelRun.call(true) { charge(charge, it) }.first)
        // developerPayload carries SdkServer's last order id, so the leftover refers to the order
        // the first charge created.
        val leftover = JSONObject().put("productId", "gem60").put("developerPayload", SdkServer.lastOrderId())
            .put("purchaseToken", "left-1")
        Iap.owned.add(leftover.toString())
        // put changes the same JSONObject, so the second entry differs only in purchaseToken: two
        // leftovers for one order.
        Iap.owned.add(leftover.put("purchaseToken", "left-2").toString())
        assertEquals(-1, ChannelRun.call(true) { charge(charge, it) }.first)
        // takeIf turns false into null, so waitFor keeps polling until both leftovers are
        // consumed.
        ChannelRun.waitFor { Iap.owned.isEmpty().takeIf { it } }
        // charge already closed one cashier, so no further page started for a result means only
        // one cashier was opened.
        assertNull(shadowOf(activity).nextStartedActivityForResult)
    }

    @Test
    fun logoutSignsOutAndPauseHidesTheBuoy() {
        assertEquals(0, ChannelRun.call(true) { QSGameSdk.instance.logout(activity, it) }.first)
        assertEquals(false, QSGameSdk.instance.hasExitView(activity))
        // Pause hides the floating window and resume shows it again.
        QSGameSdk.instance.onPause(activity)
        assertFalse(Games.floatWindowShown)
        QSGameSdk.instance.onResume(activity)
        assertTrue(Games.floatWindowShown)
    }
}
