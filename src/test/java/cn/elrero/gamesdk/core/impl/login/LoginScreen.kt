/*
 * Wraps one login-screen scenario. open() initializes the SDK once per JVM, calls QSGameSdk.login,
 * and builds the activity that login started. After that, the helpers act on the page now on top
 * and read results, the list that every login callback appends to. Waiting is done by polling with
 * real sleeps and main-looper idling, since server answers arrive on other threads. The companion
 * keeps the first URLs and the time of the last login, so screens made one after another in a JVM
 * keep working. The call order is open() first, then page actions, then result or assertLoggedIn.
 */
package cn.elrero.gamesdk.core.impl.login

import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.telephony.TelephonyManager
import android.widget.Button
import android.widget.CheckBox
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import cn.elrero.gamesdk.base.QSGameSdk
import cn.elrero.gamesdk.base.entity.SdkBackgroundInfo
import cn.elrero.gamesdk.core.GameSession
import cn.elrero.gamesdk.core.network.NetworkUrls
import cn.elrero.gamesdk.core.utils.LoginSessionStore
import cn.elrero.gamesdk.core.widget.EventEditText
import cn.elrero.gamesdk.core.widget.dialog.AfterLoginNoticeDialog
import com.ixrenix.jiyansdk.InitState
import com.ixrenix.jiyansdk.InitStateObserver
import com.ixrenix.jiyansdk.ui.LoginActivity
import jiyan.InitServer
import cn.evmevex.support.ResUtils
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkInfo
import qs.server.SdkServer

/**
 * Test kit for the login screens: the game initializes QSGameSdk against the SDK server stand-in
 * (once a JVM, the server's skin set to [skin]) and opens the screen through QSGameSdk.login, so the
 * screen and its config come from the init answer; the test then taps and types on the shown page as
 * a user does and reads what the game's callback got. [setup] changes a copy of that config.
 */
class LoginScreen(private val skin: Int, private val setup: (LoginConfig.() -> Unit)? = null) {
    /**
     * One GameSession per LoginScreen, used for initialize, the answer wrappers and the JS
     * bridges.
     */
    val session = GameSession()
    val app: Application = session.app
    /**
     * Each login callback appends (code, message) here, so result(count) can wait for the count-th
     * answer.
     */
    val results = mutableListOf<Pair<Int, String>>()
    lateinit var activity: BaseLoginActivity
    /**
     * Kept from open() so that leave() can drive the same activity through the end of its life.
     */
    private lateinit var controller: ActivityController<BaseLoginActivity>

    init {
        // The SDK's application start (GameApplication, then the official channel) sets the
        // server's addresses once per process; Robolectric starts the application again for each
        // test in this JVM, which prefixes them again: keep the addresses of the first start.
        val urls = NetworkUrls::class.java.declaredFields.filter { it.type == String::class.java }
        // Only String fields are taken. get(null) and set(null, …) read and write them as static
        // fields, matched by their place in this list.
        urls.forEach { it.isAccessible = true }
        val first = firstUrls ?: urls.map { it.get(null) }.also { firstUrls = it }
        urls.forEachIndexed { i, field -> field.set(null, first[i]) }
    }

    companion object {
        /**
         * Null until the first LoginScreen in this JVM records the addresses.
         */
        private var firstUrls: List<Any?>? = null
        /**
         * Epoch millis of the last login call; 0 makes the first wait zero.
         */
        private var lastLogin = 0L
    }

    /** Opens the login screen as the game's login call does; with no session it shows its first page. */
    fun open(): LoginScreen {
        // initBean is set by the first initialize in the JVM, so the skin put here counts for the
        // first screen only. Later screens reuse that answer whatever their skin.
        if (SdkBackgroundInfo.getInstance().initBean == null) {
            SdkServer.putInitValue("skin", skin)
            assertEquals(0, session.initialize())
        }
        // A plain Activity plays the game, and the login is called from it.
        val game = Robolectric.buildActivity(Activity::class.java).setup().get()
        // QSGameSdk.login drops a call within 1.5 s of the last one.
        Thread.sleep(maxOf(0, lastLogin + 1501 - System.currentTimeMillis()))
        QSGameSdk.instance.login(game, session.answer { code, msg -> results.add(code to msg) })
        lastLogin = System.currentTimeMillis()
        // The config is copied field by field into a new LoginConfig before the change, so the
        // object the SDK made is left as it was. This runs before the screen activity is built, so
        // the screen reads the changed copy.
        setup?.let { change ->
            val given = LoginManager.instance.config
            LoginManager.instance.config = LoginConfig().apply {
                LoginConfig::class.java.declaredFields.forEach { it.isAccessible = true; it.set(this, it.get(given)) }
                change()
            }
        }
        // The login call started the screen, and its class comes from the intent, so each skin
        // opens its own screen type.
        val intent = shadowOf(app).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        val screen = Class.forName(intent.component!!.className) as Class<BaseLoginActivity>
        // setup() takes the activity, with the login intent, through create, start and resume.
        controller = Robolectric.buildActivity(screen, intent).setup()
        activity = controller.get()
        idle()
        return this
    }

    fun idle() = ShadowLooper.idleMainLooper()

    /** Waits (up to 20 s) while the server answers and the screen's countdowns run. */
    fun await(what: String, done: () -> Boolean) {
        // Each round checks done first, fails once 20 s have passed, then sleeps 20 ms for other
        // threads and idles the main looper.
        val end = System.currentTimeMillis() + 20_000
        while (!done()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            Thread.sleep(20)
            idle()
        }
    }

    /** Lets the screen run for [ms] of real time. */
    fun runFor(ms: Long) = (System.currentTimeMillis() + ms).let { end -> await("$ms ms") { System.currentTimeMillis() >= end } }

