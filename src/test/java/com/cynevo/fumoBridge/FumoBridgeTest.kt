/*
 * Tests the JavaScript API that MainActivity exposes through FumoBridge, and the
 * CacheWebViewClient that serves the page. The client fills a versioned file cache under cacheDir
 * from a local HTTPS resource host, and APK asset paths can be registered to bypass the host. Each
 * test builds a fresh MainActivity and resource host and tears both down afterwards. ResourceCache
 * is a shared singleton with its own IO handler and version file, so the cache tests check writes
 * after the asynchronous writes finish and across release and initCache.
 */
package com.cynevo.fumoBridge

import android.app.AlertDialog
import android.content.ClipboardManager
import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.webkit.WebResourceRequest
import app.cache.ResourceCache
import app.util.ErrorReporter
import app.webview.CacheWebViewClient
import cn.evmevex.support.ResUtils
import com.dorvelin.qs.cn.MainActivity
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import qs.cdn.ResourceHost
import wendu.dsbridge.CompletionHandler
import wendu.dsbridge.DWebView
import java.io.File
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicInteger

/**
 * The shell's JavaScript API as the page calls it: FumoBridge and CacheWebViewClient as MainActivity
 * sets them up, remote resources from the resource host stand-in over HTTPS.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FumoBridgeTest {

    private lateinit var controller: ActivityController<MainActivity>
    private lateinit var webView: DWebView
    private lateinit var bridge: FumoBridge
    private lateinit var client: CacheWebViewClient

    /** A page-side handler that keeps each answer. */
    private class Answers : CompletionHandler<String> {
        /**
         * Completions can arrive from a background thread, so every access to values is locked on
         * the handler.
         */
        val values = mutableListOf<String?>()
        override fun complete(retValue: String?) { synchronized(this) { values.add(retValue) } }
        override fun complete() { synchronized(this) { values.add(null) } }
        override fun setProgressData(value: String?) {}
        fun count() = synchronized(this) { values.size }
    }

    @Before
    fun openShell() {
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        webView = activity.findViewById(ResUtils.getResId(activity, "webView", "id"))
        bridge = webView.javascriptObjects[""] as FumoBridge
        // The client is the one MainActivity installed, not a new instance, so its asset
        // registrations and cache are the shell's own.
        client = shadowOf(webView).webViewClient as CacheWebViewClient
        ResourceHost.start()
        // trust lets the resource host's certificate be accepted for this run.
        ResourceHost.trust()
    }

    @After
    fun closeShell() {
        // A test that already destroyed the activity is not driven through its lifecycle a second
        // time.
        if (!controller.get().isDestroyed) controller.pause().stop().destroy()
        ResourceHost.stop()
    }

    @Test
    fun nativeEventsReachThePageOnlyAfterItLoaded() {
        bridge.onResume()
        bridge.initFinish()
        // Before the page has loaded, native events and initFinish are dropped rather than queued:
        // neither call appears in the list later.
        assertEquals(emptyList<Any>(), webView.handlerCalls)

        client.onPageFinished(webView, ResourceHost.BASE + "/h5/index.html")
        bridge.onPause()
        bridge.initSDK(JSONObject())
        // Each error becomes onSendError with a tag, which is empty when none is given. The Int
        // 404 is sent as the text "404".
        ErrorReporter.logError("boom")
        ErrorReporter.logErrorWithTag("preload", "timed out")
        ErrorReporter.logError(404)
        assertEquals(listOf(listOf("onPause"), listOf("onInitFinish"), listOf("onSendError", "", "boom"),
            listOf("onSendError", "preload", "timed out"), listOf("onSendError", "", "404")),
            webView.handlerCalls)
    }

    @Test
    fun registeredPathsAreServedFromTheApkAssets() {
        bridge.setLocalAssets(JSONObject().put("url", "assets/qs_game/"))
        // A URL whose path falls under the registered prefix is answered from the APK, so the host
        // records zero requests for it.
        val response = client.shouldInterceptRequest(webView, get(ResourceHost.BASE + "/h5/assets/qs_game/qs_cfg.properties"))
        assertTrue(response.data.reader().readText().contains("QS_APP_ID=1001"))
        assertEquals(0, ResourceHost.requests("/h5/assets/qs_game/qs_cfg.properties"))
        assertEquals(controller.get().assets.open("qs_game/qs_cfg.properties").reader().readText(),
            bridge.getAssets(JSONObject().put("url", "qs_game/qs_cfg.properties")))
        // A missing asset reads as an empty string, not an error.
        assertEquals("", bridge.getAssets(JSONObject().put("url", "qs_game/none.txt")))
    }

    @Test
    fun preloadCachesTheVersionAndCompletesOnce() {
        val url = ResourceHost.BASE + "/h5/js/main.js?v=3"
        val first = Answers()
        bridge.preload(JSONObject().put("url", url), first)
        // The cache file keeps the path below /h5 and drops the version query, so main.js?v=3 is
        // stored as js/main.js.
        val file = File(controller.get().cacheDir, "js/main.js")
        waitUntil { first.count() == 1 && ResourceCache.isCached(Uri.parse(url)) }
        assertEquals(ResourceHost.body("/h5/js/main.js", "3"), file.readText())

        val again = Answers()
        bridge.preload(JSONObject().put("url", url), again)
        // The second preload of a cached version completes at once from the cache. No wait is
        // needed, and the host still counts one request.
        assertEquals(1, again.count())
        assertEquals(1, ResourceHost.requests("/h5/js/main.js"))
        // Gives a stray second completion of the first preload time to show up before checking
        // that it completed only once.
        Thread.sleep(300)
        assertEquals(1, first.count())
    }

    @Test
    fun preloadCompletesOnceWhenTheResourceCannotBeHad() {
        val missing = Answers()
        bridge.preload(JSONObject().put("url", ResourceHost.BASE + "/h5/missing/js/a.js?v=1"), missing)
        val unreachable = Answers()
        // Port 1 refuses the connection, which gives a network failure alongside the 404 case
        // above.
        bridge.preload(JSONObject().put("url", "https://127.0.0.1:1/h5/js/a.js?v=1"), unreachable)
        waitUntil { missing.count() == 1 && unreachable.count() == 1 }
        Thread.sleep(300)
        assertEquals(1, missing.count())
        assertEquals(1, unreachable.count())
        // Neither failure leaves a file behind in the cache.
        assertFalse(File(controller.get().cacheDir, "js/a.js").exists())
    }

    @Test
    fun clientServesTheCachedVersionElseFetchesAndQueues() {
        val path = "/h5/js/app.js"
        // The first request is fetched from the host and answered straight away. The write to the
        // cache happens later, so the test waits for it.
        val fetched = client.shouldInterceptRequest(webView, get(ResourceHost.BASE + "$path?v=1"))
        assertEquals(ResourceHost.body(path, "1"), fetched.data.reader().readText())
        waitUntil { ResourceCache.isCached(Uri.parse(ResourceHost.BASE + "$path?v=1")) }

        val cached = client.shouldInterceptRequest(webView, get(ResourceHost.BASE + "$path?v=1"))
        assertEquals(ResourceHost.body(path, "1"), cached.data.reader().readText())
        // The cached read does not reach the host, so the count stays at 1.
        assertEquals(1, ResourceHost.requests(path))

        // A different version misses the cache and is fetched again, which brings the host count
        // to 2.
        val newer = client.shouldInterceptRequest(webView, get(ResourceHost.BASE + "$path?v=2"))
        assertEquals(ResourceHost.body(path, "2"), newer.data.reader().readText())
        assertEquals(2, ResourceHost.requests(path))

        // A plain http resource is left to the WebView, "https" in its name or not.
        assertNull(client.shouldInterceptRequest(webView, get("http://127.0.0.1:18443/h5/js/https-check.js?v=1")))
    }

    @Test
    fun showModalAnswersConfirmOneAndCancelZero() {
        val answers = Answers()
        val modal = JSONObject().put("title", "提示").put("content", "继续？").put("cancelText", "取消").put("confirmText", "确定")
        bridge.showModal(modal, answers)
        // Confirm answers "1" and cancel answers "0". Both answers are only posted, so the looper
        // is idled before they are read.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        bridge.showModal(modal, answers)
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("1", "0"), answers.values)

        // A button text left empty gives a plain dialog that answers nothing.
        bridge.showModal(modal.put("cancelText", ""), answers)
        val plain = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("继续？", shadowOf(plain).message)
        // The plain dialog's positive button has no text.
        assertNull(plain.getButton(AlertDialog.BUTTON_POSITIVE).text.takeIf { it.isNotEmpty() })

        // A call missing its key is refused: no dialog.
        bridge.showModal(JSONObject().put("title", "x"), answers)
        // No new dialog appeared, and the refused call adds no third answer.
        assertSame(plain, ShadowAlertDialog.getLatestAlertDialog())
        assertEquals(2, answers.count())
    }

    @Test
    fun clipboardAndLocalStorage() {
        bridge.setClipBoardData(JSONObject().put("content", "邀请码 42"))
        val clipboard = controller.get().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("邀请码 42", clipboard.primaryClip!!.getItemAt(0).text)

        bridge.setItem(JSONObject().put("key", "level").put("value", "7"))
        bridge.setItem(JSONObject().put("key", "name").put("value", "ann"))
        assertEquals("7", bridge.getItem(JSONObject().put("key", "level")))
        bridge.removeItem(JSONObject().put("key", "level"))
        // A removed or cleared key reads as an empty string. Only a call with no key at all gives
        // null.
        assertEquals("", bridge.getItem(JSONObject().put("key", "level")))
        assertEquals("ann", bridge.getItem(JSONObject().put("key", "name")))
        bridge.clearStorage(JSONObject())
        assertEquals("", bridge.getItem(JSONObject().put("key", "name")))
        // A call missing its key is refused: nothing is read.
        assertNull(bridge.getItem(JSONObject()))
    }

    @Test
    fun loginAndOrderBeforeTheSdkIsReadyAnswerTheRefusal() {
        val login = Answers()
        bridge.loginGame(JSONObject(), login)
        // The refusal arrives synchronously, before the SDK is started, with code -1 and non-empty
        // result text.
        val answer = JSONObject(login.values.single()!!)
        assertEquals(-1, answer.getInt("code"))
        assertNotEquals("", answer.getString("result"))

        val order = Answers()
        val info = JSONObject().put("openid", "o1").put("server_no", "1").put("server_name", "s1").put("role_id", "r1")
            .put("role_name", "ann").put("level", "3").put("gender", "0").put("balance", "0").put("power", "10")
            .put("vip_level", "0").put("cp_order_id", "cp1").put("order_name", "gems").put("amount", 600)
            .put("product_label", "p1").put("ext", "")
        bridge.createOrder(info, order)
        assertEquals(-1, JSONObject(order.values.single()!!).getInt("code"))
        // An order missing a key is refused before the SDK: no answer.
        info.remove("amount")
        bridge.createOrder(info, order)
        assertEquals(1, order.count())
    }

    @Test
    fun releaseDropsTheQueuedDrain() {
        val handler = ResourceCache.ioHandler
        val hold = CountDownLatch(1)
        // Blocks the IO thread, so the drain that enqueueWrite posts stays queued where release
        // can be seen removing it.
        handler.post { hold.await() }
        ResourceCache.enqueueWrite("js/held.js", "1", "x".toByteArray())
        val drain = ResourceCache.drainTask
        assertTrue(handler.hasCallbacks(drain))
        ResourceCache.release()
        assertFalse(handler.hasCallbacks(drain))
        // Releases the IO thread, or it would stay blocked for the rest of the run.
        hold.countDown()

        // After a new start the cache writes again.
        ResourceCache.initCache(controller.get().cacheDir)
        ResourceCache.enqueueWrite("js/next.js", "1", "y".toByteArray())
        // A write after release and initCache is stored again, with version "1".
        waitUntil { ResourceCache.getCachedVersion("js/next.js") == "1" }
    }

    @Test
    fun versionsWithAQuoteAreReadBackAfterARestart() {
        val cacheDir = controller.get().cacheDir
        ResourceCache.enqueueWrite("js/q.js", "\"3\"", "q".toByteArray())
        val versions = File(cacheDir, "fumoVersion.txt")
        // The version file is complete once it ends in "}". Until then the write may still be in
        // progress.
        waitUntil { versions.exists() && versions.readText().endsWith("}") }
        ResourceCache.release()
        ResourceCache.initCache(cacheDir)
        // The version is read back after release and initCache with its quote characters intact.
        assertEquals("\"3\"", ResourceCache.getCachedVersion("js/q.js"))
    }

    @Test
    fun aPreloadEndingAfterTheShellClosedIsDropped() {
        client.onPageFinished(webView, ResourceHost.BASE + "/h5/index.html")
        // The shell is destroyed first, so the write and the error below stand in for a preload
        // that finishes after it.
        controller.pause().stop().destroy()
        // What a preload still running then does, on success and on failure.
        ResourceCache.enqueueWrite("js/late.js", "1", "z".toByteArray())
        ErrorReporter.logErrorWithTag("preload error", java.io.IOException("timed out"))
        // No onSendError reaches the destroyed page.
        assertEquals(emptyList<Any>(), webView.handlerCalls.filter { it[0] == "onSendError" })
    }

    /**
     * A GET request with no headers that is neither for the main frame nor a redirect, which is
     * all the client reads from it.
     */
    private fun get(url: String) = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = false
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders(): Map<String, String> = emptyMap()
    }

    private fun waitUntil(done: () -> Boolean) {
        // Gives up after 200 checks. Each check idles the looper 20 ms and sleeps 25 ms, so the
        // wait lasts at least 5 s.
        repeat(200) {
            if (done()) return
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(25)
        }
        throw AssertionError("timed out")
    }
}
