/*
 * Follows the app's start path under Robolectric and prints what each step shows, without
 * asserting it. start() wraps everything in SdkServer. run() follows the launcher intent through
 * the agreement and splash to the game activity. playPage() then acts as the page, calling the
 * bridge's @JavascriptInterface methods reflectively through call(). waitFor() and idle() advance
 * the main looper's clock so posted and delayed work runs. showLogs() prints only lines not yet
 * printed, and capture() renders a view to a numbered PNG, so the files follow the order of calls.
 */
package com.dorvelin.qs.cn

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.util.Log
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.widget.Button
import app.webview.CacheWebViewClient
import cn.elrero.gamesdk.impl.ChannelRun
import cn.evmevex.support.ResUtils
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import qs.cdn.ResourceHost
import qs.server.SdkServer
import wendu.dsbridge.CompletionHandler
import wendu.dsbridge.DWebView
import java.io.File
import java.time.Duration

/**
 * Starts the shell app as Android would, under Robolectric (the host), with the SDK server stand-in:
 * launcher intent -> WelcomeActivity -> agreement dialog -> confirm -> splash -> MainActivity, whose
 * H5 page (played by this runner, with the resource host stand-in) then calls the JavaScript API.
 * Prints the SDK's log lines and callbacks, and writes a PNG of each screen to target/screens/.
 * Not a test (the name does not end in Test); run it with
 * `mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    /**
     * Created relative to the working directory when the class is built; mkdirs() leaves an
     * existing folder as it is.
     */
    private val screens = File("target/screens").apply { mkdirs() }
    private var shot = 0
    /**
     * Number of ShadowLog entries already printed; showLogs() skips that many, so each call shows
     * only new lines.
     */
    private var logsShown = 0

    @Test
    fun start() {
        // The server starts before the floating service is bound and is stopped in finally, so a
        // failed step (waitFor's AssertionError) still stops it.
        SdkServer.start()
        ChannelRun.bindFloatingService()
        try {
            run()
        } finally {
            SdkServer.stop()
        }
    }

    private fun run() {
        val app = RuntimeEnvironment.getApplication()
        // The launcher intent, resolved as the launcher does.
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        // single() throws unless exactly one activity answers the launcher intent, so a manifest
        // with none or two stops the run here.
        val launcher = app.packageManager.queryIntentActivities(launch, 0).single().activityInfo
        println("launcher activity: ${launcher.name}")
        // Built from the resolved name rather than a fixed class, so the run follows whatever the
        // manifest declares; setup() takes it to resumed and visible.
        val welcome = Robolectric.buildActivity(activityClass(launcher.name), launch).setup().get()

        // Only a dialog that is showing counts; a created but hidden one keeps the wait going.
        val agreement = waitFor("agreement dialog") { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } }
        val web = agreement.findViewById<WebView>(ResUtils.getResId(app, "qs_base_webview", "id"))
        // The ?. prints null when the WebView never got HTML through loadDataWithBaseURL.
        println("agreement text from the server: ${shadowOf(web).lastLoadDataWithBaseURL?.data}")
        capture("agreement", agreement)
        showLogs()

        agreement.findViewById<Button>(ResUtils.getResId(app, "qs_base_btn_confirm", "id")).performClick()
        println("confirm clicked; requestAgreement() = ${cn.elrero.gamesdk.base.QSGameSdk.instance.requestAgreement()}")
        // Advances the looper clock 700 ms before the capture, so work posted with delays up to
        // that has run.
        idle(700)
        capture("splash", welcome)
        showLogs()

        // Robolectric does not launch the next activity, so its intent is read from the shadow.
        // With step 100, the wait allows up to 400 × 100 ms = 40 s of looper time.
        val next = waitFor("the game activity's intent", step = 100) { shadowOf(welcome).nextStartedActivity }
        // resolveActivity gives null when nothing takes the intent, which ends the run at the !!.
        val target = app.packageManager.resolveActivity(next, 0)!!.activityInfo
        println("WelcomeActivity started action ${next.action} -> ${target.name}")
        val main = Robolectric.buildActivity(activityClass(target.name), next).setup().get()
        idle(1000)
        capture("main", main)
        // The loading dialog the SDK shows while it initializes, if it is still up.
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { capture("main-loading", it) }
        // Twelve seconds of looper time for the SDK's start before the bridge objects and handler
        // calls are printed.
        idle(12000)
        val webView = main.findViewById<DWebView>(ResUtils.getResId(app, "webView", "id"))
        // javascriptObjects maps each registered namespace to its object; only the class names are
        // printed.
        println("MainActivity: DWebView url=${shadowOf(webView).lastLoadedUrl} js objects=${webView.javascriptObjects.mapValues { it.value.javaClass.simpleName }} handler calls=${webView.handlerCalls}")
        capture("main-after-init", main)
        showLogs()
        playPage(main, webView)
    }

    /**
     * Stands in for the H5 page and the WebView's engine: the page loads, then calls the JavaScript
     * API as DSBridge would (a JSONObject argument, a completion handler where the method takes one).
     */
    private fun playPage(main: Activity, webView: DWebView) {
        ResourceHost.start()
        ResourceHost.trust()
        // The object under the empty namespace, which DSBridge uses for calls made without one;
        // getValue throws if nothing was registered there.
        val bridge = webView.javascriptObjects.getValue("")
        (shadowOf(webView).webViewClient as CacheWebViewClient).onPageFinished(webView, ResourceHost.BASE + "/h5/index.html")
        call(bridge, "setLocalAssets", JSONObject().put("url", "assets/qs_game/"))
        call(bridge, "getAssets", JSONObject().put("url", "qs_game/qs_cfg.properties"))
        call(bridge, "preload", JSONObject().put("url", ResourceHost.BASE + "/h5/js/main.js?v=1"))
        call(bridge, "initSDK", JSONObject())
        // Each getter takes an empty JSONObject; a name without an annotated method makes call()
        // throw NoSuchElementException.
        for (info in listOf("getBrand", "getModel", "getAppId", "getQsGcpId", "getQSPackageVersion", "getVersionName",
                "getVersionCode", "getClientVersion", "getUID")) {
            call(bridge, info, JSONObject())
        }
        call(bridge, "setClipBoardData", JSONObject().put("content", "invite-42"))
        call(bridge, "setItem", JSONObject().put("key", "level").put("value", "7"))
        call(bridge, "getItem", JSONObject().put("key", "level"))
        call(bridge, "showModal", JSONObject().put("title", "Tip").put("content", "Continue?")
            .put("cancelText", "No").put("confirmText", "Yes"))
        // If showModal showed no AlertDialog, modal is null and the capture below throws.
        val modal = ShadowAlertDialog.getLatestAlertDialog()
        capture("page-modal", modal)
        modal.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        call(bridge, "loginGame", JSONObject())
        // With the SDK initialized, login opens the official channel's screen: log in as a guest.
        val screen = waitFor("login screen") { shadowOf(main).nextStartedActivity }
        // The intent's component names the class to build, so an intent without one fails at the
        // !!.
        val login = Robolectric.buildActivity(activityClass(screen.component!!.className), screen).setup().get()
        idle(500)
        capture("login", login)
        // The check view is tapped before the guest entry, with 200 ms of looper time after each;
        // ?. skips a view the layout lacks instead of failing.
        for (name in listOf("qs_v3_iv_check", "qs_v3_ll_guest")) {
            login.findViewById<View>(ResUtils.getResId(main, name, "id"))?.performClick()
            idle(200)
        }
        // Up to 100 × 100 ms of looper time while the login screen is open; once it is finishing,
        // the remaining rounds do nothing.
        repeat(100) { if (!login.isFinishing) idle(100) }
        capture("login-record", login)
        // JSONObject.put with a null value drops the key, so if no open id is held yet, openId is
        // missing and role.getString("openId") below throws.
        val role = JSONObject().put("openId", cn.elrero.gamesdk.base.QSGameSdk.instance.currentOpenId)
            .put("server_no", "1").put("server_name", "s1").put("role_id", "r1").put("role_name", "ann")
            .put("level", "3").put("gender", "0").put("balance", "0").put("power", "10").put("vip_level", "0")
            .put("roleCTime", "1700000000").put("roleLevelMTime", "1700000000").put("ext", "")
        // Both reports get the same role object.
        call(bridge, "roleCreate", role)
        call(bridge, "roleLauncher", role)
        // The game enters: the SDK takes a charge once the server has answered the role reports.
        Thread.sleep(1000)
        idle(1000)
        call(bridge, "createOrder", JSONObject().put("openid", role.getString("openId")).put("server_no", "1")
            .put("server_name", "s1").put("role_id", "r1").put("role_name", "ann").put("level", "3")
            .put("gender", "0").put("balance", "0").put("power", "10").put("vip_level", "0")
            .put("cp_order_id", "cp-1").put("order_name", "gems").put("amount", 600).put("product_label", "p1").put("ext", ""))
        // The cashier opens on the order's page; its close icon answers the order.
        val cashier = waitFor("cashier", step = 100) {
            // Matched by simple class name, so only a showing dialog of a class named ChargeDialog
            // ends the wait.
            ShadowDialog.getLatestDialog()?.takeIf { it.isShowing && it.javaClass.simpleName == "ChargeDialog" }
        }
        capture("cashier", cashier)
        // When the close icon is absent, nothing is clicked and the run goes on.
        cashier.findViewById<View>(ResUtils.getResId(main, "qs_core_iv_close", "id"))?.performClick()
        idle(200)
        // The SDK drops a logout within 1.5 s of the login: the player logs out later.
        Thread.sleep(1600)
        call(bridge, "logout", JSONObject())
        // Each handlerCalls entry starts with the handler name, so this waits until the native
        // side has called the page's onLogout.
        waitFor("onLogout on the page", step = 100) { webView.handlerCalls.firstOrNull { it[0] == "onLogout" } }
        println("native -> page handler calls: ${webView.handlerCalls}")
        showLogs()
        ResourceHost.stop()
    }

    private fun call(bridge: Any, method: String, arg: JSONObject) {
        // javaClass.methods also lists inherited public methods; the first one with both the name
        // and the annotation is used.
        val m = bridge.javaClass.methods.first { it.name == method && it.isAnnotationPresent(JavascriptInterface::class.java) }
        // Prints whatever the native side sends back; progress data is ignored.
        val answer = object : CompletionHandler<Any?> {
            override fun complete(retValue: Any?) = println("  page <- $method answered: $retValue")
            override fun complete() = println("  page <- $method completed")
            override fun setProgressData(value: Any?) {}
        }
        // Two-parameter methods take the argument and the completion handler, as DSBridge's
        // asynchronous methods do; all others get the argument alone.
        val result = if (m.parameterCount == 2) m.invoke(bridge, arg, answer) else m.invoke(bridge, arg)
        // Void.TYPE is Java's void, so such methods print no result.
        println("page -> $method($arg)" + if (m.returnType == Void.TYPE) "" else " = $result")
        // preload gets 50 × 20 ms = 1 s of real time for its background work, with no looper time
        // advanced.
        if (method == "preload") repeat(50) { Thread.sleep(20) }
    }

    @Suppress("UNCHECKED_CAST")
    private fun activityClass(name: String) = Class.forName(name) as Class<Activity>

    /** Runs the main looper (and the clock) until [get] gives a value. */
    private fun <T> waitFor(what: String, step: Long = 50, get: () -> T?): T {
        // With the default step that is 400 × 50 ms = 20 s of looper time plus about 8 s of real
        // sleep, which lets other threads deliver.
        repeat(400) {
            get()?.let { return it }
            idle(step)
            Thread.sleep(20)
        }
        // Prints the logs gathered so far before failing, so the cause can be seen.
        showLogs()
        throw AssertionError("no $what")
    }

    private fun idle(ms: Long) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    }

    /** The SDK's log lines since the last call: Logger's tag, the bridge's and the activities'. */
    private fun showLogs() {
        val logs = ShadowLog.getLogs()
        // Keeps the three tags, plus anything at WARN or above from any tag.
        logs.drop(logsShown).filter { it.tag in setOf("sample_game", "Fumo", "LogHandler") || it.type >= Log.WARN }
            .forEach { println("  [${it.tag}] ${it.msg}") }
        logsShown = logs.size
    }

    private fun capture(name: String, activity: Activity) = capture(name, activity.window.decorView)

    private fun capture(name: String, dialog: Dialog) = capture(name, dialog.window!!.decorView)

    private fun capture(name: String, view: View) {
        // A view never laid out, such as a dialog's decor before its first pass, is measured
        // against the screen with AT_MOST and laid out at its measured size.
        if (view.width == 0 || view.height == 0) {
            val metrics = view.resources.displayMetrics
            view.measure(
                View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.AT_MOST)
            )
            view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        }
        // createBitmap throws on a zero width or height, so a view measuring 0×0 still gives a 1×1
        // image.
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // ++shot counts from 1, so the first capture is 01-agreement.png.
        val file = File(screens, "%02d-%s.png".format(++shot, name))
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen: $file (${bitmap.width}x${bitmap.height})")
    }
}
