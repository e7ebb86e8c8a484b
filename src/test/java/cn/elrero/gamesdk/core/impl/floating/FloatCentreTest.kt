/*
 * Walks one logged-in player through the float icon's whole life on a single game activity. Each
 * later step reads the state that earlier ones left: which dialog is latest, which views sit in
 * the game's window, and which activity was started last. Taps and drags are raw touch events on
 * the icon, and the pages' actions are called through their JavaScript bridges, so the SDK's own
 * handlers run. The private helpers only forward to GameSession or read the window manager's
 * shadow. shake() feeds the accelerometer that the test registers before login.
 */
package cn.elrero.gamesdk.core.impl.floating

import android.content.Context
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorManager
import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageView
import cn.elrero.gamesdk.core.GameSession
import cn.elrero.gamesdk.base.QSGameSdk
import cn.elrero.gamesdk.core.entity.SdkLoginInfo
import cn.elrero.gamesdk.core.impl.floating.chat.ChatDialog
import cn.elrero.gamesdk.core.impl.floating.chat.ChatExitDialog
import cn.elrero.gamesdk.core.impl.floating.chat.ChatFloatManager
import cn.evmevex.support.ResUtils
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWindowManagerImpl
import org.robolectric.shadow.api.Shadow
import cn.evmevex.support.DensityUtils
import cn.elrero.gamesdk.base.utils.SensorManagerHelper
import qs.server.SdkServer

/**
 * The float centre after a login with float on: the icon that installConfig shows, its page and JS
 * actions, the chat it opens, the float-centre logout, and the shake recall until onDestroy.
 */
@RunWith(RobolectricTestRunner::class)
class FloatCentreTest {
    private lateinit var session: GameSession
    private val app get() = session.app
    private val game get() = session.game

    @Before
    fun start() {
        session = GameSession()
    }

    @After
    fun stopServer() = SdkServer.stop()

    private fun idle() = session.idle()

    private fun <T> waitFor(what: String, get: () -> T?) = session.waitFor(what, get)

    private fun answer(block: (Int, String) -> Unit) = session.answer(block)

    private fun jsOf(dialog: android.app.Dialog) = session.jsOf(dialog)

    /** The views the SDK added to the game's window (icon, hide view, chat bubble). */
    private fun windowViews(): List<View> = Shadow.extract<ShadowWindowManagerImpl>(game.windowManager).views

    /**
     * The icon is taken as the first ImageView among the window's views; this is null before the
     * SDK adds one.
     */
    private fun icon(): ImageView? = windowViews().filterIsInstance<ImageView>().firstOrNull()

