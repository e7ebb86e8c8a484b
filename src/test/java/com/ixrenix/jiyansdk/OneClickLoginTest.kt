package com.ixrenix.jiyansdk

import android.app.Activity
import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.telephony.TelephonyManager
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import cn.elrero.gamesdk.core.impl.login.LoginConfig
import cn.elrero.gamesdk.core.impl.login.LoginManager
import cn.elrero.gamesdk.core.impl.login.LoginViewModel
import cn.elrero.gamesdk.core.impl.login.OneKeyLogin
import cn.elrero.gamesdk.core.network.NetworkUrls
import com.ixrenix.jiyansdk.ui.CustomUIConfig
import com.ixrenix.jiyansdk.ui.LoginActivity
import jiyan.InitServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowToast
import qs.server.SdkServer

/**
 * One-click login as a login screen's one-click entry drives it: OneKeyLogin → AuthHelper → the
 * init server stand-in → the SIM's carrier SDK stand-in → LoginActivity → cmcc_login on the game
 * server stand-in → the game's login result; then its error paths.
 */
@RunWith(RobolectricTestRunner::class)
class OneClickLoginTest {
    companion object {
        private var urlsSet = false
    }

    private lateinit var app: Application
    private lateinit var server: InitServer
    private val events = mutableListOf<String>()

    @Before
    fun setUp() {
        app = RuntimeEnvironment.getApplication()
        SdkServer.start()
        server = InitServer.start()
        System.setProperty("jiyan.init.url", server.url())
        if (!urlsSet) {
            // As QSCoreSdk.initApplication does, once per process.
            NetworkUrls.init(app)
            urlsSet = true
        }
        LoginManager.instance.config = LoginConfig()
        OneKeyLogin.getInitialized().set(true)
        device(sim = "46000", network = ConnectivityManager.TYPE_MOBILE)
    }

    @After
    fun tearDown() {
        server.stop()
    }

    private fun device(sim: String, network: Int) {
        val tm = shadowOf(app.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager)
        tm.setSimOperator(sim)
        tm.setLine1Number("13812345678")
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
            android.net.NetworkInfo.DetailedState.CONNECTED, network, 0, true, android.net.NetworkInfo.State.CONNECTED))
    }

    private fun await(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!done()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            Thread.sleep(10)
            ShadowLooper.idleMainLooper()
        }
    }

    /** The init QSCoreSdk.initApplication starts; gives the init error's code, null on success. */
    private fun init(): String? {
        OneKeyLogin.init(app)
        await("init") { InitStateObserver.getState() != InitState.INITING }
        return InitStateObserver.getState().exp?.code
    }

    /** The one-click entry of a login screen; gives the one-click screen, null when none opened. */
    private fun openLogin(): LoginActivity? {
        val game = Robolectric.buildActivity(Activity::class.java).setup().get()
        val viewModel = LoginViewModel(LoginManager.instance.config) { code, json -> events.add("game $code $json") }
        OneKeyLogin.login(game, viewModel) { code, _ -> events.add("screen $code") }
        val intent = shadowOf(game).nextStartedActivity ?: return null
        return Robolectric.buildActivity(LoginActivity::class.java, intent).setup().get()
    }

    private fun <T : View> LoginActivity.view(name: String): T =
        findViewById(resources.getIdentifier(name, "id", packageName))

    /** Logs in through the screen; gives the open_id of the game's login result. */
    private fun oneClick(screen: LoginActivity): String {
        await("pre-login") { screen.view<TextView>("phone_number_text").text.isNotEmpty() }
        assertEquals("138****5678", screen.view<TextView>("phone_number_text").text.toString())
        screen.view<CheckBox>("privacy_check_button").performClick()
        screen.view<Button>("one_click_button").performClick()
        await("login result") { events.any { it.startsWith("game") } }
        val game = events.first { it.startsWith("game") }
        assertTrue(game, game.startsWith("game 0 "))
        assertTrue(events.contains("screen 0"))
        events.clear()
        return JSONObject(game.substring(7)).getString("open_id")
    }

    private fun loginThrough(sim: String, carrier: String) {
        device(sim = sim, network = ConnectivityManager.TYPE_MOBILE)
        assertNull(init())
        assertEquals(carrier, GlobalAuthInfo.getInitOpType())
        val first = oneClick(openLogin()!!)
        // The login used up the pre-login: the next screen runs it again, and the same line
        // reaches the same account.
        assertEquals(first, oneClick(openLogin()!!))
    }

    @Test
    fun mobileSimLogsIn() {
        loginThrough("46000", "mobile")
    }

    @Test
    fun unicomSimLogsIn() {
        loginThrough("46001", "unicom")
    }

    @Test
    fun telecomSimLogsInWithItsAuthCode() {
        loginThrough("46003", "telecom")
        assertTrue(GlobalAuthInfo.getAuthCode().isNotEmpty())
    }

    @Test
    fun failedInitLeavesTheNormalScreens() {
        device(sim = "", network = ConnectivityManager.TYPE_MOBILE)
        assertEquals("10004", init())
        device(sim = "46000", network = ConnectivityManager.TYPE_WIFI)
        assertEquals("10003", init())
        device(sim = "46000", network = ConnectivityManager.TYPE_MOBILE)
        server.stop()
        assertEquals("10002", init())
        assertFalse(OneKeyLogin.getInitialized().get())
        assertNull(openLogin())
        assertEquals(listOf("screen -1"), events)
    }

    @Test
    fun uncheckedPrivacyBoxOnlyShowsTheTip() {
        assertNull(init())
        val screen = openLogin()!!
        assertFalse(screen.view<CheckBox>("privacy_check_button").isChecked)
        screen.view<Button>("one_click_button").performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(CustomUIConfig.agreeServiceItems, ShadowToast.getTextOfLatestToast())
        assertTrue(events.isEmpty())
    }

    @Test
    fun switchAndCloseAreReportedAndCloseTheScreen() {
        assertNull(init())
        val first = openLogin()!!
        first.view<Button>("switch_account_button").performClick()
        assertTrue(first.isFinishing)
        val second = openLogin()!!
        second.view<View>("close_button").performClick()
        assertTrue(second.isFinishing)
        assertEquals(listOf("screen 1", "screen 2"), events)
    }

    @Test
    fun fadingPopupFinishesOnlyWhenItsAnimationEnds() {
        assertNull(init())
        val game = Robolectric.buildActivity(Activity::class.java).setup().get()
        AuthHelper.startLoginActivity(game, null, null)
        CustomUIConfig.popupStyle = 1
        val screen = Robolectric.buildActivity(LoginActivity::class.java, shadowOf(game).nextStartedActivity).setup().get()
        OneKeyLogin.closeLogin()
        assertFalse(screen.isFinishing)
    }
}
