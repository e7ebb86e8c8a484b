/*
 * Holds the test cases shared by the v4 and v5 screens. Each subclass supplies its skin number,
 * the id prefix v (such as "qs_v4"), and the views whose ids or types differ. Every id is built as
 * "${v}_...", so one test body runs against either layout. There are two ways into a page: chosen
 * ticks the agreement and picks an entry, while switched reopens the screen after a login and
 * leaves the auto-login dialog. register creates accounts through SdkRequest before a test opens
 * the screen.
 */
package cn.elrero.gamesdk.core.impl.login

import android.Manifest
import android.app.Dialog
import android.text.InputType
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import cn.elrero.gamesdk.base.entity.ResultInfo
import cn.elrero.gamesdk.base.internal.IRequestCallback
import cn.elrero.gamesdk.core.entity.SdkLoginInfo
import cn.elrero.gamesdk.core.network.SdkRequest
import cn.elrero.gamesdk.core.widget.EventEditText
import cn.elrero.gamesdk.core.widget.dialog.ForgetPwdDialog
import cn.elrero.gamesdk.core.widget.dialog.PrivacyDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import qs.server.SdkServer

/**
 * The purposes of the v4 and v5 screens (the same pages: a chooser, an account page with the saved
 * accounts, register, phone with SMS code, guest record), run by [V4LoginTest] and [V5LoginTest].
 */
abstract class V4V5LoginCases(private val skin: Int, private val v: String) {
    /** The chooser's mobile, account and guest entries. */
    abstract val entries: List<String>

    /** The SMS code field and its send button in the phone page. */
    abstract fun sms(s: LoginScreen): Pair<EditText, Button>

    /** The switch button of the auto-login dialog. */
    abstract fun switchButton(dialog: Dialog): Button

    /**
     * Creates an account without opening the screen. done is set whatever the answer is, so await
     * returns on any response.
     */
    private fun register(name: String, pwd: String) {
        val kit = LoginScreen(skin)
        var done = false
        SdkRequest.instance.accountRegister(kit.app, name, pwd, object : IRequestCallback {
            override fun onResponse(resultInfo: ResultInfo) {
                done = true
            }
        })
        kit.await("register") { done }
    }

    /**
     * entry indexes entries: 0 opens the phone page, 1 the account page and 2 the guest login. The
     * default opens a fresh screen, while passing s reuses a screen already on the chooser, such
     * as one from switched().
     */
    private fun chosen(entry: Int, s: LoginScreen = LoginScreen(skin).open()): LoginScreen {
        s.click("${v}_iv_check")
        s.click(entries[entry])
        return s
    }

    /** Leaves the auto-login dialog for the chooser. */
    private fun switched(): LoginScreen {
        // This needs an earlier saved login in the same test, so that opening the screen shows the
        // auto-login dialog as the latest dialog. Pressing its switch button then leads to the
        // chooser.
        val s = LoginScreen(skin).open()
        switchButton(ShadowDialog.getLatestDialog()).performClick()
        s.await("the choose page") { s.pageName() == "ChooseFragment" }
        return s
    }

    @Test
    fun accountLoginRefusesEmptyFieldsAndWrongPassword() {
        register("${v}user", "secret1")
        val s = chosen(1)
        assertEquals("AccountFragment", s.pageName())
        s.click("${v}_btn_login")
        // Pressing login with both fields empty is refused with "账号或密码不能为空" ("account or password
        // cannot be empty").
        assertTrue(s.dialogTexts().contains("账号或密码不能为空"))
        s.type("${v}_eet_account", "${v}user")
        s.type("${v}_eet_pwd", "wrong")
        s.click("${v}_btn_login")
        assertEquals(-1 to "密码错误", s.result())
        assertTrue(s.dialogTexts().contains("密码错误"))
        assertFalse(s.activity.isFinishing)
        s.type("${v}_eet_pwd", "secret1")
        s.click("${v}_btn_login")
        s.assertLoggedIn(2)
        assertTrue(s.activity.isFinishing)
    }

