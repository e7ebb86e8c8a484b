/*
 * Brings the game SDK up the way the shell app does, then lets tests drive its callback-style
 * calls synchronously. start rewrites the packaged config to name the chosen channel, lays it over
 * the app's assets, binds the core's floating service, and then runs the start-up steps in order:
 * attach, application init, privacy consent, welcome init and initialize. call and answers run the
 * main looper until a callback fires, and for login, logout and charge they keep calls at least
 * 1.6 s apart. login, role and loggedInCharge build the logged-in state that charge and role tests
 * need.
 */
package cn.elrero.gamesdk.impl

import android.app.Activity
import android.content.ComponentName
import android.content.res.AssetManager
import android.os.Looper
import cn.elrero.gamesdk.base.ICallback
import cn.elrero.gamesdk.base.QSGameSdk
import cn.elrero.gamesdk.base.entity.QSChargeInfo
import cn.elrero.gamesdk.base.entity.QSRoleInfo
import cn.elrero.gamesdk.core.impl.floating.FloatingCenterService
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import qs.server.SdkServer
import java.io.File
import java.util.concurrent.TimeUnit
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * Runs the SDK as the shell app and its welcome screen do (attachBaseContext, initApplication,
 * consent, channel init, initialize) on the channel that qs_game/qs_cfg.properties names, against
 * the server stand-in. The SDK starts once per JVM; each test gets a new game activity.
 */
object ChannelRun {
    /**
     * Set on the first start; later starts skip the whole setup.
     */
    private var started = false
    /**
     * Wall-clock time of the last spaced call, shared by every test in the JVM.
     */
    private var lastSpaced = 0L

    /** The answer of the first initialize. */
    var initAnswers: List<Pair<Int, String>> = emptyList()

    /**
     * Names [channelId] in the app's qs_game/qs_cfg.properties, with [assets] beside it (an asset
     * path laid over the app's own, as a packaged config would be), then starts the SDK once.
     */
    fun start(channelId: String, assets: Map<String, String> = emptyMap()): Activity {
        // The server is started on every call, even when the SDK is already up, because other test
        // classes stop it in their @After.
        SdkServer.start()
        // After the first start, channelId and assets are ignored; the call only gives a fresh
        // activity.
        if (started) return activity()
        started = true
        val app = RuntimeEnvironment.getApplication()
        // The regex's dot stops at the line end, so only the value of the QS_CHANNEL_ID line is
        // replaced. For example, QS_CHANNEL_ID=1 becomes QS_CHANNEL_ID=5.
        val cfg = app.assets.open("qs_game/qs_cfg.properties").bufferedReader().readText()
            .replace(Regex("QS_CHANNEL_ID=.*"), "QS_CHANNEL_ID=$channelId")
        val zip = File.createTempFile("qs_cfg", ".zip").apply { deleteOnExit() }
        // Each entry goes under "assets/" so that the zip looks like a packaged APK's asset tree.
        // The rewritten config is added last and overrides any entry of the same name in assets.
        ZipOutputStream(zip.outputStream()).use { out ->
            (assets + ("qs_game/qs_cfg.properties" to cfg)).forEach { (name, text) ->
                out.putNextEntry(ZipEntry("assets/$name"))
                out.write(text.toByteArray())
            }
        }
        // addAssetPath is not public API, so it is called by reflection. The added path then
        // answers app.assets lookups, as the comment on start describes.
        AssetManager::class.java.getMethod("addAssetPath", String::class.java).invoke(app.assets, zip.path)
        // The service is bound before attachBaseContext and initApplication, so the core's bind
        // request finds it.
        bindFloatingService()
        QSGameSdk.instance.attachBaseContext(app, app)
        QSGameSdk.instance.initApplication(app)
        val activity = activity()
        // The privacy status is set before the agreement dialog is called, so the dialog's answer
        // follows from the server's privacy status.
        SdkServer.setPrivacyStatus(0, 0)
        call { QSGameSdk.instance.callAgreementDialog(activity, it) }
        call { cb -> QSGameSdk.instance.initWelcomeActivity(activity) { code, msg -> cb.onResult(code, msg) } }
        initAnswers = answers { QSGameSdk.instance.initialize(activity, false, it) }
        return activity
    }

