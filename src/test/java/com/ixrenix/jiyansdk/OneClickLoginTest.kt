package com.ixrenix.jiyansdk

import android.app.Activity
import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.telephony.TelephonyManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import com.ixrenix.jiyansdk.ui.CustomUIConfig
import com.ixrenix.jiyansdk.ui.LoginActivity
import com.ixrenix.jiyansdk.ui.LoginActivityCallback
import com.ixrenix.jiyansdk.utils.CompletionCallback
import com.ixrenix.jiyansdk.utils.JiYanException
import jiyan.InitServer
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
 * One-click login through AuthHelper, the init server stand-in and each carrier's SDK stand-in, as
 * the login screens' one-click entry drives it; then its error paths.
 */
@RunWith(RobolectricTestRunner::class)
class OneClickLoginTest {
    private lateinit var app: Application
    private lateinit var server: InitServer
    private val events = mutableListOf<String>()

    @Before
    fun setUp() {
        app = RuntimeEnvironment.getApplication()
        server = InitServer.start()
        System.setProperty("jiyan.init.url", server.url())
        device(sim = "46000", network = ConnectivityManager.TYPE_MOBILE)
        // As OneKeyLogin sets it up.
        CustomUIConfig.reset()
        CustomUIConfig.defaultResFromRid = false
        CustomUIConfig.isPopupStyle = true
        CustomUIConfig.landScapeLayoutType = CustomUIConfig.LandScapeLayoutType.CENTER
        CustomUIConfig.clauseCheckState = false
        CustomUIConfig.clauseString = "登录注册代表同意{*}"
        CustomUIConfig.clauseArray = linkedMapOf("『运营商认证服务协议』" to "https://wap.cmpassport.com/resources/html/contract.html")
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

    /** Runs the init as OneKeyLogin does and returns its error, null on success. */
    private fun init(): JiYanException? {
        var result: Array<JiYanException?>? = null
        AuthHelper.initJiYanSDK(app, object : CompletionCallback {
            override fun <T> handler(t: T, e: JiYanException?) {
                result = arrayOf(e)
            }
        })
        await("init") { result != null }
        return result!![0]
    }

    private val callback = object : LoginActivityCallback {
        override fun aExceptionOccurred(e: JiYanException) { events.add("error " + e.code) }
        override fun oneClickLoginCompletion(token: String) { events.add("token $token") }
        override fun clickedCloseButton() { events.add("close") }
        override fun clickedSwitchAccountButton() { events.add("switch") }
    }

    /** Opens the login screen as OneKeyLogin does, from a game activity. */
    private fun openLogin(): LoginActivity {
        val game = Robolectric.buildActivity(Activity::class.java).setup().get()
        AuthHelper.startLoginActivity(game, null, callback)
        val intent = shadowOf(game).nextStartedActivity
        return Robolectric.buildActivity(LoginActivity::class.java, intent).setup().get()
    }

    private fun <T> LoginActivity.view(name: String): T =
        findViewById(resources.getIdentifier(name, "id", packageName))

    private fun loginThrough(sim: String, carrier: String) {
        device(sim = sim, network = ConnectivityManager.TYPE_MOBILE)
        assertNull(init())
        assertEquals(InitState.SUCCESSED, InitStateObserver.getState())
        assertEquals(carrier, GlobalAuthInfo.getInitOpType())
        val screen = openLogin()
        assertEquals("138****5678", screen.view<TextView>("phone_number_text").text.toString())
        assertEquals("登录注册代表同意『运营商认证服务协议』", screen.view<TextView>("privacy_text").text.toString())
        screen.view<CheckBox>("privacy_check_button").performClick()
        assertTrue(screen.view<CheckBox>("privacy_check_button").isChecked)
        screen.view<Button>("one_click_button").performClick()
        await("token") { events.isNotEmpty() }
        assertTrue(events.toString(), events[0].matches(Regex("token [0-9a-f]{64}")))
        // The login used up the pre-login: the next screen runs it again before it shows, and the
        // same line gives the same token.
        val again = openLogin()
        await("second pre-login") { again.view<TextView>("phone_number_text").text.isNotEmpty() }
        again.view<CheckBox>("privacy_check_button").performClick()
        again.view<Button>("one_click_button").performClick()
        await("second token") { events.size == 2 }
        assertEquals(events[0], events[1])
    }

    @Test
    fun mobileSimLogsInWithItsToken() {
        loginThrough("46000", "mobile")
    }

    @Test
    fun unicomSimLogsInWithItsAccessCode() {
        loginThrough("46001", "unicom")
    }

    @Test
    fun telecomSimLogsInWithAccessAndAuthCode() {
        loginThrough("46003", "telecom")
        assertTrue(GlobalAuthInfo.getAuthCode().isNotEmpty())
    }

    @Test
    fun initFailsWithoutSimOnWifiOrWithoutServer() {
        device(sim = "", network = ConnectivityManager.TYPE_MOBILE)
        assertEquals("10004", init()?.code)
        assertEquals(InitState.FAILED, InitStateObserver.getState())
        device(sim = "46000", network = ConnectivityManager.TYPE_WIFI)
        assertEquals("10003", init()?.code)
        device(sim = "46000", network = ConnectivityManager.TYPE_MOBILE)
        server.stop()
        assertEquals("10002", init()?.code)
        // The screen opened after a failed init runs it again and gives up with the error.
        val screen = openLogin()
        await("screen error") { events.isNotEmpty() }
        assertEquals(listOf("error 10002"), events)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun uncheckedPrivacyBoxOnlyShowsTheTip() {
        assertNull(init())
        val screen = openLogin()
        assertFalse(screen.view<CheckBox>("privacy_check_button").isChecked)
        screen.view<Button>("one_click_button").performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(CustomUIConfig.agreeServiceItems, ShadowToast.getTextOfLatestToast())
        assertTrue(events.isEmpty())
    }

    @Test
    fun switchAndCloseAreReportedAndCloseTheScreen() {
        assertNull(init())
        val first = openLogin()
        first.view<Button>("switch_account_button").performClick()
        assertTrue(first.isFinishing)
        val second = openLogin()
        second.view<android.view.View>("close_button").performClick()
        assertTrue(second.isFinishing)
        assertEquals(listOf("switch", "close"), events)
    }

    @Test
    fun fadingPopupFinishesOnlyWhenItsAnimationEnds() {
        assertNull(init())
        CustomUIConfig.popupStyle = 1
        val screen = openLogin()
        AuthHelper.closeLoginActivity()
        assertFalse(screen.isFinishing)
    }
}