    /**
     * Every event is at x 10 with only y changing, and with a down time of 0. A down and an up at
     * the same y act as a tap; a move to y 2000 acts as a drag.
     */
    private fun touch(view: View, action: Int, y: Float) =
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 10f, y, 0))

    @Test
    fun floatIconOpensTheCentreItsActionsAndTheChat() {
        // An accelerometer is added before login, so the shake listener that the SDK registers has
        // a sensor to listen to (this is checked near the end).
        val sensors = shadowOf(app.getSystemService(Context.SENSOR_SERVICE) as SensorManager)
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
        session.loggedIn()
        var floatLogout: Pair<Int, String>? = null
        // Keeps the last float-logout answer, which is read once the centre's switch-user action
        // runs.
        QSGameSdk.instance.registerFloatLogoutCallback(game, answer { code, msg -> floatLogout = code to msg })

        // onResume shows the icon once logged in; onPause hides it.
        QSGameSdk.instance.onResume(game)
        // Polled, because the icon becomes visible only after the work of onResume runs.
        val icon = waitFor("the float icon") { icon()?.takeIf { it.visibility == View.VISIBLE } }
        QSGameSdk.instance.onPause(game)
        // The same icon view is hidden and shown again, not removed and re-added.
        assertEquals(View.GONE, icon.visibility)
        QSGameSdk.instance.onResume(game)
        assertEquals(View.VISIBLE, icon.visibility)

        // A tap opens the float centre on the user-centre URL the login answer carried.
        touch(icon, MotionEvent.ACTION_DOWN, 100f)
        touch(icon, MotionEvent.ACTION_UP, 100f)
        // The tap opens the centre at once, with no idle needed.
        val centre = ShadowDialog.getLatestDialog() as FloatCenterDialog
        assertTrue(centre.isShowing)
        val centreWeb = centre.findViewById<WebView>(ResUtils.getResId(app, "qs_core_webview", "id"))
        // The centre's web view loads the user-centre URL from the login answer, whose query
        // carries the open id.
        assertEquals(SdkLoginInfo.instance.floatUrlUserCenter, shadowOf(centreWeb).lastLoadedUrl)
        assertTrue(shadowOf(centreWeb).lastLoadedUrl.contains("/page/user_center?openid=qs"))

        // The idle() after each call below runs any work the call queued before the check.
        val js = jsOf(centre)
        js.openw0x0()
        idle()
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast())
        js.loadUrlByBrowser("https://example.org/news")
        idle()
        // nextStartedActivity pops the intent, so each check reads the activity started by the
        // call just before it.
        val browser = shadowOf(game).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals(Uri.parse("https://example.org/news"), browser.data)
        js.openq0q0("mqqwpa://im/chat?uin=1")
        idle()
        assertEquals("mqqwpa", shadowOf(game).nextStartedActivity.data!!.scheme)
        // Without the chat app nothing opens, and the game goes on.
        var crash: Throwable? = null
        // An exception thrown while idle() runs main-looper work would reach this handler. crash
        // stays null only if the failed start is caught.
        Thread.currentThread().setUncaughtExceptionHandler { _, e -> crash = e }
        // checkActivities(true) makes startActivity throw when no activity can handle the intent,
        // as on a device without that app. It is turned off again right after.
        shadowOf(app).checkActivities(true)
        js.openq0q0("mqqwpa://im/chat?uin=2")
        idle()
        shadowOf(app).checkActivities(false)
        assertNull(crash)
        assertTrue(centre.isShowing)

        // The turntable and the common web page replace the centre.
        js.JavascriptOpenTurntable(SdkServer.BASE + "/page/turntable")
        idle()
        assertFalse(centre.isShowing)
        val turntable = ShadowDialog.getLatestDialog() as TurnableDialog
        val turntableWeb = turntable.findViewById<WebView>(ResUtils.getResId(app, "qs_core_webview", "id"))
        assertEquals(SdkServer.BASE + "/page/turntable", shadowOf(turntableWeb).lastLoadedUrl)
        // Its own pages load in it; a link to another site opens in the browser, away from jimiJS.
        val turntableClient = shadowOf(turntableWeb).webViewClient
        // A page under the server's base stays in the web view (false); another site is handed to
        // a browser intent (true).
        assertFalse(turntableClient.shouldOverrideUrlLoading(turntableWeb, SdkServer.BASE + "/page/turntable/prize"))
        assertTrue(turntableClient.shouldOverrideUrlLoading(turntableWeb, "https://example.org/prize"))
        assertEquals(Uri.parse("https://example.org/prize"), shadowOf(game).nextStartedActivity.data)
        jsOf(turntable).closeWebView()
        idle()
        assertFalse(turntable.isShowing)

        // The centre has to be reopened because the turntable replaced it.
        touch(icon, MotionEvent.ACTION_DOWN, 100f)
        touch(icon, MotionEvent.ACTION_UP, 100f)
        // customView takes a JSON with the page type, its URL and size ratios; type common opens a
        // CommWbviewDialog.
        jsOf(ShadowDialog.getLatestDialog()).customView(
            """{"type":"common","data":"${SdkServer.BASE}/page/activity","percentL":{"0":0.5,"1":0.8},"percentP":{"0":1,"1":0.5}}"""
        )
        idle()
        val common = ShadowDialog.getLatestDialog() as CommWbviewDialog
        assertTrue(common.isShowing)
        // The width is the first value DensityUtils returns times the percentL "0" ratio of 0.5;
        // for 1080 that gives 540.
        assertEquals((DensityUtils.getHeightAndWidth(common.context)[0] * 0.5).toInt(), common.window!!.attributes.width)
        common.findViewById<ImageView>(ResUtils.getResId(app, "tv_colse_view", "id")).performClick()
        idle()
        assertFalse(common.isShowing)

        // The chat: its dialog on the page's URL, the bubble, the red point, minimise and expand.
        touch(icon, MotionEvent.ACTION_DOWN, 100f)
        touch(icon, MotionEvent.ACTION_UP, 100f)
        val chatJson = """{"type":"chat","data":"${SdkServer.BASE}/page/chat","percentL":{"0":0.6,"1":0.9},"percentP":{"0":1,"1":0.6}}"""
        // A message's red point may come before the bubble is first shown.
        ChatFloatManager.instance.initialize(game, chatJson)
        ChatFloatManager.instance.showRedPoint()
        jsOf(ShadowDialog.getLatestDialog()).customView(chatJson)
        idle()
        val chat = ShadowDialog.getLatestDialog() as ChatDialog
        assertTrue(chat.isShowing)
        val chatWeb = chat.findViewById<WebView>(ResUtils.getResId(app, "qs_core_webview", "id"))
        assertEquals(SdkServer.BASE + "/page/chat", shadowOf(chatWeb).lastLoadedUrl)
        // The chat bubble is found by its child tv_online_kefu, because the window holds several
        // views.
        val bubble = windowViews().first { it.findViewById<View>(ResUtils.getResId(app, "tv_online_kefu", "id")) != null }
        val redPoint = bubble.findViewById<View>(ResUtils.getResId(app, "v_red_point", "id"))
        jsOf(chat).notification(true)
        idle()
        assertEquals(View.VISIBLE, redPoint.visibility)
        jsOf(chat).notification(false)
        idle()
        // Turning the notification off hides the red point as INVISIBLE, not GONE, so the bubble
        // keeps its layout.
        assertEquals(View.INVISIBLE, redPoint.visibility)
        chat.findViewById<Button>(ResUtils.getResId(app, "btn_minisize", "id")).performClick()
        // Minimised, the dialog's window is 10 wide and the page is told through wk.minimize with
        // data 1; a tap on the bubble sends data 0.
        assertEquals(10, chat.window!!.attributes.width)
        assertEquals("javascript:wk.minimize('{\"data\": 1}')", shadowOf(chatWeb).lastEvaluatedJavascript)
        bubble.findViewById<View>(ResUtils.getResId(app, "tv_online_kefu", "id")).performClick()
        assertEquals("javascript:wk.minimize('{\"data\": 0}')", shadowOf(chatWeb).lastEvaluatedJavascript)

        // The page's file chooser gets the image the game's onActivityResult hands back.
        var picked: Array<Uri>? = null
        // The file-chooser params are null. The chooser starts an ACTION_PICK for a result from
        // the game activity.
        shadowOf(chatWeb).webChromeClient.onShowFileChooser(chatWeb, ValueCallback { picked = it }, null)
        val pick = shadowOf(game).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        val image = Uri.parse("content://media/external/images/media/7")
        // The result goes through QSGameSdk.onActivityResult with the same request code, and that
        // is how the pending ValueCallback gets the single picked Uri.
        QSGameSdk.instance.onActivityResult(game, pick.requestCode, android.app.Activity.RESULT_OK, Intent().setData(image))
        assertEquals(image, picked!!.single())

        // Closing the chat asks first (from the bubble or the dialog): cancel keeps it, exit
        // removes the bubble and the dialog.
        bubble.findViewById<ImageView>(ResUtils.getResId(app, "iv_close_chat_view", "id")).performClick()
        (ShadowDialog.getLatestDialog() as ChatExitDialog).btnCancel.performClick()
        // Cancelling from the bubble's close button leaves both the dialog and the bubble in
        // place.
        idle()
        assertTrue(chat.isShowing)
        assertTrue(windowViews().contains(bubble))
        chat.findViewById<ImageView>(ResUtils.getResId(app, "tv_colse_chat_view", "id")).performClick()
        val confirm = ShadowDialog.getLatestDialog() as ChatExitDialog
        confirm.btnExit.performClick()
        idle()
        assertFalse(chat.isShowing)
        assertFalse(windowViews().contains(bubble))

        // Dropped on the hide view the icon hides; a shake brings it back.
        touch(icon, MotionEvent.ACTION_DOWN, 100f)
        touch(icon, MotionEvent.ACTION_MOVE, 2000f)
        touch(icon, MotionEvent.ACTION_UP, 2000f)
        assertEquals(View.GONE, icon.visibility)
        // shake() fires the listener registered at login; the icon comes back with a toast.
        shake()
        assertEquals(View.VISIBLE, icon.visibility)
        assertEquals("浮标已回归", ShadowToast.getTextOfLatestToast())

        // The float centre's logout reaches the game's float-logout callback.
        touch(icon, MotionEvent.ACTION_DOWN, 100f)
        touch(icon, MotionEvent.ACTION_UP, 100f)
        // JavascriptSwitchUser from the centre logs the player out: the float-logout callback gets
        // 0, the stored open id becomes empty and the icon is hidden.
        jsOf(ShadowDialog.getLatestDialog()).JavascriptSwitchUser()
        assertEquals(0 to "账号登出成功", waitFor("the float logout") { floatLogout })
        assertEquals("", SdkLoginInfo.instance.openId)
        assertEquals(View.GONE, icon.visibility)

        // onDestroy releases the icon and stops the shake listener it registered.
        assertTrue(sensors.listeners.any { it is SensorManagerHelper })
        QSGameSdk.instance.onDestroy(game)
        assertFalse(windowViews().contains(icon))
        assertFalse(sensors.listeners.any { it is SensorManagerHelper })
    }

    /**
     * Two accelerometer readings 60 ms apart; the jump counts as a shake while the readings are at
     * most 100 s apart (a change of at least one per millisecond), so a busy machine still shakes.
     */
    private fun shake() {
        val manager = app.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        val accelerometer = manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
        // x jumps from 0 to 100000 with y and z at 0, which is a change large enough to count as a
        // shake over the 60 ms gap.
        for (x in listOf(0f, 100000f)) {
            shadowOf(manager).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, floatArrayOf(x, 0f, 0f)).build()
            )
            // This is a real sleep: the gap between the readings is wall-clock time, so idling the
            // looper cannot replace it.
            Thread.sleep(60)
        }
        // Runs any main-looper work the readings queued, such as the recall and its toast, so the
        // icon is visible when shake() returns.
        idle()
    }
}