    /** Android binds the core's float service on request; Robolectric needs to be given it. */
    fun bindFloatingService() {
        val app = RuntimeEnvironment.getApplication()
        val binder = Robolectric.setupService(FloatingCenterService::class.java).onBind(null)
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, FloatingCenterService::class.java), binder)
    }

    fun activity(): Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /**
     * Makes the call with a callback and returns its first answer (code, result), running the main
     * looper. A spaced call (login, logout, charge) waits out the SDK's 1.5 s between repeats.
     */
    fun call(spaced: Boolean = false, block: (ICallback) -> Unit): Pair<Int, String> =
        answers(spaced, 0, block).firstOrNull() ?: throw AssertionError("no answer")

    /** Every answer the call gets within [settleMs] after its first one. */
    fun answers(spaced: Boolean = false, settleMs: Long = 1000, block: (ICallback) -> Unit): List<Pair<Int, String>> {
        if (spaced) {
            // Waits until 1600 ms have passed since the last spaced call, 100 ms more than the
            // SDK's 1.5 s. Example: the last call was at 10 000 and it is now 10 400, so the wait
            // is 1200 ms. If it is already past 11 600, the wait is 0.
            Thread.sleep(maxOf(0L, lastSpaced + 1600 - System.currentTimeMillis()))
            lastSpaced = System.currentTimeMillis()
        }
        val answers = mutableListOf<Pair<Int, String>>()
        block(object : ICallback {
            override fun onResult(code: Int, result: String) {
                answers.add(code to result)
            }
        })
        // Gives up after 20 s. An empty list is returned, and call turns that into "no answer".
        val end = System.currentTimeMillis() + 20_000
        var settle = -1L
        while (System.currentTimeMillis() < end) {
            // The settle deadline is fixed once, at the first answer. With settleMs 0, as call
            // passes it, the loop breaks in the same pass. With 1000, an answer seen at 3 000 ends
            // the loop at or after 4 000.
            if (answers.isNotEmpty() && settle < 0) settle = System.currentTimeMillis() + settleMs
            // While settle is -1, this range test is false, so the loop keeps idling.
            if (settle in 0..System.currentTimeMillis()) break
            // Each pass advances the main looper's clock by 100 ms, so posted delays inside the
            // SDK run, and sleeps 10 ms in real time for work on other threads.
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS)
            Thread.sleep(10)
        }
        // Runs whatever is still queued, so follow-up tasks of the answer do not spill into the
        // next call.
        shadowOf(Looper.getMainLooper()).idle()
        return answers
    }

    /** Runs the main looper until [get] gives a value (at most 20 s). */
    fun <T> waitFor(get: () -> T?): T {
        // Same 20 s limit and stepping as answers. A null from get keeps it waiting.
        val end = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < end) {
            get()?.let { return it }
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS)
            Thread.sleep(10)
        }
        throw AssertionError("timed out")
    }

    /** A callback for calls whose answer comes later than the test looks. */
    val noAnswer = object : ICallback {
        override fun onResult(code: Int, result: String) {}
    }

    /**
     * Logs in through the channel and the server ([signIn]: what the player does on the channel's
     * sign-in page, if it has one); returns the open id.
     */
    fun login(activity: Activity, signIn: () -> Unit = {}): String {
        // signIn runs right after login is requested, inside the block, so a sign-in page the
        // login opened can be acted on before the looper runs.
        val (code, result) = call(true) { QSGameSdk.instance.login(activity, it); signIn() }
        // Fails with the SDK's result text as the message when login does not answer 0.
        assertEquals(result, 0, code)
        return QSGameSdk.instance.currentOpenId
    }

    /**
     * These field values match the ones loggedInCharge puts on the charge. The level "12" is what
     * the role-report tests expect before an upgrade.
     */
    fun role(openId: String) = QSRoleInfo().apply {
        this.openId = openId
        roleId = "r1"
        roleName = "hero"
        roleLevel = "12"
        serverNo = "s1"
        serverName = "server one"
    }

    /** Logs in, reports the role entering the game and returns a charge of 6 yuan for it. */
    fun loggedInCharge(activity: Activity, signIn: () -> Unit = {}): QSChargeInfo {
        val openId = login(activity, signIn)
        // The role enters the game before the charge is built, so the charge's role matches the
        // one already reported.
        assertEquals(0, call { QSGameSdk.instance.roleLauncher(activity, role(openId), it) }.first)
        return QSChargeInfo().apply {
            this.openId = openId
            roleId = "r1"
            roleName = "hero"
            roleLevel = "12"
            serverNo = "s1"
            serverName = "server one"
            productId = "gem60"
            productName = "60 gems"
            amount = 600
        }
    }
}
