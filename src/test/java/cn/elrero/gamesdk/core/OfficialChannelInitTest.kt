/*
 * Checks the official channel's gate on initialize: a login before it is refused, and a second
 * initialize gets no answer.
 */
package cn.elrero.gamesdk.core

import cn.elrero.gamesdk.base.QSGameSdk
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import qs.server.SdkServer

/** The official channel "1" before and after initialize: calls before it refused, a repeat ignored. */
@RunWith(RobolectricTestRunner::class)
class OfficialChannelInitTest {
    private lateinit var s: GameSession

    @Before
    fun start() {
        s = GameSession()
    }

    @After
    fun stopServer() = SdkServer.stop()

    @Test
    fun callsBeforeInitializeAreRefusedAndARepeatIsIgnored() {
        var login: Pair<Int, String>? = null
        QSGameSdk.instance.login(s.game, s.answer { code, msg -> login = code to msg })
        // login!! comes right after the call, so the refusal must arrive synchronously or this
        // line throws.
        assertEquals(-1, login!!.first)

        // The first initialize must answer 0; only after that is the repeat tried.
        assertEquals(0, s.initialize())
        var again: Int? = null
        QSGameSdk.instance.initialize(s.game, true, s.answer { code, _ -> again = code })
        // The answer would come after the server's: two seconds of wall clock.
        s.runFor(2000)
        // No answer within 2 s of wall clock counts as the repeat being ignored.
        assertNull(again)
    }
}
