/*
 * Runs the v4 and v5 shared cases against skin 10 with the qs_v5 ids. The v5 entries are image
 * views, and the send button is the field's codeButton.
 */
package cn.elrero.gamesdk.core.impl.login

import android.app.Dialog
import cn.elrero.gamesdk.core.impl.login.v5.widget.AutoLoginDialog
import cn.elrero.gamesdk.core.impl.login.v5.widget.V5VerifyCodeEditText
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The v5 login screen (skin 10), each purpose as a user does it. */
@RunWith(RobolectricTestRunner::class)
class V5LoginTest : V4V5LoginCases(10, "qs_v5") {
    /**
     * Order matters: chosen picks by index, with 0 as mobile, 1 as account and 2 as guest.
     */
    override val entries = listOf("qs_v5_iv_mobile", "qs_v5_iv_account", "qs_v5_iv_guest")

    override fun sms(s: LoginScreen) = s.v<V5VerifyCodeEditText>("qs_v5_vc_sms").let { it.input to it.codeButton }

    override fun switchButton(dialog: Dialog) = (dialog as AutoLoginDialog).switchButton
}
