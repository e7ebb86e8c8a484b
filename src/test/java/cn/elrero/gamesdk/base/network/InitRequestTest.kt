/*
 * Calls ApiRequester.initSdk directly and checks the parsed answer. The code must be 0, the
 * InitBean's skin must be the value put on SdkServer beforehand, and its page and icon URLs must
 * sit under SdkServer.BASE. requestInit turns the callback into a return value by polling.
 */
package cn.elrero.gamesdk.base.network

import android.os.Looper
import cn.elrero.gamesdk.base.entity.ResultInfo
import cn.elrero.gamesdk.base.entity.bean.InitBean
import cn.elrero.gamesdk.base.internal.IRequestCallback
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import qs.server.SdkServer
import java.time.Duration

/**
 * The init request as the SDK makes it: ApiRequester builds the body through the native SdkDrive,
 * VolleyRequest posts it to the server stand-in (ApiEndpoints set up by the app's own start), and
 * the answer parses into an InitBean.
 */
@RunWith(RobolectricTestRunner::class)
class InitRequestTest {

    @After
    fun stopServer() = SdkServer.stop()

    @Test
    fun initAnswerGivesInitBean() {
        SdkServer.start()
        // The InitBean's skin must echo this 9 back.
        SdkServer.putInitValue("skin", 9)

        val answer = requestInit()
        assertEquals(0, answer.code)
        val bean = InitBean.toBean(answer.data)!!
        assertEquals(9, bean.skin)
        assertEquals(SdkServer.BASE + "/page/agreement", bean.userAgreementUrl)
        assertEquals(SdkServer.BASE + "/static/float_icon.png", bean.floatIconUrl)
    }

    private fun requestInit(): ResultInfo {
        var result: ResultInfo? = null
        ApiRequester.getInstance().initSdk(RuntimeEnvironment.getApplication(), object : IRequestCallback {
            override fun onResponse(resultInfo: ResultInfo) {
                result = resultInfo
            }
        })
        // Up to 300 rounds of 50 ms looper time plus a 20 ms sleep. The return inside let is a
        // non-local return that ends requestInit as soon as the callback has set result.
        repeat(300) {
            result?.let { return it }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
        throw AssertionError("no answer")
    }
}
