/*
 * Starts SdkServer with privacy status (0, 0) and uses a plain Activity as the game. It offers
 * steps that tests chain: initialize after consent, guestLogin, and loggedIn for both. waitFor and
 * runFor interleave Robolectric main-looper time with real sleeps, so both posted main-thread work
 * and work on other threads can finish. The view helpers look up ids by resource name through
 * ResUtils.
 */
package cn.elrero.gamesdk.core

import android.app.Activity
import android.app.Dialog
import android.content.ComponentName
import android.os.Looper
import android.view.View
import android.webkit.WebView
import cn.elrero.gamesdk.base.ICallback
import cn.elrero.gamesdk.base.QSGameSdk
import cn.elrero.gamesdk.core.entity.SdkLoginInfo
import cn.elrero.gamesdk.core.impl.floating.FloatingCenterService
import cn.elrero.gamesdk.core.network.SdkJsImpl
import cn.evmevex.support.ResUtils
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowWebView
import qs.server.SdkServer
import java.time.Duration

/**
 * A game on the official channel ("1"), as the game drives QSGameSdk against the server stand-in:
 * consent, initialize, and a guest login on the login screen the SDK opens. The host's part: the
 * float service is bound as Android hosts it. One session a test class: the SDK's singletons live
 * per JVM, and each test starts the app again.
 */
class GameSession {
    val app = RuntimeEnvironment.getApplication()
    val game: Activity

    init {
        SdkServer.start()
        SdkServer.setPrivacyStatus(0, 0)
        // The created service's binder is registered for its component, so a bindService from the
        // SDK connects to this instance.
        val service = Robolectric.buildService(FloatingCenterService::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, FloatingCenterService::class.java), service.onBind(null)
        )
        game = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    /**
     * Advances the main looper by ms of virtual time and runs whatever falls due.
     */
    fun idle(ms: Long = 50) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    fun <T> waitFor(what: String, get: () -> T?): T {
        // 200 rounds of at least 70 ms each; the return inside let leaves waitFor with the first
        // non-null value.
        repeat(200) {
            get()?.let { return it }
            idle()
            Thread.sleep(20)
        }
        throw AssertionError("timed out waiting for $what")
    }

    /** Runs the main looper while [ms] of wall clock pass. */
    fun runFor(ms: Long) {
        val end = System.currentTimeMillis() + ms
        // Loops on the wall clock, so work timed in real milliseconds gets its full span.
        while (System.currentTimeMillis() < end) {
            idle()
            Thread.sleep(20)
        }
    }

    /**
     * Adapts a (code, message) lambda to the SDK's ICallback.
     */
    fun answer(block: (Int, String) -> Unit) = object : ICallback {
        override fun onResult(code: Int, result: String) = block(code, result)
    }

    /** Consent in the agreement step, then initialize; returns the init answer. */
    fun initialize(): Int {
        var agreed: Int? = null
        // Consent comes first; initialize is called only after the agreement has answered.
        QSGameSdk.instance.callAgreementDialog(game, answer { code, _ -> agreed = code })
        waitFor("consent") { agreed }
        var init: Int? = null
        QSGameSdk.instance.initialize(game, true, answer { code, _ -> init = code })
        return waitFor("initialize") { init }
    }

    /** A guest login on the login screen QSGameSdk.login opens; the game's answer. */
    fun guestLogin(): Pair<Int, String> {
        var login: Pair<Int, String>? = null
        QSGameSdk.instance.login(game, answer { code, msg -> login = code to msg })
        // The login screen may be started from the game activity or from the application, so both
        // are checked.
        val intent = shadowOf(game).nextStartedActivity ?: shadowOf(app).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        val screenClass = Class.forName(intent.component!!.className) as Class<Activity>
        val screen = Robolectric.buildActivity(screenClass, intent).setup().get()
        idle()
        // The check view is clicked before the guest entry, the order in which the screen is used.
        screen.findViewById<View>(id("qs_v3_iv_check")).performClick()
        screen.findViewById<View>(id("qs_v3_ll_guest")).performClick()
        return waitFor("login") { login }
    }

    /** Initialized and logged in; the open id. */
    fun loggedIn(): String {
        assertEquals(0, initialize())
        val (code, msg) = guestLogin()
        // msg is the failure message, so a refused login shows the SDK's reason.
        assertEquals(msg, 0, code)
        return SdkLoginInfo.instance.openId
    }

    fun id(name: String) = ResUtils.getResId(app, name, "id")

    fun webOf(dialog: Dialog): ShadowWebView = shadowOf(dialog.findViewById<WebView>(id("qs_core_webview")))

    /** The JS interface the dialog's page calls ("jimiJS"). */
    fun jsOf(dialog: Dialog) = webOf(dialog).getJavascriptInterface("jimiJS") as SdkJsImpl
}
