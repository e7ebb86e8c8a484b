/*
 * Drives one scripted player session through the public QSGameSdk calls, so each subclass only
 * asserts on its channel's call log and on serverEvents(). playSession must run first in a test,
 * because it fills openId and orderId, which the assertions then read. AnalyticsApp supplies the
 * app start by serving assets whose config names one channel id. Those assets are built on the
 * first getAssets call and reused afterwards.
 */
package cn.elrero.gamesdk.core.impl.analytics

import android.content.res.AssetManager
import cn.elrero.gamesdk.base.QSGameSdk
import cn.elrero.gamesdk.base.entity.QSChargeInfo
import cn.elrero.gamesdk.base.entity.QSRoleInfo
import cn.elrero.gamesdk.base.widget.dialog.AgreementDialog
import cn.elrero.gamesdk.core.GameSession
import cn.elrero.gamesdk.core.impl.charge.ChargeDialog
import com.dorvelin.qs.cn.GameApplication
import org.junit.After
import org.junit.Assert.assertEquals
import org.robolectric.shadows.ShadowDialog
import qs.server.SdkServer
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * The app started with one analytics channel (QS_ANALYTICS_ID in qs_game/qs_cfg.properties) through
 * QSGameSdk -> channel "1" -> QSCoreSdk -> AnalyticsManager -> that channel's SDK stand-in. Each
 * subclass is one app start ([AnalyticsApp]; one JVM: the singletons live per JVM).
 */
abstract class AnalyticsChannelRun {

    /** The open id the server gave the guest, and the id of the order it paid. */
    protected lateinit var openId: String
    protected lateinit var orderId: String

    @After
    fun stopServer() = SdkServer.stop()

    /**
     * Starts the app (consent given or refused in the agreement dialog), initializes it and plays a
     * session through QSGameSdk: a new guest's login, role create, enter and upgrade, resume and
     * pause, and a 6 yuan order paid in the cashier, which the order polling finds paid. Then lets
     * two seconds of wall clock pass, so that a late report (or one that should not come) is in.
     */
    protected fun playSession(consent: Boolean) {
        val s = GameSession()
        if (consent) {
            // With consent, the plain initialize path is taken, and it must answer 0.
            assertEquals(0, s.initialize())
        } else {
            // The server's privacy status is set before the agreement call, and the dialog's
            // cancel button then answers 4. initialize runs after that refusal, so the SDK starts
            // without consent.
            SdkServer.setPrivacyStatus(2, 0)
            var agreement: Int? = null
            QSGameSdk.instance.callAgreementDialog(s.game, s.answer { code, _ -> agreement = code })
            s.waitFor("the agreement") { ShadowDialog.getLatestDialog() as? AgreementDialog }.btnCancel.performClick()
            assertEquals(4, agreement)
            var init: Int? = null
            QSGameSdk.instance.initialize(s.game, true, s.answer { code, _ -> init = code })
            assertEquals(0, s.waitFor("initialize") { init })
        }
        // The server's message serves as the assertion message, so a failed login shows why.
        val (code, msg) = s.guestLogin()
        assertEquals(msg, 0, code)
        val openId = QSGameSdk.instance.currentOpenId
        this.openId = openId

        val role = QSRoleInfo().apply {
            this.openId = openId; roleId = "r1"; roleName = "hero"; roleLevel = "7"; serverNo = "1"; serverName = "s1"
        }
        // All three calls go out before any answer is awaited, and the callbacks may land in any
        // order; the check only needs three zeros.
        val reports = mutableListOf<Int>()
        QSGameSdk.instance.roleCreate(s.game, role, s.answer { c, _ -> reports.add(c) })
        QSGameSdk.instance.roleLauncher(s.game, role, s.answer { c, _ -> reports.add(c) })
        QSGameSdk.instance.roleUpgrade(s.game, role, s.answer { c, _ -> reports.add(c) })
        assertEquals(listOf(0, 0, 0), s.waitFor("the role reports") { reports.takeIf { it.size == 3 } })
        // Resume comes before pause, the order in which the channels' logs are checked.
        QSGameSdk.instance.onResume(s.game)
        QSGameSdk.instance.onPause(s.game)

        val order = QSChargeInfo().apply {
            // amount is 600 for the 6 yuan order. Channels that report yuan show 6 (600 / 100);
            // others pass 600 on unchanged.
            this.openId = openId; roleId = "r1"; roleName = "hero"; serverNo = "1"; productId = "p1"; productName = "gems"; amount = 600
        }
        var paid: Int? = null
        QSGameSdk.instance.charge(s.game, order, s.answer { c, _ -> paid = c })
        val cashier = s.waitFor("the cashier") { ShadowDialog.getLatestDialog() as? ChargeDialog }
        // The order exists by the time the cashier shows, so its id is taken now. It is marked
        // with status 0 before the page reports payment, letting the polling find it paid.
        orderId = SdkServer.lastOrderId()
        SdkServer.setOrderStatus(orderId, 0)
        // These are the cashier page's JavaScript calls: the order first, then the pay notice. The
        // pay callback already holds 0 when they return.
        s.jsOf(cashier).JavascriptPaymentOrder(orderId)
        s.jsOf(cashier).payNotify("1")
        assertEquals(0, paid)
        // A pay report is expected only with consent; waiting for one without consent would time
        // out.
        if (consent) {
            s.waitFor("the pay report") { serverEvents().takeIf { "pay" in it } }
        }
        s.runFor(2000)
    }

    /** The events ChannelEventReporter sent to the server stand-in. */
    protected fun serverEvents() = SdkServer.channelReports().map { it.optString("event") }
}

/**
 * The shell app started with QS_ANALYTICS_ID set to [analyticsId] in its qs_game/qs_cfg.properties
 * (its assets as packed, that one line changed).
 */
abstract class AnalyticsApp(private val analyticsId: Int) : GameApplication() {
    /**
     * Built on the first getAssets call and returned from then on, so the zip is written once per
     * app instance.
     */
    private var overlay: AssetManager? = null

    override fun getAssets(): AssetManager {
        overlay?.let { return it }
        val packed = super.getAssets()
        // The regex also matches an empty value (\d* allows no digits), so QS_ANALYTICS_ID= gets
        // the id too. A config without the key is left unchanged.
        val cfg = packed.open("qs_game/qs_cfg.properties").bufferedReader().readText()
            .replace(Regex("QS_ANALYTICS_ID=\\d*"), "QS_ANALYTICS_ID=$analyticsId")
        // The temporary zip is removed when the JVM exits. Its entries sit under assets/ because
        // an added asset path resolves open() names inside that folder.
        val zip = File.createTempFile("qs_assets", ".zip").apply { deleteOnExit() }
        ZipOutputStream(zip.outputStream()).use { out ->
            out.putNextEntry(ZipEntry("assets/qs_game/qs_cfg.properties"))
            out.write(cfg.toByteArray())
            // qs_analytics.json is copied unchanged next to the changed config.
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
