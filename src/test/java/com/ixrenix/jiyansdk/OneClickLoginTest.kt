/*
 * Tests one-click login end to end against InitServer, whose URL setUp passes to the code under
 * test through the jiyan.init.url system property. Each test first calls init(), which runs
 * OneKeyLogin.init and waits until the init state leaves INITING. It then opens the login screen
 * and builds the LoginActivity from the recorded intent, since Robolectric does not launch started
 * activities. device() sets the SIM operator, line number and active network, which decide the
 * init's outcome and carrier. await() polls in real time while idling the main looper, so results
 * posted from other threads are seen.
 */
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
import cn.elrero.gamesdk.core.impl.login.LoginManager
import cn.elrero.gamesdk.core.impl.login.LoginScreen
import cn.elrero.gamesdk.core.impl.login.LoginViewModel
import cn.elrero.gamesdk.core.impl.login.OneKeyLogin
import com.ixrenix.jiyansdk.ui.CustomUIConfig
import com.ixrenix.jiyansdk.ui.LoadingDialog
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

/**
 * One-click login from the login screen's one-click entry: V3 screen → OneKeyLogin → AuthHelper →
 * the init server stand-in → the SIM's carrier SDK stand-in → LoginActivity → cmcc_login on the
 * game server stand-in → the game's login result; then its error paths.
 */
@RunWith(RobolectricTestRunner::class)
class OneClickLoginTest {
    private lateinit var app: Application
    private lateinit var server: InitServer

    @Before
    fun setUp() {
        app = RuntimeEnvironment.getApplication()
        server = InitServer.start()
        // Set before any init, so every test's init goes to that test's own server.
        System.setProperty("jiyan.init.url", server.url())
        // A fresh process: the flag only ever goes from true to false.
        OneKeyLogin.getInitialized().set(true)
        // The default device, which the tests without their own device() call rely on.
        device(sim = "46000", network = ConnectivityManager.TYPE_MOBILE)
    }

    @After
    fun tearDown() {
        server.stop()
    }