    /** The page now shown. */
    fun page(): View = activity.supportFragmentManager.fragments.last { it.isAdded && !it.isHidden }.view!!

    /**
     * Makes the same choice as page(), but returns the fragment's tag rather than its view, and
     * null when no page is shown; page() throws in that case.
     */
    fun pageName(): String? = activity.supportFragmentManager.fragments.lastOrNull { it.isAdded && !it.isHidden }?.tag

    fun id(name: String) = ResUtils.getResId(app, name, "id")

    /**
     * Looks only inside the page now shown, so views on hidden pages are not found.
     */
    fun <T : View> v(name: String): T = page().findViewById(id(name))

    fun click(name: String) {
        v<View>(name).performClick()
        idle()
    }

    /** The user leaves the screen and Android destroys it, its pages detached (e.g. while a request is pending). */
    fun leave() {
        // Runs pause, stop and destroy in lifecycle order; idle() then runs what the teardown
        // queued.
        controller.pause().stop().destroy()
        idle()
    }

    fun back() {
        activity.onBackPressed()
        idle()
    }

    /**
     * EventEditText wraps the field, and the text goes to its inner editText.
     */
    fun type(name: String, text: String) = v<EventEditText>(name).editText.setText(text)

    /** Waits for the game's callback to be called [count] times and returns the last answer. */
    fun result(count: Int = 1): Pair<Int, String> {
        // The check is results.size >= count, so an extra earlier answer still counts; the last
        // answer is returned.
        await("the login result") { results.size >= count }
        return results.last()
    }

    /** Checks the game got a login: 0 with open_id, game_token and is_reg. */
    fun assertLoggedIn(count: Int = 1): JSONObject {
        // The message serves as the assertion message, and on success it is parsed as JSON. Open
        // ids must begin with "qs", while is_reg is only checked for presence.
        val (code, msg) = result(count)
        assertEquals(msg, 0, code)
        val json = JSONObject(msg)
        assertTrue(json.getString("open_id").startsWith("qs"))
        assertTrue(json.getString("game_token").isNotEmpty())
        assertTrue(json.has("is_reg"))
        return json
    }

    /** Logs in on the account page shown now and waits for the game's [count]th answer. */
    fun accountLogin(name: String, pwd: String, eet: String, button: String, count: Int = 1): JSONObject {
        // The field ids are built from eet: eet "x" gives x_account and x_pwd.
        type(eet + "_account", name)
        type(eet + "_pwd", pwd)
        click(button)
        return assertLoggedIn(count)
    }

    /** Logs in as [accountLogin] does while the server shows the after-login notice, then switches user from it. */
    fun accountLoginThenSwitchUser(name: String, pwd: String, eet: String, button: String) {
        // The second argument is the after-login page. The notices are cleared right after, so
        // later logins show none, and the shown notice must be the only AfterLoginNoticeDialog.
        SdkServer.setLoginNotices("", SdkServer.BASE + "/page/after_login")
        accountLogin(name, pwd, eet, button)
        SdkServer.setLoginNotices("", "")
        val notice = ShadowDialog.getShownDialogs().filterIsInstance<AfterLoginNoticeDialog>().single()
        session.jsOf(notice).JavascriptSwitchUser()
        idle()
    }

    /** The saved sessions, newest first. */
    fun sessions() = LoginSessionStore.loadSessions()

    /**
     * Readies one-click login as the SDK's application start does (OneKeyLogin.init), on a device
     * with a mobile SIM on a mobile network, against the one-click init server stand-in.
     */
    fun readyOneClick(): InitServer {
        // A SIM operator and a line number on a connected mobile network are set before one-click
        // init runs.
        val tm = shadowOf(app.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager)
        tm.setSimOperator("46000")
        tm.setLine1Number("13812345678")
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(
            ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE,
                0, true, NetworkInfo.State.CONNECTED))
        val server = InitServer.start()
        // The system property points one-click init at the local InitServer.
        System.setProperty("jiyan.init.url", server.url())
        // The application's own start ran before this SIM was in: start one-click as on this device.
        OneKeyLogin.getInitialized().set(true)
        OneKeyLogin.init(app)
        // Waits until the init state reports SUCCESSED.
        await("one-click init") { InitStateObserver.getState() == InitState.SUCCESSED }
        return server
    }

    /** Agrees and confirms on the one-click screen that the login screen handed over to. */
    fun confirmOneClick(): LoginActivity {
        // The next started activity must be the one-click LoginActivity, and it is built with that
        // intent.
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, intent.component!!.className)
        val screen = Robolectric.buildActivity(LoginActivity::class.java, intent).setup().get()
        // The privacy box is ticked before the one-click button is pressed.
        screen.findViewById<CheckBox>(id("privacy_check_button")).performClick()
        screen.findViewById<Button>(id("one_click_button")).performClick()
        return screen
    }

    /** The texts of the dialog shown last (tips, auto-login...). */
    fun dialogTexts(dialog: Dialog? = ShadowDialog.getLatestDialog()): List<String> =
        texts(dialog!!.window!!.decorView)

    /**
     * Walks the views depth-first, so the texts come in view order. Buttons and edit fields are
     * TextViews too, so their texts are included.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** The URL the web view of the dialog shown last was given. */
    fun dialogUrl(): String? = webView(ShadowDialog.getLatestDialog()!!.window!!.decorView)?.let {
        shadowOf(it).lastLoadedUrl
    }

    /**
     * Returns the first WebView in depth-first order, or null when the dialog holds none.
     */
    private fun webView(view: View): WebView? = when (view) {
        is WebView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { webView(view.getChildAt(it)) }
        else -> null
    }
}
