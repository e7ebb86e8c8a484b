/*
 * Starts channel 7 with a config whose merchant_id is empty and checks that initialize answers
 * exactly one -1.
 */
package cn.elrero.gamesdk.impl

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Channel "7" (Bilibili) with an incomplete bilibili_config.json. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ChannelBilibiliConfigTest {

    /** A missing id makes initialize answer -1 once, without starting the SDK. */
    @Test
    fun initializeAnswersOnceWithFailure() {
        val config = """{"merchant_id": "", "app_id": "2001", "app_key": "k", "server_id": "3001"}"""
        ChannelRun.start("7", mapOf("bilibili_config.json" to config))
        // Comparing the whole list of codes also fails if a second answer arrives, not just if the
        // code is wrong.
        assertEquals(listOf(-1), ChannelRun.initAnswers.map { it.first })
    }
}
