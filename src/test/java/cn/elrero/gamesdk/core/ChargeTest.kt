/*
 * Walks one charge through the official channel with a logged-in guest. A charge before any role
 * report is refused; after a role report the cashier dialog opens on the server's cashier page,
 * and the page's JavaScript calls drive the rest through SdkJsImpl. A finished payment answers 0
 * and keeps the order in MMKV until the server's event check reports it paid and polling removes
 * it. A second cashier closed by its icon answers -1. All answers collect in one list, so their
 * indices follow the call order.
 */
package cn.elrero.gamesdk.core

import android.widget.ImageView
import cn.elrero.gamesdk.base.QSGameSdk
import cn.elrero.gamesdk.base.entity.QSChargeInfo
import cn.elrero.gamesdk.base.entity.QSRoleInfo
import cn.elrero.gamesdk.base.utils.MMKVUtils
import cn.elrero.gamesdk.core.impl.charge.ChargeDialog
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import qs.server.SdkServer

/** charge through the official channel "1": the cashier, its page's calls, order polling; the refusals. */
@RunWith(RobolectricTestRunner::class)
class ChargeTest {
    private lateinit var s: GameSession

    @Before
    fun start() {
        s = GameSession()
        // The SDK asks the server's event check every second (not every minute).
        SdkServer.putInitValue("event_check_interval", 1)
    }

    @After
    fun stopServer() = SdkServer.stop()

    @Test
    fun chargeOpensTheCashierThenPollsTheOrder() {
        val openId = s.loggedIn()
        val role = QSRoleInfo().apply { this.openId = openId; roleId = "r1"; roleName = "hero"; roleLevel = "1"; serverNo = "1" }
        val order = QSChargeInfo().apply {
            this.openId = openId; roleId = "r1"; roleName = "hero"; serverNo = "1"; productId = "p1"; productName = "gems"; amount = 600
        }
        val answers = mutableListOf<Pair<Int, String>>()
        QSGameSdk.instance.charge(s.game, order, s.answer { code, msg -> answers.add(code to msg) })
        // No role has been reported yet, so this first charge answers -1.
        assertEquals(-1, s.waitFor("the refused charge") { answers.firstOrNull() }.first)

        var created: Int? = null
        QSGameSdk.instance.roleCreate(s.game, role, s.answer { code, _ -> created = code })
        assertEquals(0, s.waitFor("the role report") { created })
        // 1.6 s of wall clock before the next call, the same pause ExitViewTest takes after a
        // login.
        Thread.sleep(1600)
        QSGameSdk.instance.charge(s.game, order, s.answer { code, msg -> answers.add(code to msg) })
        val cashier = s.waitFor("the cashier") { ShadowDialog.getLatestDialog() as? ChargeDialog }
        // The cashier's order id is the last one the server issued, and the page URL must carry
        // it.
        val orderId = SdkServer.lastOrderId()
        assertEquals(SdkServer.BASE + "/pay/cashier?order_id=" + orderId, s.webOf(cashier).lastLoadedUrl)
        // The page asks for an app that is not installed: nothing opens, the cashier stays.
        shadowOf(s.app).checkActivities(true)
        s.jsOf(cashier).openq0q0("mqqwpa://im/chat?chat_type=wpa&uin=1")
        shadowOf(s.app).checkActivities(false)
        assertTrue(cashier.isShowing)

        // The page tells the order id, then that payment is done: 0, and the order is polled; the
        // server has no result yet, so the order is kept for the next start.
        s.jsOf(cashier).JavascriptPaymentOrder(orderId)
        s.jsOf(cashier).payNotify("1")
        // Index 1, because index 0 holds the refused first charge.
        assertEquals(0 to "支付流程完成", answers[1])
        val kept = s.waitFor("the kept order") { MMKVUtils.instance.orderKV.decodeString(orderId) }
        assertEquals(orderId, JSONObject(kept).getString("order_id"))

        // Paid later: the server's event check hands the order back and polling clears it.
        SdkServer.setOrderStatus(orderId, 0)
        SdkServer.checkOrder(orderId)
        // takeIf yields the id only once the stored entry is gone, so waitFor keeps polling until
        // then.
        s.waitFor("the paid order") { orderId.takeIf { MMKVUtils.instance.orderKV.decodeString(it).isNullOrEmpty() } }

        // The close icon gives up: -1.
        Thread.sleep(1600)
        QSGameSdk.instance.charge(s.game, order, s.answer { code, msg -> answers.add(code to msg) })
        // The latest dialog may still be the first cashier; only a different instance counts.
        val second = s.waitFor("the second cashier") { (ShadowDialog.getLatestDialog() as? ChargeDialog)?.takeIf { it !== cashier } }
        second.findViewById<ImageView>(s.id("qs_core_iv_close")).performClick()
        assertEquals(-1 to "支付失败", answers.last())
    }
}