    @Test
    fun registerLogsTheNewAccountIn() {
        val s = chosen(1)
        s.click("${v}_ll_register")
        assertEquals("RegisterFragment", s.pageName())
        val pwd = s.v<EventEditText>("${v}_eet_pwd")
        pwd.rightImageView.performClick()
        // Clicking the password field's right icon turns it into visible text input, which is
        // checked as the combined input type flags.
        assertEquals(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, pwd.editText.inputType)
        assertEquals(1, s.accountLogin("${v}new", "secret2", "${v}_eet", "${v}_btn_register").getInt("is_reg"))
        assertTrue(s.activity.isFinishing)
        assertEquals("${v}new", s.sessions()[0].userName)
    }

    @Test
    fun phoneLoginWithSmsCodeRefusesABadNumberAndWrongCode() {
        val s = chosen(0)
        assertEquals("MobileFragment", s.pageName())
        val (code, send) = sms(s)
        // Seven digits is too short, so no code is sent and the phone number dialog appears.
        s.type("${v}_eet_phone", "1380000")
        send.performClick()
        s.idle()
        assertTrue(s.dialogTexts().contains("请输入正确的手机号"))
        s.type("${v}_eet_phone", "13900002222")
        send.performClick()
        s.await("the code") { SdkServer.smsCode("13900002222") != null && !send.isEnabled }
        // The send button is disabled and shows a countdown label ending in "s" once the server
        // has issued the code.
        assertTrue(send.text.endsWith("s"))
        code.setText("000000")
        s.click("${v}_btn_login")
        assertEquals(-1 to "验证码错误", s.result())
        code.setText(SdkServer.smsCode("13900002222"))
        s.click("${v}_btn_login")
        s.assertLoggedIn(2)
        assertEquals(3, s.sessions()[0].loginType)
    }

    @Test
    fun leavingWhileALoginIsPendingStillTellsTheGame() {
        register("${v}away", "secret4")
        // Both the account and the phone login answers are delayed so that leave() comes before
        // each answer. Both delays are reset in the finally block so later tests are not slowed.
        SdkServer.setAnswerDelay("/v1/user/account_login", 1000)
        SdkServer.setAnswerDelay("/v1/user/phone_login", 1000)
        try {
            val s = chosen(1)
            s.type("${v}_eet_account", "${v}away")
            s.type("${v}_eet_pwd", "secret4")
            s.click("${v}_btn_login")
            s.leave()
            s.assertLoggedIn()
            // The first login left a saved session, so the phone half must pass through switched()
            // to reach the chooser.
            val m = chosen(0, switched())
            val (code, send) = sms(m)
            m.type("${v}_eet_phone", "13900005555")
            send.performClick()
            // Only the issued code is awaited here; the countdown does not matter for this case.
            m.await("the code") { SdkServer.smsCode("13900005555") != null }
            code.setText(SdkServer.smsCode("13900005555"))
            m.click("${v}_btn_login")
            m.leave()
            m.assertLoggedIn()
        } finally {
            SdkServer.setAnswerDelay("/v1/user/account_login", 0)
            SdkServer.setAnswerDelay("/v1/user/phone_login", 0)
        }
    }

