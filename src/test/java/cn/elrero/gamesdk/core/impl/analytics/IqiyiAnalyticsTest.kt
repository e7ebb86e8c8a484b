/*
 * Runs a consented session under channel 6. It compares that channel SDK's whole call log, with
 * debug switches left out, against the expected sequence.
 */
package cn.elrero.gamesdk.core.impl.analytics

import com.iqiyi.qilin.trans.QiLinTrans
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** QS_ANALYTICS_ID 6: iQiyi QiLin. */
@RunWith(RobolectricTestRunner::class)
@Config(application = IqiyiAnalyticsTest.App::class)
class IqiyiAnalyticsTest : AnalyticsChannelRun() {

    @Test
    fun qiLinIsToldOfTheSession() {
        playSession(consent = true)
        val calls = QiLinTrans.calls.filterNot { it.startsWith("setDebug") }
        // Only the start of init is fixed; its later fields are not checked.
        assertTrue(calls.toString(), calls[0].startsWith("init 600001 qs "))
        // After init the order is exact. There is no call for entering the server or for pause,
        // and the order's money is 6 (the 600 amount in yuan) with playSession's order id.
        assertEquals(
            listOf(
                "uploadTrans register", "uploadTrans login",
                "uploadTrans create_role {\"role_name\":\"hero\",\"role_level\":\"7\"}",
                "uploadTrans upgrade {\"role_name\":\"hero\",\"role_level\":\"7\"}",
                "onResume", "uploadTrans place_order {\"money\":6,\"bill_id\":\"$orderId\"}"
            ),
            calls.drop(1)
        )
    }

    class App : AnalyticsApp(6)
}
