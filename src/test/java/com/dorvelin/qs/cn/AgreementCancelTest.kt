/*
 * Opens the SDK's agreement dialog from a bare activity, presses its cancel button, and checks
 * three things: the callback gets exactly one code, 4; requestAgreement() is then false; and it is
 * still false after the Application's two start calls run again on the same singleton. SdkServer
 * runs around the test. The dialog appears only after posted work has run, so the test pumps the
 * main looper until the dialog is showing.
 */
package com.dorvelin.qs.cn

import android.app.Activity
import android.os.Looper
import android.widget.Button
import cn.elrero.gamesdk.base.ICallback
import cn.elrero.gamesdk.base.QSGameSdk
import cn.evmevex.support.ResUtils
import org.junit.After
import org.junit.Assert.assertEquals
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
import java.time.Duration

/**
 * Refusing the agreement answers 4 and leaves consent off, also after a restart. (Its own class:
 * the app's start runs once per process.)
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AgreementCancelTest {

    @Before
    fun startServer() = SdkServer.start()

    @After
    fun stopServer() = SdkServer.stop()

    @Test
    fun cancelAnswersFourAndConsentStaysOff() {
        val app = RuntimeEnvironment.getApplication()
        // WelcomeActivity ends the process on code 4, so the dialog is called from a plain activity.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val codes = mutableListOf<Int>()
        QSGameSdk.instance.callAgreementDialog(activity, object : ICallback {
            override fun onResult(code: Int, result: String) {
                codes.add(code)
            }
        })
        var dialog = ShadowDialog.getLatestDialog()
        // Up to 300 rounds, each with 50 ms of looper time and 20 ms of real sleep so other
        // threads can post back. If no dialog ever appears, the !! below throws.
        repeat(300) {
            if (dialog?.isShowing == true) return@repeat
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
            dialog = ShadowDialog.getLatestDialog()
        }
        dialog!!.findViewById<Button>(ResUtils.getResId(app, "qs_base_btn_cancel", "id")).performClick()

        // listOf(4) fails on a second callback as well as on none.
        assertEquals(listOf(4), codes)
        assertEquals(false, QSGameSdk.instance.requestAgreement())
        QSGameSdk.instance.attachBaseContext(app, app.baseContext)
        QSGameSdk.instance.initApplication(app)
        assertEquals(false, QSGameSdk.instance.requestAgreement())
    }
}
