/*
 * Drives the v3 login screen through Robolectric against SdkServer, one test per user purpose:
 * password login, registration, SMS phone login, guest login, the auto-login dialog, saved
 * accounts, the web pages and the agreement gate. Each test builds a LoginScreen for skin 1, opens
 * it, clicks and types by view id name, then checks the page shown, the result handed back, dialog
 * texts and saved sessions. Accounts a test needs are created first by register, which calls the
 * network layer directly instead of going through the screen. Later steps often depend on sessions
 * saved by earlier logins in the same test, so step order within a test matters.
 */
package cn.elrero.gamesdk.core.impl.login

import android.Manifest
import android.view.View
import android.widget.LinearLayout
import cn.elrero.gamesdk.base.entity.ResultInfo
import cn.elrero.gamesdk.base.internal.IRequestCallback
import cn.elrero.gamesdk.core.entity.SdkLoginInfo
import cn.elrero.gamesdk.core.impl.login.v3.widget.AutoLoginDialog
import cn.elrero.gamesdk.core.network.SdkRequest
import cn.elrero.gamesdk.core.widget.EventEditText
import cn.elrero.gamesdk.core.widget.VerifyCodeEditText
import cn.elrero.gamesdk.core.widget.dialog.ForgetPwdDialog
import cn.elrero.gamesdk.core.widget.dialog.PrivacyDialog
import cn.elrero.gamesdk.core.widget.dialog.ServiceDialog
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

/** The default login screen (v3: any skin but 9 to 11), each purpose as a user does it. */
@RunWith(RobolectricTestRunner::class)
class V3LoginTest {

    /**
     * Creates an account straight through SdkRequest so a test can log into it. The screen is
     * built but never opened; only its app and its await are used. The callback sets done whatever
     * the answer is, so await returns as soon as any response arrives.
     */
    private fun register(name: String, pwd: String) {
        val kit = LoginScreen(1)
        var done = false
        SdkRequest.instance.accountRegister(kit.app, name, pwd, object : IRequestCallback {
            override fun onResponse(resultInfo: ResultInfo) {
                done = true
            }
        })
        kit.await("register") { done }
    }

    /** Opens the screen, agrees and goes to the account page. */
    private fun accountPage(): LoginScreen {
        val s = LoginScreen(1).open()
        // Ticking the agreement must come first: without it the entries stay on ChooseFragment, as
        // uncheckedAgreementGatesEveryEntry shows.
        s.click("qs_v3_iv_check")
        s.click("qs_v3_ll_account")
        return s
    }

    @Test
    fun accountLoginAndWrongPassword() {
        // The account must exist on the server before the screen is opened and the login is
        // attempted.
        register("v3user", "secret1")
        val s = LoginScreen(1).open()
        assertEquals("ChooseFragment", s.pageName())
        s.click("qs_v3_iv_check")
        s.click("qs_v3_ll_account")
        assertEquals("AccountFragment", s.pageName())
        s.type("qs_v3_eet_account", "v3user")
        s.type("qs_v3_eet_pwd", "wrong")
        s.click("qs_v3_btn_login")
        // A wrong password hands back -1 with "密码错误" ("wrong password"), shows the same text in a
        // dialog and leaves the activity open so the user can retry on the same page.
        assertEquals(-1 to "密码错误", s.result())
        assertTrue(s.dialogTexts().contains("密码错误"))
        assertFalse(s.activity.isFinishing)
        s.type("qs_v3_eet_pwd", "secret1")
        s.click("qs_v3_btn_login")
        // Only the password is retyped; the account field keeps "v3user" from the first attempt.
        s.assertLoggedIn(2)
        assertTrue(s.activity.isFinishing)
        // sessions()[0] is the session of the latest login, and an account login records loginType
        // 1.
        assertEquals(1, s.sessions()[0].loginType)
    }

    @Test
    fun registerLogsTheNewAccountIn() {
        val s = accountPage()
        s.click("qs_v3_ll_register")
        assertEquals("RegisterFragment", s.pageName())
        // The prefix qs_v3_eet matches the qs_v3_eet_account and qs_v3_eet_pwd fields typed
        // elsewhere. is_reg 1 in the returned data marks a login that came from a registration.
        assertEquals(1, s.accountLogin("v3new", "secret2", "qs_v3_eet", "qs_v3_btn_register").getInt("is_reg"))
        assertTrue(s.activity.isFinishing)
        assertEquals("v3new", s.sessions()[0].userName)
    }

