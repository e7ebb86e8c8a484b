/*
 * Builds the registration screen: an account field, a password field with an eye icon that
 * switches between masked and visible text, a back icon and a register button. The register tap
 * hands the typed account and password to loginActivity.viewModel.register and finishes the host
 * activity when the callback code is 0; any other code leaves the screen open. The back icon
 * defers to loginActivity.onBackPressed. Each clickable is switched off on tap and switched back
 * on 1000 ms later, so taps within that second are ignored.
 */
package cn.elrero.gamesdk.core.impl.login.v6.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import cn.elrero.gamesdk.core.impl.login.v6.V6LoginActivity
import cn.elrero.gamesdk.core.widget.EventEditText
import cn.evmevex.support.ResUtils

class V6RegisterFragment : Fragment() {

    private lateinit var loginActivity: V6LoginActivity
    private lateinit var accountEditText: EventEditText
    private lateinit var pwdEditText: EventEditText
    private var showPwdIcon: Int = 0
    private var hidePwdIcon: Int = 0
    private var passwordVisible: Boolean = false

    /**
     * Both values are sent as typed, with no trimming or length check in this method, and the
     * callback's result argument is not read.
     */
    private fun doRegister() {
        val account = accountEditText.editText.text.toString()
        val password = pwdEditText.editText.text.toString()
        loginActivity.viewModel.register(activity, account, password) { code, result ->
            if (code == 0) {
                // The comparison is true only when the activity is non-null and not finishing, so
                // a fragment that has lost its host skips the finish call.
                if (activity?.isFinishing == false) {
                    activity?.finish()
                }
            }
        }
    }

    private fun initViews(view: View) {
        showPwdIcon = ResUtils.getResId(activity, "qs_v6_show_img", "drawable")
        hidePwdIcon = ResUtils.getResId(activity, "qs_v6_hide_img", "drawable")

        // 返回
        val back = view.findViewById<ImageView>(ResUtils.getResId(activity, "qs_v6_iv_back", "id"))
        back.setOnClickListener { v ->
            back.isClickable = false
            loginActivity.onBackPressed()
            back.postDelayed({ back.isClickable = true }, 1000L)
        }

        // 输入框
        accountEditText = view.findViewById(ResUtils.getResId(activity, "qs_v6_eet_account", "id"))
        accountEditText.editText.hint = "请输入账号"
        pwdEditText = view.findViewById(ResUtils.getResId(activity, "qs_v6_eet_pwd", "id"))
        pwdEditText.rightImageView.setBackgroundResource(hidePwdIcon)
        pwdEditText.rightImageView.visibility = View.VISIBLE
        pwdEditText.rightImageView.setOnClickListener { v ->
            pwdEditText.rightImageView.isClickable = false
            // The view starts with passwordVisible false, hidePwdIcon and the masked type, and each
            // tap flips all three together: masked goes with the hidden icon, visible with the shown.
            val inputType: Int
            if (passwordVisible) {
                passwordVisible = false
                pwdEditText.rightImageView.setBackgroundResource(hidePwdIcon)
                inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            } else {
                passwordVisible = true
                pwdEditText.rightImageView.setBackgroundResource(showPwdIcon)
                inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
            }
            pwdEditText.editText.inputType = inputType
            // Changing inputType can move the caret, so it is put back at the end of the text:
            // with 8 characters typed it lands at position 8.
            pwdEditText.editText.setSelection(pwdEditText.editText.length())
            pwdEditText.rightImageView.postDelayed({ pwdEditText.rightImageView.isClickable = true }, 1000L)
        }
        pwdEditText.editText.hint = "请输入密码6-22位"
        // The masked type is set here to match the starting passwordVisible false and hidePwdIcon.
        pwdEditText.editText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD

        // 注册
        val register = view.findViewById<Button>(ResUtils.getResId(activity, "qs_v6_btn_register", "id"))
        register.setOnClickListener { v ->
            register.isClickable = false
            doRegister()
            register.postDelayed({ register.isClickable = true }, 1000L)
        }
    }

    /**
     * Relies on initViews having run, since both fields are lateinit.
     */
    fun clearInputs() {
        accountEditText.editText.setText("")
        pwdEditText.editText.setText("")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // loginActivity is lateinit and set only for a V6LoginActivity host, so under any other
        // host the back and register taps would reach it unset.
        if (activity is V6LoginActivity) {
            loginActivity = activity as V6LoginActivity
        }
        val view = inflater.inflate(ResUtils.getResId(activity, "qs_v6_login_register", "layout"), container, false)
        initViews(view)
        return view
    }
}
