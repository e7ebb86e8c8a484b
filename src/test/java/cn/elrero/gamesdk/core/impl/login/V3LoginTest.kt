package cn.elrero.gamesdk.core.impl.login

import cn.elrero.gamesdk.base.entity.ResultInfo
import cn.elrero.gamesdk.base.internal.IRequestCallback
import cn.elrero.gamesdk.core.network.SdkRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The default login screen (v3, any skin but 9 to 11), each purpose as a user does it. */
@RunWith(RobolectricTestRunner::class)
class V3LoginTest {

    private fun register(name: String, pwd: String) {
        var done = false
        SdkRequest.instance.accountRegister(LoginScreen(1).app, name, pwd, object : IRequestCallback {
            override fun onResponse(resultInfo: ResultInfo) {
                done = true
            }
        })
        LoginScreen(1).await("register") { done }
    }

    @Test
    fun accountLoginAndWrongPassword() {
        register("v3user", "secret1")
        val s = LoginScreen(1).open()
        assertEquals("ChooseFragment", s.pageName())
        s.click("qs_v3_iv_check")
        s.click("qs_v3_ll_account")
        assertEquals("AccountFragment", s.pageName())
        s.type("qs_v3_eet_account", "v3user")
        s.type("qs_v3_eet_pwd", "wrong")
        s.click("qs_v3_btn_login")
        assertEquals(-1 to "密码错误", s.result())
        assertTrue(s.dialogTexts().contains("密码错误"))
        assertFalse(s.activity.isFinishing)
        s.type("qs_v3_eet_pwd", "secret1")
        s.click("qs_v3_btn_login")
        s.assertLoggedIn(2)
        assertTrue(s.activity.isFinishing)
    }
}
