/*
 * Runs the v4 and v5 shared cases against skin 9 with the qs_v4 ids, supplying the v4 entry ids,
 * the SMS field and send button, and the v4 auto-login dialog's switch button.
 */
package cn.elrero.gamesdk.core.impl.login

import android.app.Dialog
import cn.elrero.gamesdk.core.impl.login.v4.widget.AutoLoginDialog
import cn.elrero.gamesdk.core.impl.login.v4.widget.V4VerifyCodeEditText
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The v4 login screen (skin 9), each purpose as a user does it. */
@RunWith(RobolectricTestRunner::class)
class V4LoginTest : V4V5LoginCases(9, "qs_v4") {
    /**
     * Order matters: chosen picks by index, with 0 as mobile, 1 as account and 2 as guest.
     */
    override val entries = listOf("qs_v4_ll_mobile", "qs_v4_ll_account", "qs_v4_ll_guest")

    override fun sms(s: LoginScreen) = s.v<V4VerifyCodeEditText>("qs_v4_vc_sms").let { it.input to it.button }

    override fun switchButton(dialog: Dialog) = (dialog as AutoLoginDialog).switchButton
}
