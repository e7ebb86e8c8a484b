/*
 * Checks that initialize's answer follows the server's init result on channel "1". Without
 * ChannelRun.start, only the floating service is bound, and the app's own config is used as it
 * stands. The server is stopped after each test so that its failure switch does not carry over.
 */
package cn.elrero.gamesdk.impl

import android.app.Activity
import cn.elrero.gamesdk.base.QSGameSdk
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import qs.server.SdkServer

/**
 * QSGameSdk.initialize through the shell app's start, ChannelSdkReflector, ChannelSdkProxy,
 * SdkGenerator and the official channel "1" (the app's own qs_cfg.properties) to the server
 * stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class ChannelSdkProxyTest {

    @After
    fun stopServer() = SdkServer.stop()

    /** -1 while the server's init fails; 0 once it answers. */
    @Test
    fun initializeAnswersTheServersInit() {
        SdkServer.start()
        ChannelRun.bindFloatingService()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // While the failure switch is on, initialize answers -1. Once the switch is cleared, the
        // next initialize on the same activity answers 0.
        SdkServer.setInitFails(true)
        assertEquals(-1, ChannelRun.call { QSGameSdk.instance.initialize(activity, false, it) }.first)
        SdkServer.setInitFails(false)
        assertEquals(0, ChannelRun.call { QSGameSdk.instance.initialize(activity, false, it) }.first)
    }
}
