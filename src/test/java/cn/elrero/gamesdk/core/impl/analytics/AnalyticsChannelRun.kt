package cn.elrero.gamesdk.core.impl.analytics

import android.app.Activity
import android.content.res.AssetManager
import android.os.Looper
import cn.elrero.gamesdk.base.ICallback
import cn.elrero.gamesdk.base.QSGameSdk
import cn.elrero.gamesdk.base.widget.dialog.AgreementDialog
import cn.elrero.gamesdk.core.QSCoreSdk
import cn.elrero.gamesdk.core.entity.ChargeInfo
import cn.elrero.gamesdk.core.entity.RoleInfo
import com.dorvelin.qs.cn.GameApplication
import org.junit.After
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import qs.server.SdkServer
import java.io.File
import java.time.Duration
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * The app started with one analytics channel (QS_ANALYTICS_ID in qs_game/qs_cfg.properties) through
 * QSGameSdk -> channel "1" -> QSCoreSdk -> AnalyticsManager -> that channel's SDK stand-in. Each
 * subclass is one app start ([AnalyticsApp]; one JVM: the singletons live per JVM).
 */
abstract class AnalyticsChannelRun {

    protected lateinit var activity: Activity

    @After
    fun stopServer() = SdkServer.stop()

    /**
     * Starts the app (consent given or refused in the agreement dialog), initializes it, and plays
     * the events a game session sends: role create, enter, upgrade, then register, login and a paid
     * order as QSCoreSdk reports them after its login and order polling.
     */
    protected fun playSession(consent: Boolean) {
        SdkServer.start()
        SdkServer.setPrivacyStatus(if (consent) 0 else 2, 0)
        SdkServer.putInitValue("float_icon_url", "")
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()

        var agreement = -1
        QSGameSdk.instance.callAgreementDialog(activity, answer { code, _ -> agreement = code })
        if (!consent) {
            (waitFor { ShadowDialog.getLatestDialog() as? AgreementDialog }).btnCancel.performClick()
        }
        waitFor { agreement.takeIf { it >= 0 } }

        var init: Int? = null
        QSGameSdk.instance.initialize(activity, true, answer { code, _ -> init = code })
        assertEquals(0, waitFor { init })

        val core = QSCoreSdk.getInstance()
        val role = RoleInfo().apply {
            openId = "u1"; roleId = "r1"; roleName = "hero"; roleLevel = "7"; serverNo = "1"; serverName = "s1"
        }
        val none = object : cn.elrero.gamesdk.core.ICallback {
            override fun onResult(code: Int, result: String) {}
        }
        core.roleCreate(activity, role, none)
        core.roleLauncher(activity, role, none)
        core.roleUpgrade(activity, role, none)
        core.onResume(activity)
        core.onPause(activity)

        val analytics = AnalyticsManager.instance
        analytics.reportLogout(activity, "u1")
        analytics.reportLogin(activity, "u1")
        val order = ChargeInfo().apply { orderId = "o1"; productId = "p1"; productName = "gems"; amount = 600 }
        analytics.reportPayment(activity, "o1", order)
        idle(500)
    }

    /** The events AnalyticsManager2 sent to the server stand-in, once [expected] are all there. */
    protected fun serverEvents(vararg expected: String): List<String> {
        repeat(100) {
            val events = SdkServer.channelReports().map { it.optString("event") }
            if (events.containsAll(expected.toList())) return events
            idle(50)
            Thread.sleep(20)
        }
        return SdkServer.channelReports().map { it.optString("event") }
    }

    private fun answer(block: (Int, String) -> Unit) = object : ICallback {
        override fun onResult(code: Int, result: String) = block(code, result)
    }

    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun <T> waitFor(get: () -> T?): T {
        repeat(150) {
            get()?.let { return it }
            idle(50)
            Thread.sleep(20)
        }
        throw AssertionError("timed out")
    }
}

/**
 * The shell app started with QS_ANALYTICS_ID set to [analyticsId] in its qs_game/qs_cfg.properties
 * (its assets as packed, that one line changed).
 */
abstract class AnalyticsApp(private val analyticsId: Int) : GameApplication() {
    private var overlay: AssetManager? = null

    override fun getAssets(): AssetManager {
        overlay?.let { return it }
        val packed = super.getAssets()
        val cfg = packed.open("qs_game/qs_cfg.properties").bufferedReader().readText()
            .replace(Regex("QS_ANALYTICS_ID=\\d*"), "QS_ANALYTICS_ID=$analyticsId")
        val zip = File.createTempFile("qs_assets", ".zip").apply { deleteOnExit() }
        ZipOutputStream(zip.outputStream()).use { out ->
            out.putNextEntry(ZipEntry("assets/qs_game/qs_cfg.properties"))
            out.write(cfg.toByteArray())
            out.putNextEntry(ZipEntry("assets/qs_game/qs_analytics.json"))
            out.write(packed.open("qs_game/qs_analytics.json").use { it.readBytes() })
        }
        // The packed assets, then the changed file, which is looked up first.
        val assets = AssetManager::class.java.getDeclaredConstructor().newInstance()
        val addAssetPath = AssetManager::class.java.getMethod("addAssetPath", String::class.java)
        addAssetPath.invoke(assets, packageResourcePath)
        addAssetPath.invoke(assets, zip.path)
        overlay = assets
        return assets
    }
}
