/*
 * Drives the real start path end to end: WelcomeActivity shows the privacy dialog, the confirm
 * button gives consent, and the activity it starts next is built as MainActivity, whose initialize
 * sends the init request to SdkServer. The OAID checked in that request and in MsaDeviceIdsHandler
 * must equal the ANDROID_ID written into secure settings first.
 */
package cn.elrero.gamesdk.base.msa

import android.content.Intent
import android.provider.Settings
import android.widget.Button
import cn.elrero.gamesdk.base.WelcomeActivity
import cn.elrero.gamesdk.impl.ChannelRun
import cn.elrero.gamesdk.impl.ChannelRun.waitFor
import cn.evmevex.support.ResUtils
import com.dorvelin.qs.cn.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import qs.server.SdkServer

/**
 * After consent the start reads the device ids through the MSA SDK, and the init request that
 * MainActivity's initialize sends carries the device's OAID. (StartTest: privacyStatus 1 reads none.)
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DeviceIdsTest {

    @After
    fun stopServer() = SdkServer.stop()

    @Test
    fun initRequestCarriesTheOaidAfterConsent() {
        val app = RuntimeEnvironment.getApplication()
        // Written before anything starts, so the ids read after consent see this value.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "5f3c9a0e7b21d4c8")
        SdkServer.start()
        SdkServer.setPrivacyStatus(2, 0)
        ChannelRun.bindFloatingService()
        // A launcher intent for the app's own package, the way the home screen would start
        // WelcomeActivity.
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java, launch).setup().get()
        // Waits until a dialog is actually showing, not just created.
        val dialog = waitFor { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } }
        dialog.findViewById<Button>(ResUtils.getResId(app, "qs_base_btn_confirm", "id")).performClick()

        Robolectric.buildActivity(MainActivity::class.java, waitFor { shadowOf(welcome).nextStartedActivity }).setup()
        assertEquals("5f3c9a0e7b21d4c8", waitFor { SdkServer.lastInitRequest() }.getString("oaid"))
        assertEquals("5f3c9a0e7b21d4c8", MsaDeviceIdsHandler.oaid)
    }
}
