/*
 * Runs the whole start as one ordered sequence against SdkServer, with ChannelRun's floating
 * service bound before the test. First it follows the launcher intent through the agreement dialog
 * to MainActivity. It then launches WelcomeActivity again after changing the server's privacy
 * status and installing a package. Finally it replays the Application's start calls. The steps
 * share the SDK singleton's state, so the consent given by the confirm click is what the final
 * restart reads back.
 */
package com.dorvelin.qs.cn

import android.content.Intent
import android.content.pm.PackageInfo
import android.provider.Settings
import android.webkit.WebView
import android.widget.Button
import cn.elrero.gamesdk.base.QSGameSdk
import cn.elrero.gamesdk.base.WelcomeActivity
import cn.elrero.gamesdk.base.msa.MsaDeviceIdsHandler
import cn.elrero.gamesdk.impl.ChannelRun
import cn.elrero.gamesdk.impl.ChannelRun.waitFor
import cn.evmevex.support.ResUtils
import com.cynevo.fumoBridge.FumoBridge
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import qs.server.SdkServer
import wendu.dsbridge.DWebView

/**
 * The start: launcher intent -> WelcomeActivity -> agreement dialog (the server's text) -> confirm
 * -> splash -> MainActivity with its DWebView and FumoBridge; a launch whose consent answers 3 starts
 * the labs game; the consent is kept across a restart.
 * The server's privacyStatus (1) keeps the device ids unread.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTest {

    @Before
    fun startServer() {
        SdkServer.start()
        ChannelRun.bindFloatingService()
    }

    @After
    fun stopServer() = SdkServer.stop()

    @Test
    fun launcherReachesMainActivityAfterConfirm() {
        val app = RuntimeEnvironment.getApplication()
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "5f3c9a0e7b21d4c8")
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        assertEquals(WelcomeActivity::class.java.name,
            app.packageManager.queryIntentActivities(launch, 0).single().activityInfo.name)
        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java, launch).setup().get()

        // ChannelRun's waitFor, not a local helper; it returns the newest dialog once it is
        // showing.
        val dialog = waitFor { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } }
        val web = dialog.findViewById<WebView>(ResUtils.getResId(app, "qs_base_webview", "id"))
        // The agreement must reach the WebView through loadDataWithBaseURL and contain the
        // expected phrase.
        assertTrue(shadowOf(web).lastLoadDataWithBaseURL.data.contains("用户协议与隐私政策"))
        assertEquals(false, QSGameSdk.instance.requestAgreement())

        dialog.findViewById<Button>(ResUtils.getResId(app, "qs_base_btn_confirm", "id")).performClick()
        // The click stores consent at once: requestAgreement() is true with no looper idling in
        // between.
        assertEquals(true, QSGameSdk.instance.requestAgreement())

        val next = waitFor { shadowOf(welcome).nextStartedActivity }
        // The next screen is reached by an implicit intent whose action is the package name,
        // resolved to MainActivity through the manifest.
        assertEquals(app.packageName, next.action)
        assertEquals(MainActivity::class.java.name, app.packageManager.resolveActivity(next, 0)!!.activityInfo.name)
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        val webView = main.findViewById<DWebView>(ResUtils.getResId(app, "webView", "id"))
        // The bridge must be registered under the empty namespace.
        assertTrue(webView.javascriptObjects[""] is FumoBridge)
        // The server's privacyStatus is 1: the device ids are not read, the init request's oaid is empty.
        assertEquals("", waitFor { SdkServer.lastInitRequest() }.getString("oaid"))
        assertEquals("", MsaDeviceIdsHandler.oaid)

        // Launched again with the server asking for tt_check, the consent answers 3; with the labs
        // package installed the welcome screen starts the labs game, which MainActivity declares.
        SdkServer.setPrivacyStatus(1, 1)
        // Only the package name is set; installing it in the shadow package manager is enough for
        // the labs branch.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.ss.android.lark" })
        val again = Robolectric.buildActivity(WelcomeActivity::class.java, launch).setup().get()
        val labs = waitFor { shadowOf(again).nextStartedActivity }
        // The labs action is the package name plus "-labs-game".
        assertEquals("${app.packageName}-labs-game", labs.action)
        assertEquals(MainActivity::class.java.name, app.packageManager.resolveActivity(labs, 0)!!.activityInfo.name)

        // A restart of the app (its Application's two calls) reads the stored consent back.
        QSGameSdk.instance.attachBaseContext(app, app.baseContext)
        QSGameSdk.instance.initApplication(app)
        assertEquals(true, QSGameSdk.instance.requestAgreement())
    }
}