    @Test
    fun leavingWhileRegistrationIsPendingStillLogsIn() {
        val s = accountPage()
        s.click("qs_v3_ll_register")
        s.type("qs_v3_eet_account", "v3away")
        s.type("qs_v3_eet_pwd", "secret5")
        // The 1000 delay holds the register answer back so that leave() happens while the request
        // is still pending. The finally block resets the delay to 0 so later tests are not slowed.
        SdkServer.setAnswerDelay("/v1/user/account_register", 1000)
        try {
            s.click("qs_v3_btn_register")
            s.leave()
            // Even though the screen was left before the answer came, the game still receives the
            // login, marked with is_reg 1.
            assertEquals(1, s.assertLoggedIn().getInt("is_reg"))
        } finally {
            SdkServer.setAnswerDelay("/v1/user/account_register", 0)
        }
    }

    @Test
    fun phoneLoginWithSmsCodeRefusesABadNumberAndWrongCode() {
        val s = LoginScreen(1).open()
        s.click("qs_v3_iv_check")
        s.click("qs_v3_ll_mobile")
        assertEquals("MobileFragment", s.pageName())
        val sms = s.v<VerifyCodeEditText>("qs_v3_vc_sms")
        // A ten-digit number starting with 2 is refused with "请输入正确的手机号" ("enter a correct phone
        // number") before any code is sent.
        s.type("qs_v3_eet_phone", "2381234567")
        sms.button.performClick()
        // idle runs the work posted by the click so the dialog exists before its texts are read.
        s.idle()
        assertTrue(s.dialogTexts().contains("请输入正确的手机号"))
        s.type("qs_v3_eet_phone", "13800001111")
        sms.button.performClick()
        // The await waits for two things: the server to hold a code for this number, and the send
        // button to disable for its countdown. A countdown label ends in "s".
        s.await("the code") { SdkServer.smsCode("13800001111") != null && !sms.button.isEnabled }
        assertTrue(sms.button.text.endsWith("s"))
        sms.editText.setText("000000")
        s.click("qs_v3_btn_login")
        // A made-up code is refused with "验证码错误" ("wrong verification code") and nothing is logged
        // in.
        assertEquals(-1 to "验证码错误", s.result())
        // SdkServer.smsCode returns the code it issued, so this attempt succeeds and records
        // loginType 3.
        sms.editText.setText(SdkServer.smsCode("13800001111"))
        s.click("qs_v3_btn_login")
        s.assertLoggedIn(2)
        assertEquals(3, s.sessions()[0].loginType)
    }