    /**
     * Each call replaces both settings; the line number is always 13812345678, which logIn()
     * expects masked as 138****5678.
     */
    private fun device(sim: String, network: Int) {
        val tm = shadowOf(app.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager)
        tm.setSimOperator(sim)
        tm.setLine1Number("13812345678")
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
            android.net.NetworkInfo.DetailedState.CONNECTED, network, 0, true, android.net.NetworkInfo.State.CONNECTED))
    }

    /**
     * Polls every 10 ms for up to 5 s of real time, idling the main looper after each sleep; on
     * timeout the assert fails naming what was awaited.
     */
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
        // exp is null on success, so ?.code gives null; on failure it is the error's code, e.g.
        // "10004" with no SIM.
        return InitStateObserver.getState().exp?.code
    }

    /** The default login screen (one-click on in the server's init answer), as the game's login opens it. */
    private fun loginScreen() = LoginScreen(0).open()

    /** The one-click screen the login screen opened, null when it opened none. */
    private fun oneClickScreen(s: LoginScreen): LoginActivity? {
        // nextStartedActivity removes the intent it returns, so a second call for the same screen
        // gives null.
        val intent = shadowOf(s.activity).nextStartedActivity ?: return null
        return Robolectric.buildActivity(LoginActivity::class.java, intent).setup().get()
    }

    private fun <T : View> LoginActivity.view(name: String): T =
        findViewById(resources.getIdentifier(name, "id", packageName))

    /** Taps one-click login once the screen shows the masked number. */
    private fun logIn(screen: LoginActivity) {
        // The number appears only after the pre-login completes in the background, so the wait
        // comes before the mask check.
        await("pre-login") { screen.view<TextView>("phone_number_text").text.isNotEmpty() }
        assertEquals("138****5678", screen.view<TextView>("phone_number_text").text.toString())
        // The box must be checked first; unchecked, the button only shows a tip.
        screen.view<CheckBox>("privacy_check_button").performClick()
        screen.view<Button>("one_click_button").performClick()
    }

    private fun loginThrough(sim: String, carrier: String) {
        device(sim = sim, network = ConnectivityManager.TYPE_MOBILE)
        // init() must succeed and report the expected carrier before the screen opens.
        assertNull(init())
        assertEquals(carrier, GlobalAuthInfo.getInitOpType())
        val s = loginScreen()
        val screen = oneClickScreen(s)!!
        logIn(screen)
        val openId = s.assertLoggedIn().getString("open_id")
        assertEquals(4, s.sessions()[0].loginType)
        // A successful login finishes both the one-click screen and the login screen under it.
        assertTrue(screen.isFinishing)
        assertTrue(s.activity.isFinishing)
        // The login used up the pre-login: the next one-click screen runs it again, and the same
        // line reaches the same account.
        val game = Robolectric.buildActivity(Activity::class.java).setup().get()
        var again: String? = null
        // The second login goes straight through OneKeyLogin.login with a new LoginViewModel whose
        // result callback stores the JSON; the last callback is ignored.
        OneKeyLogin.login(game, LoginViewModel(LoginManager.instance.config) { _, json -> again = json }) { _, _ -> }
        logIn(Robolectric.buildActivity(LoginActivity::class.java, shadowOf(game).nextStartedActivity).setup().get())
        await("second login") { again != null }
        // Both logins must give the same open_id.
        assertEquals(openId, JSONObject(again!!).getString("open_id"))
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
        // Only the telecom path also checks for a non-empty auth code.
        assertTrue(GlobalAuthInfo.getAuthCode().isNotEmpty())
    }

    @Test
    fun failedInitLeavesTheNormalScreens() {
        // Three inits in a row, each with one cause: no SIM gives 10004, a Wi-Fi network 10003,
        // and a stopped init server 10002.
        device(sim = "", network = ConnectivityManager.TYPE_MOBILE)
        assertEquals("10004", init())
        device(sim = "46000", network = ConnectivityManager.TYPE_WIFI)
        assertEquals("10003", init())
        device(sim = "46000", network = ConnectivityManager.TYPE_MOBILE)
        server.stop()
        assertEquals("10002", init())
        // After failed inits the flag is false, so the login screen opens no one-click screen and
        // shows ChooseFragment.
        assertFalse(OneKeyLogin.getInitialized().get())
        val s = loginScreen()
        assertNull(oneClickScreen(s))
        assertEquals("ChooseFragment", s.pageName())
    }

    @Test
    fun uncheckedPrivacyBoxOnlyShowsTheTip() {
        assertNull(init())
        val s = loginScreen()
        val screen = oneClickScreen(s)!!
        // The box starts unchecked, so the tap only shows the toast with
        // CustomUIConfig.agreeServiceItems; the screen stays and no result reaches the login
        // screen.
        assertFalse(screen.view<CheckBox>("privacy_check_button").isChecked)
        screen.view<Button>("one_click_button").performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(CustomUIConfig.agreeServiceItems, ShadowToast.getTextOfLatestToast())
        assertFalse(screen.isFinishing)
        assertTrue(s.results.isEmpty())
    }

    @Test
    fun switchOpensTheNormalScreensAndCloseClosesThem() {
        assertNull(init())
        val first = loginScreen()
        val switched = oneClickScreen(first)!!
        // Switching finishes only the one-click screen and leaves the first login screen on
        // ChooseFragment; closing, below, finishes the login screen too.
        switched.view<Button>("switch_account_button").performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(switched.isFinishing)
        assertEquals("ChooseFragment", first.pageName())
        val second = loginScreen()
        val closed = oneClickScreen(second)!!
        closed.view<View>("close_button").performClick()
        assertTrue(closed.isFinishing)
        assertTrue(second.activity.isFinishing)
    }

    /** The privacy wording keeps the text after the last placeholder; an empty template shows each clause. */
    @Test
    fun privacyWordingFollowsTheTemplate() {
        assertNull(init())
        val game = Robolectric.buildActivity(Activity::class.java).setup().get()
        OneKeyLogin.login(game, LoginViewModel(LoginManager.instance.config) { _, _ -> }) { _, _ -> }
        // The intent is taken once and reused to build a new LoginActivity for each template.
        val intent = shadowOf(game).nextStartedActivity
        // A LinkedHashMap keeps the clauses in insertion order, which the expected wordings rely
        // on.
        CustomUIConfig.clauseArray = linkedMapOf("《条款一》" to "https://a.example", "《条款二》" to "https://b.example")
        fun wording(template: String?): String {
            // Set before the screen is built, since the text is read when the activity is set up.
            CustomUIConfig.clauseString = template
            val screen = Robolectric.buildActivity(LoginActivity::class.java, intent).setup().get()
            return screen.view<TextView>("privacy_text").text.toString()
        }
        // With one {*} placeholder, only the first clause is put in, followed by the text after
        // the placeholder.
        assertEquals("同意《条款一》并继续", wording("同意{*}并继续"))
        // An empty template and a null one both give every clause in map order with nothing
        // between them.
        assertEquals("《条款一》《条款二》", wording(""))
        assertEquals("《条款一》《条款二》", wording(null))
    }

    /** An earlier loading dialog's destory() leaves the newer one to clear(). */
    @Test
    fun clearClosesTheNewestLoadingDialog() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val older = LoadingDialog.show(activity)
        val newer = LoadingDialog.show(activity)
        older.destory()
        LoadingDialog.clear()
        assertFalse(newer.isShowing)
    }
}
