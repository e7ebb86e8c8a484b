/*
 * Drives the shell's MainActivity as the page's game would, calling FumoBridge methods directly
 * and reading their answers from a CompletionHandler. Login opens the SDK's login screen, which
 * the test builds from the started intent and clicks through as a guest. Role reports are checked
 * at the server. The charge's cashier is closed so that the order fails, and logout is seen when
 * the WebView is called with onLogout. The steps share one logged-in session and must run in this
 * order.
 */
package com.cynevo.fumoBridge

import android.os.Looper
import android.view.View
import cn.elrero.gamesdk.base.QSGameSdk
import cn.elrero.gamesdk.impl.ChannelRun
import cn.evmevex.support.ResUtils
import com.dorvelin.qs.cn.MainActivity
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import qs.server.SdkServer
import wendu.dsbridge.CompletionHandler
import wendu.dsbridge.DWebView
import java.time.Duration

/**
 * The page's game calls through the SDK (channel "1", the core, the server stand-in): login as a
 * guest, role reports, an order closed at the cashier, logout reaching the page. One flow: each
 * call needs the ones before it, and the app starts once per process.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FumoBridgeGameTest {

    /**
     * Answers from the bridge, in arrival order. The test removes each answer after checking it.
     */
    private val answers = mutableListOf<String>()
    private val handler = object : CompletionHandler<String> {
        override fun complete(retValue: String) { answers.add(retValue) }
        override fun complete() {}
        override fun setProgressData(value: String) {}
    }

    @Before
    fun startServer() {
        SdkServer.start()
        ChannelRun.bindFloatingService()
    }

    @After
    fun stopServer() = SdkServer.stop()

    @Test
    fun gameCallsGoThroughTheSdk() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val webView = main.findViewById<DWebView>(ResUtils.getResId(main, "webView", "id"))
        // FumoBridge is registered under the empty namespace.
        val bridge = webView.javascriptObjects[""] as FumoBridge
        // Tells the shell the first page has finished, which leads it on to the game page the next
        // wait looks for.
        shadowOf(webView).webViewClient.onPageFinished(webView, shadowOf(webView).lastLoadedUrl)
        waitUntil { shadowOf(webView).lastLoadedUrl == SdkServer.BASE + "/page/h5_game" }

        bridge.loginGame(JSONObject(), handler)
        // Login starts an activity instead of answering, so the screen is built from that intent
        // and set up so that its views can be clicked.
        val screen = shadowOf(main).nextStartedActivity
        val login = Robolectric.buildActivity(Class.forName(screen.component!!.className) as Class<android.app.Activity>, screen).setup().get()
        // Both views are clicked in this order. If the order is swapped, the guest login may not
        // answer.
        for (name in listOf("qs_v3_iv_check", "qs_v3_ll_guest")) {
            login.findViewById<View>(ResUtils.getResId(main, name, "id")).performClick()
        }
        waitUntil { answers.isNotEmpty() }
        // The answer is JSON with code and openid, and the openid must equal the SDK's current
        // one.
        val loggedIn = JSONObject(answers.removeAt(0))
        assertEquals(0, loggedIn.getInt("code"))
        assertEquals(QSGameSdk.instance.currentOpenId, loggedIn.getString("openid"))

        // The same map is sent as a create and as a launch. The server records one report for
        // each, typed "1" and "2".
        val role = JSONObject().put("openId", loggedIn.getString("openid")).put("server_no", "1").put("server_name", "s1")
            .put("role_id", "r1").put("role_name", "ann").put("level", "3").put("gender", "0").put("balance", "0")
            .put("power", "10").put("vip_level", "0").put("roleCTime", "1").put("roleLevelMTime", "1").put("ext", "")
        bridge.roleCreate(role)
        bridge.roleLauncher(role)
        waitUntil { SdkServer.roleReports().size == 2 }
        assertEquals(setOf("1", "2"), SdkServer.roleReports().map { it.optString("type") }.toSet())
        // The logout below keeps 1.5 s from the login; meanwhile the reports' answers come in and
        // let the charge through to the cashier.
        Thread.sleep(1600)
        shadowOf(Looper.getMainLooper()).idle()

        bridge.createOrder(JSONObject().put("openid", loggedIn.getString("openid")).put("server_no", "1")
            .put("server_name", "s1").put("role_id", "r1").put("role_name", "ann").put("level", "3").put("gender", "0")
            .put("balance", "0").put("power", "10").put("vip_level", "0").put("cp_order_id", "cp-1")
            .put("order_name", "gems").put("amount", 600).put("product_label", "p1").put("ext", ""), handler)
        // The charge's answer reaches the page as it is (a cashier opened here would wait for the user).
        waitUntil {
            ShadowDialog.getLatestDialog()?.takeIf { it.javaClass.simpleName == "ChargeDialog" && it.isShowing }
                ?.findViewById<View>(ResUtils.getResId(main, "qs_core_iv_close", "id"))?.performClick()
            answers.isNotEmpty()
        }
        // Exactly one answer came in, which shows closing the cashier answered the order once.
        val charged = JSONObject(answers.single())
        assertEquals(-1, charged.getInt("code"))
        // The failure message reaches the page unchanged from the SDK.
        assertEquals("支付失败", charged.getString("message"))

        bridge.logout(JSONObject())
        // Logout answers nothing through the handler. It reaches the page as an onLogout handler
        // call with no arguments.
        waitUntil { webView.handlerCalls.contains(listOf("onLogout")) }
        assertEquals("", QSGameSdk.instance.currentOpenId)
    }

    /**
     * Idles 50 ms before the first check, so answers already posted count. After that it keeps
     * idling in 50 ms steps and fails the assertion once 20 s have passed.
     */
    private fun waitUntil(done: () -> Boolean) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        val end = System.currentTimeMillis() + 20_000
        while (!done()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
    }
}
