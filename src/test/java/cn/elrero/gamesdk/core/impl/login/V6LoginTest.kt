/*
 * Drives the v6 login screen (skin 11), whose flow differs from the other skins. The phone field
 * and next button sit on the chooser, and the SMS code goes into a six-digit field that submits
 * itself. An unticked agreement raises a SingleClickDialog, and its confirm lets the entries
 * through. The helpers mirror the v4/v5 cases, but chosen takes a view id instead of an index.
 * Tests that reopen the screen rely on sessions saved earlier in the same test.
 */
package cn.elrero.gamesdk.core.impl.login

import android.Manifest
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import cn.elrero.gamesdk.base.entity.ResultInfo
import cn.elrero.gamesdk.base.internal.IRequestCallback
import cn.elrero.gamesdk.core.entity.SdkLoginInfo
import cn.elrero.gamesdk.core.impl.login.v6.widget.AutoLoginDialog
import cn.elrero.gamesdk.core.network.SdkRequest
import cn.elrero.gamesdk.core.widget.EventEditText
import cn.elrero.gamesdk.core.widget.dialog.ForgetPwdDialog
import cn.elrero.gamesdk.core.widget.dialog.PrivacyDialog
import cn.elrero.gamesdk.core.widget.dialog.ServiceDialog
import cn.elrero.gamesdk.core.widget.dialog.SingleClickDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import qs.server.SdkServer

/** The v6 login screen (skin 11), each purpose as a user does it. */
@RunWith(RobolectricTestRunner::class)
class V6LoginTest {

    /**
     * Creates an account without opening the screen. done is set whatever the answer is, so await
     * returns on any response.
     */
    private fun register(name: String, pwd: String) {
        val kit = LoginScreen(11)
        var done = false
        SdkRequest.instance.accountRegister(kit.app, name, pwd, object : IRequestCallback {
            override fun onResponse(resultInfo: ResultInfo) {
                done = true
            }
        })
        kit.await("register") { done }
    }

    /**
     * entry is the id of the chooser view to click. Passing s reuses a screen already on the
     * chooser, such as one from switched().
     */
    private fun chosen(entry: String, s: LoginScreen = LoginScreen(11).open()): LoginScreen {
        s.click("qs_v6_iv_check")
        s.click(entry)
        return s
    }

    /** Leaves the auto-login dialog for the chooser. */
    private fun switched(): LoginScreen {
        val s = LoginScreen(11).open()
        (ShadowDialog.getLatestDialog() as AutoLoginDialog).switchButton.performClick()
        s.await("the choose page") { s.pageName() == "ChooseFragment" }
        return s
    }