    @Test
    fun guestLoginShowsTheRecordAndSavesItsScreenshot() {
        val s = LoginScreen(1).open()
        s.click("qs_v3_iv_check")
        s.click("qs_v3_ll_guest")
        // A guest login completes on the entry click itself. The screen then shows RecordFragment
        // with the generated credentials from SdkLoginInfo, prefixed "账号：" (account) and "密码："
        // (password).
        s.assertLoggedIn()
        assertEquals("RecordFragment", s.pageName())
        val name = SdkLoginInfo.instance.userName
        assertEquals("账号：$name", s.v<EventEditText>("qs_v3_eet_account").editText.text.toString())
        assertEquals("密码：${SdkLoginInfo.instance.userPass}", s.v<EventEditText>("qs_v3_eet_pwd").editText.text.toString())
        // Granting both storage permissions lets the screenshot save succeed. The enter button
        // then shows the "账号截图已保存" ("account screenshot saved") toast, closes the activity and
        // records loginType 2.
        shadowOf(s.app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        s.click("qs_v3_btn_enter")
        assertEquals("账号截图已保存", ShadowToast.getTextOfLatestToast())
        assertTrue(s.activity.isFinishing)
        assertEquals(2, s.sessions()[0].loginType)
    }

    @Test
    fun autoLoginDialogLogsInAgainOrSwitches() {
        register("v3auto", "secret3")
        accountPage().accountLogin("v3auto", "secret3", "qs_v3_eet", "qs_v3_btn_login")
        // Because a password login was saved, reopening shows AutoLoginDialog, which logs in again
        // on its own and closes the activity.
        val again = LoginScreen(1).open()
        val dialog = ShadowDialog.getLatestDialog() as AutoLoginDialog
        assertTrue(dialog.isShowing)
        again.assertLoggedIn()
        assertTrue(again.activity.isFinishing)
        // This snapshot of auto_login requests is compared after runFor(3500). Equal lists prove
        // that pressing switch stopped any further auto-login during that time.
        val autoLogins = SdkServer.requests("/v1/user/auto_login")
        val switched = LoginScreen(1).open()
        (ShadowDialog.getLatestDialog() as AutoLoginDialog).switchButton.performClick()
        switched.await("the choose page") { switched.pageName() == "ChooseFragment" }
        switched.runFor(3500)
        assertEquals(autoLogins, SdkServer.requests("/v1/user/auto_login"))
    }

    @Test
    fun savedAccountsPickRemoveAndLogIn() {
        // The guest login and the later v3saved login leave two saved sessions, so the next screen
        // opens on QuickFragment instead of the chooser.
        register("v3saved", "secret4")
        LoginScreen(1).open().apply { click("qs_v3_iv_check"); click("qs_v3_ll_guest"); assertLoggedIn() }
        val second = LoginScreen(1).open()
        (ShadowDialog.getLatestDialog() as AutoLoginDialog).switchButton.performClick()
        second.await("the choose page") { second.pageName() == "ChooseFragment" }
        second.click("qs_v3_iv_check")
        second.click("qs_v3_ll_account")
        // After switching user in the after-login notice the screen offers the saved accounts instead.
        second.accountLoginThenSwitchUser("v3saved", "secret4", "qs_v3_eet", "qs_v3_btn_login")
        val s = LoginScreen(1).open()
        assertEquals("QuickFragment", s.pageName())
        val eet = s.v<EventEditText>("qs_v3_eet_account")
        assertEquals(s.sessions()[0].userName, eet.editText.text.toString())
        eet.rightImageView.performClick()
        assertEquals(View.VISIBLE, s.v<View>("qs_v3_rl_account_list").visibility)
        val list = s.v<LinearLayout>("qs_v3_ll_account_list")
        // Rows are the list children that contain a qs_v3_tv_name view, so any other child is
        // skipped. Each row must be as tall as the account field.
        val rows = (0 until list.childCount).map { list.getChildAt(it) }.filter { it.findViewById<View>(s.id("qs_v3_tv_name")) != null }
        assertEquals(2, rows.size)
        assertEquals(eet.layoutParams.height, rows[0].layoutParams.height)
        val guest = s.sessions()[1].userName
        // Clicking the second row fills in the guest name. Clicking the first row's qs_v3_iv_right
        // then removes v3saved from the saved sessions, and the login uses the guest account that
        // remains.
        rows[1].performClick()
        assertEquals(guest, eet.editText.text.toString())
        rows[0].findViewById<View>(s.id("qs_v3_iv_right")).performClick()
        assertEquals(listOf(guest), s.sessions().map { it.userName })
        s.click("qs_v3_btn_login")
        s.assertLoggedIn()
        assertTrue(s.activity.isFinishing)
    }

    @Test
    fun agreementServiceAndForgetPasswordPagesOpenAndClose() {
        val s = LoginScreen(1).open()
        s.click("qs_v3_tv_privacy")
        val privacy = ShadowDialog.getLatestDialog() as PrivacyDialog
        // dialogUrl reports the page the latest dialog loaded, built on SdkServer.BASE.
        assertEquals(SdkServer.BASE + "/page/agreement", s.dialogUrl())
        // Back walks each page's history first (privacy, service, forget password).
        s.session.webOf(privacy).setCanGoBack(true)
        // With history available, back goes back inside the page and the dialog stays showing.
        // Only closeWebView from the page closes it.
        s.session.jsOf(privacy).back()
        s.idle()
        assertTrue(privacy.isShowing)
        s.session.jsOf(privacy).closeWebView()
        s.idle()
        assertFalse(privacy.isShowing)
        s.click("qs_v3_iv_service")
        val service = ShadowDialog.getLatestDialog() as ServiceDialog
        assertEquals(SdkServer.BASE + "/page/customer_service", s.dialogUrl())
        s.session.webOf(service).setCanGoBack(true)
        s.session.jsOf(service).back()
        s.idle()
        assertTrue(service.isShowing)
        // A QQ chat link with no app to open it leaves the page as it is.
        val qqChat = "mqqwpa://im/chat?chat_type=wpa&uin=10001"
        // checkActivities(true) makes Robolectric's startActivity fail when no activity resolves
        // the intent. The dialog must survive that failure and stay showing.
        shadowOf(s.app).checkActivities(true)
        s.session.jsOf(service).openq0q0(qqChat)
        assertTrue(service.isShowing)
        service.findViewById<View>(s.id("qs_core_iv_close")).performClick()
        s.idle()
        assertFalse(service.isShowing)
        s.click("qs_v3_iv_check")
        s.click("qs_v3_ll_account")
        s.click("qs_v3_tv_forget")
        val forget = ShadowDialog.getLatestDialog() as ForgetPwdDialog
        assertEquals(SdkServer.BASE + "/page/forget_password", s.dialogUrl())
        // Back walks the page's history first, then closes; its WeChat link wants WeChat installed.
        val web = s.session.webOf(forget)
        web.setCanGoBack(true)
        s.session.jsOf(forget).back()
        s.idle()
        // Exactly one goBack call shows that back went into the page's history instead of closing
        // the dialog.
        assertEquals(1, web.goBackInvocations)
        assertTrue(forget.isShowing)
        s.session.jsOf(forget).openw0x0()
        s.idle()
        // "请先安装微信" means "please install WeChat first".
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast())
        s.session.jsOf(forget).openq0q0(qqChat)
        // The first openq0q0 runs while the check is still on. Once the check is turned off, the
        // second call's started activity is recorded, and its data must be the chat link itself.
        shadowOf(s.app).checkActivities(false)
        s.session.jsOf(forget).openq0q0(qqChat)
        assertEquals(qqChat, shadowOf(s.app).nextStartedActivity.dataString)
        web.setCanGoBack(false)
        // With no history left, back closes the dialog.
        s.session.jsOf(forget).back()
        s.idle()
        assertFalse(forget.isShowing)
    }