    @Test
    fun guestLoginShowsTheRecordAndSavesItsScreenshot() {
        val s = chosen(2)
        s.assertLoggedIn()
        assertEquals("RecordFragment", s.pageName())
        assertEquals("账号：${SdkLoginInfo.instance.userName}", s.v<EventEditText>("${v}_eet_account").editText.text.toString())
        assertEquals("密码：${SdkLoginInfo.instance.userPass}", s.v<EventEditText>("${v}_eet_pwd").editText.text.toString())
        shadowOf(s.app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        s.click("${v}_btn_enter")
        assertEquals("账号截图已保存", ShadowToast.getTextOfLatestToast())
        assertTrue(s.activity.isFinishing)
    }

    @Test
    fun autoLoginDialogLogsInAgainOrSwitches() {
        register("${v}auto", "secret3")
        chosen(1).accountLogin("${v}auto", "secret3", "${v}_eet", "${v}_btn_login")
        val again = LoginScreen(skin).open()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        again.assertLoggedIn()
        assertTrue(again.activity.isFinishing)
        val autoLogins = SdkServer.requests("/v1/user/auto_login")
        // runFor(3500) lets time pass after switching. The unchanged request list proves no
        // further auto-login was sent.
        switched().runFor(3500)
        assertEquals(autoLogins, SdkServer.requests("/v1/user/auto_login"))
    }

    @Test
    fun savedAccountsFillTheFieldsAndCanBeRemoved() {
        register("${v}one", "pwd111")
        register("${v}two", "pwd222")
        chosen(1).accountLogin("${v}one", "pwd111", "${v}_eet", "${v}_btn_login")
        // Two logins leave two saved sessions, with the newest one first. The account page then
        // prefills ${v}two and its password pwd222.
        chosen(1, switched()).accountLogin("${v}two", "pwd222", "${v}_eet", "${v}_btn_login")
        val s = chosen(1, switched())
        val account = s.v<EventEditText>("${v}_eet_account")
        val pwd = s.v<EventEditText>("${v}_eet_pwd")
        assertEquals("${v}two", account.editText.text.toString())
        assertEquals("pwd222", pwd.editText.text.toString())
        account.rightImageView.performClick()
        assertEquals(View.VISIBLE, s.v<View>("${v}_rl_account_list").visibility)
        val list = s.v<LinearLayout>("${v}_ll_account_list")
        // Rows are the list children holding a ${v}_tv_name view, so any other child is skipped.
        val rows = (0 until list.childCount).map { list.getChildAt(it) }.filter { it.findViewById<View>(s.id("${v}_tv_name")) != null }
        assertEquals(2, rows.size)
        // Picking the second row fills in both the older account and its password. Removing the
        // first row leaves only ${v}one saved.
        rows[1].performClick()
        assertEquals("${v}one", account.editText.text.toString())
        assertEquals("pwd111", pwd.editText.text.toString())
        rows[0].findViewById<View>(s.id("${v}_iv_right")).performClick()
        assertEquals(listOf("${v}one"), s.sessions().map { it.userName })
        s.click("${v}_btn_login")
        s.assertLoggedIn()
    }

    @Test
    fun agreementAndForgetPasswordPages() {
        val s = LoginScreen(skin).open()
        s.click("${v}_tv_privacy")
        assertTrue(ShadowDialog.getLatestDialog() is PrivacyDialog)
        assertEquals(SdkServer.BASE + "/page/agreement", s.dialogUrl())
        // The account page is reached on the same screen that showed the privacy dialog, so
        // dialogUrl now reports the forget password page.
        chosen(1, s).click("${v}_tv_forget")
        assertTrue(ShadowDialog.getLatestDialog() is ForgetPwdDialog)
        assertEquals(SdkServer.BASE + "/page/forget_password", s.dialogUrl())
    }

    @Test
    fun uncheckedAgreementGatesEveryEntry() {
        val s = LoginScreen(skin).open()
        for (entry in entries) {
            s.click(entry)
            assertEquals("ChooseFragment", s.pageName())
            assertTrue(s.dialogTexts().contains("请先同意《用户服务协议》"))
        }
        assertTrue(s.results.isEmpty())
        val hidden = LoginScreen(skin) { hideLoginAgreement = 1 }.open()
        assertEquals(View.GONE, hidden.v<View>("${v}_ll_privacy").visibility)
        hidden.click(entries[1])
        assertEquals("AccountFragment", hidden.pageName())
    }

    @Test
    fun oneClickEntryHandsOverToTheCarrierLogin() {
        val kit = LoginScreen(skin)
        // readyOneClick returns a server that must be stopped in the finally block even when the
        // test fails. A carrier login records loginType 4.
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
    fun backWalksThePagesAndClearsThePhone() {
        val s = chosen(0)
        s.type("${v}_eet_phone", "13900003333")
        val phone = s.v<EventEditText>("${v}_eet_phone")
        // Returning from the phone page clears the number typed there.
        s.click("${v}_iv_return")
        assertEquals("ChooseFragment", s.pageName())
        assertEquals("", phone.editText.text.toString())
        s.click(entries[1])
        s.click("${v}_ll_register")
        // ${v}_iv_return goes from register back to the account page. System back then reaches the
        // chooser, and back again finishes with no result.
        s.click("${v}_iv_return")
        assertEquals("AccountFragment", s.pageName())
        s.back()
        assertEquals("ChooseFragment", s.pageName())
        s.back()
        assertTrue(s.activity.isFinishing)
        assertTrue(s.results.isEmpty())
    }
}