    /** Types a six-digit code as the user does; the field sends it on the sixth digit. */
    private fun typeCode(s: LoginScreen, code: String) {
        val input = s.v<EditText>("qs_v6_vc_input")
        // Six delete key presses empty whatever an earlier attempt left in the field, so setting
        // the new code fills all six digits afresh. idle then runs the submission that the sixth
        // digit triggers.
        repeat(6) { input.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL)) }
        input.setText(code)
        s.idle()
    }

    @Test
    fun accountLoginAndWrongPassword() {
        register("v6user", "secret1")
        val s = chosen("qs_v6_ll_account")
        assertEquals("AccountFragment", s.pageName())
        s.type("qs_v6_eet_account", "v6user")
        s.type("qs_v6_eet_pwd", "wrong")
        s.click("qs_v6_btn_login")
        assertEquals(-1 to "密码错误", s.result())
        assertTrue(s.dialogTexts().contains("密码错误"))
        assertFalse(s.activity.isFinishing)
        s.type("qs_v6_eet_pwd", "secret1")
        s.click("qs_v6_btn_login")
        s.assertLoggedIn(2)
        assertTrue(s.activity.isFinishing)
    }

    @Test
    fun registerLogsTheNewAccountIn() {
        val s = chosen("qs_v6_ll_account")
        s.click("qs_v6_ll_register")
        assertEquals("RegisterFragment", s.pageName())
        assertEquals(1, s.accountLogin("v6new", "secret2", "qs_v6_eet", "qs_v6_btn_register").getInt("is_reg"))
        assertTrue(s.activity.isFinishing)
        assertEquals("v6new", s.sessions()[0].userName)
    }

    @Test
    fun phoneLoginWithSmsCodeRefusesABadNumberAndWrongCode() {
        val s = LoginScreen(11).open()
        s.click("qs_v6_iv_check")
        // An eleven-digit number starting with 2 is refused by next, and the screen stays on the
        // chooser.
        s.type("qs_v6_eet_phone", "23800004444")
        s.click("qs_v6_btn_next")
        assertTrue(s.dialogTexts().contains("请输入正确的手机号"))
        s.type("qs_v6_eet_phone", "13800004444")
        s.click("qs_v6_btn_next")
        s.await("the code page") { s.pageName() == "MobileFragment" }
        // The code page shows the number with its middle four digits masked, for example
        // 13800004444 becomes 138****4444.
        assertEquals("发送至138****4444", s.v<TextView>("qs_v6_tv_num").text.toString())
        s.await("the countdown") { s.v<TextView>("qs_v6_tv_time").text.endsWith("s") }
        typeCode(s, "000000")
        // A wrong code is refused with "验证码错误" ("wrong verification code"); the retyped code then
        // replaces it.
        assertEquals(-1 to "验证码错误", s.result())
        typeCode(s, SdkServer.smsCode("13800004444")!!)
        s.assertLoggedIn(2)
        assertTrue(s.activity.isFinishing)
        assertEquals(3, s.sessions()[0].loginType)
    }

    @Test
    fun leavingWhileThePhoneLoginIsPendingStillTellsTheGame() {
        val s = LoginScreen(11).open()
        s.click("qs_v6_iv_check")
        s.type("qs_v6_eet_phone", "13800006666")
        s.click("qs_v6_btn_next")
        // Both the page and the issued code are awaited before the delay is set. This way only the
        // phone login answer is held back, not the code request.
        s.await("the code page") { s.pageName() == "MobileFragment" && SdkServer.smsCode("13800006666") != null }
        SdkServer.setAnswerDelay("/v1/user/phone_login", 1000)
        try {
            typeCode(s, SdkServer.smsCode("13800006666")!!)
            s.leave()
            s.assertLoggedIn()
        } finally {
            SdkServer.setAnswerDelay("/v1/user/phone_login", 0)
        }
    }

    @Test
    fun guestLoginShowsTheRecordAndSavesItsScreenshot() {
        val s = chosen("qs_v6_ll_guest")
        s.assertLoggedIn()
        assertEquals("RecordFragment", s.pageName())
        assertEquals("账号：${SdkLoginInfo.instance.userName}", s.v<EventEditText>("qs_v6_eet_account").editText.text.toString())
        assertEquals("密码：${SdkLoginInfo.instance.userPass}", s.v<EventEditText>("qs_v6_eet_pwd").editText.text.toString())
        shadowOf(s.app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        s.click("qs_v6_btn_enter")
        assertEquals("账号截图已保存", ShadowToast.getTextOfLatestToast())
        assertTrue(s.activity.isFinishing)
    }

    @Test
    fun autoLoginDialogLogsInAgainOrSwitches() {
        register("v6auto", "secret3")
        chosen("qs_v6_ll_account").accountLogin("v6auto", "secret3", "qs_v6_eet", "qs_v6_btn_login")
        val again = LoginScreen(11).open()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        again.assertLoggedIn()
        assertTrue(again.activity.isFinishing)
        val autoLogins = SdkServer.requests("/v1/user/auto_login")
        switched().runFor(3500)
        assertEquals(autoLogins, SdkServer.requests("/v1/user/auto_login"))
    }

    @Test
    fun savedAccountsPickRemoveAndLogIn() {
        register("v6saved", "secret4")
        // The guest login leaves a saved session, so reaching the account page requires
        // switched().
        chosen("qs_v6_ll_guest").assertLoggedIn()
        val second = chosen("qs_v6_ll_account", switched())
        // After switching user in the after-login notice the screen offers the saved accounts instead.
        second.accountLoginThenSwitchUser("v6saved", "secret4", "qs_v6_eet", "qs_v6_btn_login")
        val s = LoginScreen(11).open()
        assertEquals("QuickFragment", s.pageName())
        val eet = s.v<EventEditText>("qs_v6_eet_account")
        // The latest saved account, v6saved, is prefilled on QuickFragment.
        assertEquals("v6saved", eet.editText.text.toString())
        eet.rightImageView.performClick()
        assertEquals(View.VISIBLE, s.v<View>("qs_v6_rl_account_list").visibility)
        val list = s.v<LinearLayout>("qs_v6_ll_account_list")
        // Rows are the list children holding a qs_v6_tv_name view. The second row is the older
        // guest session.
        val rows = (0 until list.childCount).map { list.getChildAt(it) }.filter { it.findViewById<View>(s.id("qs_v6_tv_name")) != null }
        assertEquals(2, rows.size)
        val guest = s.sessions()[1].userName
        rows[1].performClick()
        assertEquals(guest, eet.editText.text.toString())
        // Removing the first row's account leaves only the guest saved, and the login then uses
        // it.
        rows[0].findViewById<View>(s.id("qs_v6_iv_right")).performClick()
        assertEquals(listOf(guest), s.sessions().map { it.userName })
        s.click("qs_v6_btn_login")
        s.assertLoggedIn()
        assertTrue(s.activity.isFinishing)
    }

    @Test
    fun agreementServiceAndForgetPasswordPages() {
        val s = LoginScreen(11).open()
        s.click("qs_v6_tv_privacy")
        assertTrue(ShadowDialog.getLatestDialog() is PrivacyDialog)
        assertEquals(SdkServer.BASE + "/page/agreement", s.dialogUrl())
        s.click("qs_v6_iv_service")
        assertTrue(ShadowDialog.getLatestDialog() is ServiceDialog)
        assertEquals(SdkServer.BASE + "/page/customer_service", s.dialogUrl())
        // The account page is reached on the same screen that showed both dialogs, so dialogUrl
        // now reports the forget password page.
        chosen("qs_v6_ll_account", s).click("qs_v6_tv_forget")
        assertTrue(ShadowDialog.getLatestDialog() is ForgetPwdDialog)
        assertEquals(SdkServer.BASE + "/page/forget_password", s.dialogUrl())
    }

    @Test
    fun uncheckedAgreementAsksFirstAndItsConfirmAgrees() {
        val s = LoginScreen(11).open()
        // All three gated paths, including the phone path's next button, stay on the chooser and
        // raise the SingleClickDialog.
        for (entry in listOf("qs_v6_ll_account", "qs_v6_ll_guest", "qs_v6_btn_next")) {
            s.click(entry)
            assertEquals("ChooseFragment", s.pageName())
            assertTrue(ShadowDialog.getLatestDialog() is SingleClickDialog)
            assertTrue(s.dialogTexts().contains("请先同意《用户服务协议》"))
        }
        (ShadowDialog.getLatestDialog() as SingleClickDialog).tvConfirm.performClick()
        // After confirming the dialog, the account entry opens without the agreement being ticked,
        // and still no result has been handed back.
        s.click("qs_v6_ll_account")
        assertEquals("AccountFragment", s.pageName())
        assertTrue(s.results.isEmpty())
    }

    @Test
    fun oneClickEntryHandsOverToTheCarrierLogin() {
        val kit = LoginScreen(11)
        // The one-click server must be stopped in the finally block even when the test fails. A
        // carrier login records loginType 4.
        val server = kit.readyOneClick()
        try {
            val s = kit.open()
            s.confirmOneClick()
            s.assertLoggedIn()
            assertEquals(4, s.sessions()[0].loginType)
            assertTrue(s.activity.isFinishing)
        } finally {
            server.stop()
        }
    }

    @Test
    fun backWalksThePagesAndCloseLeaves() {
        val s = chosen("qs_v6_ll_account")
        s.type("qs_v6_eet_account", "typed")
        val typed = s.v<EventEditText>("qs_v6_eet_account")
        // The back icon returns to the chooser and clears the field typed on the page it left.
        s.click("qs_v6_iv_back")
        assertEquals("ChooseFragment", s.pageName())
        assertEquals("", typed.editText.text.toString())
        s.click("qs_v6_ll_account")
        // The close icon finishes the activity from the account page with no result handed to the
        // game.
        s.click("qs_v6_iv_close")
        assertTrue(s.activity.isFinishing)
        assertTrue(s.results.isEmpty())
    }
}