    @Test
    fun uncheckedAgreementGatesEveryEntry() {
        val s = LoginScreen(1).open()
        // While the agreement is unticked, every entry stays on ChooseFragment and shows
        // "请先同意《用户服务协议》" ("please agree to the user service agreement first"). No result is handed
        // back.
        for (entry in listOf("qs_v3_ll_account", "qs_v3_ll_mobile", "qs_v3_ll_guest")) {
            s.click(entry)
            assertEquals("ChooseFragment", s.pageName())
            assertTrue(s.dialogTexts().contains("请先同意《用户服务协议》"))
        }
        assertTrue(s.results.isEmpty())
        // With hideLoginAgreement set to 1, the agreement row is gone and entries open without
        // ticking.
        val hidden = LoginScreen(1) { hideLoginAgreement = 1 }.open()
        assertEquals(View.GONE, hidden.v<View>("qs_v3_ll_privacy").visibility)
        hidden.click("qs_v3_ll_account")
        assertEquals("AccountFragment", hidden.pageName())
    }

    @Test
    fun backWalksThePagesAndClearsTheLeftOne() {
        val s = accountPage()
        s.click("qs_v3_ll_register")
        s.type("qs_v3_eet_account", "typed")
        val typed = s.v<EventEditText>("qs_v3_eet_account")
        // The back icon returns from register to the account page and clears the field typed on
        // the page it left. Back again reaches the chooser.
        s.click("qs_v3_iv_back")
        assertEquals("AccountFragment", s.pageName())
        assertEquals("", typed.editText.text.toString())
        s.click("qs_v3_iv_back")
        assertEquals("ChooseFragment", s.pageName())
        // System back on the chooser finishes the activity without handing any result to the game.
        s.back()
        assertTrue(s.activity.isFinishing)
        assertTrue(s.results.isEmpty())
    }
}
