package cn.elrero.gamesdk.core.impl.login.v3.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import cn.elrero.gamesdk.core.impl.login.LoginManager
import cn.elrero.gamesdk.core.impl.login.v3.V3LoginActivity
import cn.elrero.gamesdk.core.widget.EventEditText
import cn.elrero.gamesdk.core.widget.dialog.ForgetPwdDialog
import cn.evmevex.support.ResUtils

/**
 * Account and password login page. It must be hosted by V3LoginActivity, whose viewModel and
 * fragment switching it uses.
 */
class V3AccountFragment : Fragment() {

    private lateinit var loginActivity: V3LoginActivity
    private lateinit var accountInput: EventEditText
    private lateinit var passwordInput: EventEditText
    private var hidePwdIconRes = 0
    private var showPwdIconRes = 0
    /**
     * Tracks whether the password is shown in plain text. It must agree with both the icon and the
     * inputType, which initViews sets to the masked state.
     */
    private var passwordVisible = false
    private var forgetPwdDialog: ForgetPwdDialog? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // loginActivity is only assigned when the host is a V3LoginActivity; under any other host,
        // the login and register clicks read the unset lateinit and throw.
        if (activity is V3LoginActivity) {
            loginActivity = activity as V3LoginActivity
        }
        val view = inflater.inflate(
            ResUtils.getResId(activity, "qs_v3_login_account", "layout"),
            container, false
        )
        initViews(view)
        return view
    }

    private fun initViews(view: View) {
        showPwdIconRes = ResUtils.getResId(activity, "qs_v3_show_img", "drawable")
        hidePwdIconRes = ResUtils.getResId(activity, "qs_v3_hide_img", "drawable")

        view.findViewById<ImageView>(
            ResUtils.getResId(activity, "qs_v3_iv_back", "id")
        ).apply {
            setOnClickListener(BackClickListener(this, 1000, this@V3AccountFragment))
        }

        accountInput = view.findViewById(
            ResUtils.getResId(activity, "qs_v3_eet_account", "id")
        )
        accountInput.editText.hint = "请输入账号"

        passwordInput = view.findViewById(
            ResUtils.getResId(activity, "qs_v3_eet_pwd", "id")
        )
        // The icon shows the action a tap will take. The field starts masked (passwordVisible
        // false), so it starts with the "show" icon.
        passwordInput.rightImageView.setBackgroundResource(showPwdIconRes)
        passwordInput.rightImageView.visibility = View.VISIBLE
        passwordInput.editText.hint = "请输入密码6-22位"
        passwordInput.editText.inputType =
            InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD

        passwordInput.rightImageView.apply {
            setOnClickListener(PasswordToggleListener(this, 1000, this@V3AccountFragment, passwordInput))
        }

        view.findViewById<LinearLayout>(
            ResUtils.getResId(activity, "qs_v3_ll_register", "id")
        ).apply {
            setOnClickListener(RegisterClickListener(this, 1000, this@V3AccountFragment))
            // The register entry appears only when isAccountRegOn is exactly 1; any other value
            // hides it.
            visibility = if (LoginManager.instance.config.isAccountRegOn == 1) View.VISIBLE else View.GONE
        }

        view.findViewById<TextView>(
            ResUtils.getResId(activity, "qs_v3_tv_forget", "id")
        ).apply {
            setOnClickListener(ForgetClickListener(this, 1000, this@V3AccountFragment))
        }

        view.findViewById<Button>(
            ResUtils.getResId(activity, "qs_v3_btn_login", "id")
        ).apply {
            setOnClickListener(LoginClickListener(this, 1000, this@V3AccountFragment))
        }
    }

    /**
     * Requires initViews to have run, since both inputs are lateinit.
     */
    fun clearInputs() {
        accountInput.editText.setText("")
        passwordInput.editText.setText("")
    }

    private fun doAccountLogin() {
        // Both fields are sent untrimmed, and empty text is passed as it is.
        loginActivity.viewModel.loginByPassword(
            activity,
            accountInput.editText.text.toString(),
            passwordInput.editText.text.toString()
        ) { code, msg ->
            if (code != 0) return@loginByPassword
            loginActivity.showLoginSuccessTips(msg)
            // Skip finish() if the activity is already finishing, for example after a second
            // callback.
            if (activity?.isFinishing == false) {
                activity?.finish()
            }
        }
    }

    private fun showForgetPwdDialog() {
        // Dismiss any earlier dialog first, so only one forget-password dialog is kept and shown
        // at a time.
        forgetPwdDialog?.dismiss()
        forgetPwdDialog =
            ForgetPwdDialog(activity, LoginManager.instance.config.forgetPwdUrl).also { it.show() }
    }

    // The click listeners below disable their view for [delay] ms to ignore repeated taps.
    private class BackClickListener(
        private val target: View,
        private val delay: Long,
        private val fragment: V3AccountFragment
    ) : View.OnClickListener {
        override fun onClick(v: View) {
            // The view is made unclickable before the action runs. Taps within the next delay ms
            // (1000 here) are ignored until the posted runnable restores it.
            target.isClickable = false
            fragment.activity.onBackPressed()
            target.postDelayed(BackReenableRunnable(target), delay)
        }

        private class BackReenableRunnable(private val target: View) : Runnable {
            override fun run() {
                target.isClickable = true
            }
        }
    }

    private class RegisterClickListener(
        private val target: View,
        private val delay: Long,
        private val fragment: V3AccountFragment
    ) : View.OnClickListener {
        override fun onClick(v: View) {
            target.isClickable = false
            fragment.loginActivity.switchFragmentByTag("RegisterFragment")
            target.postDelayed(RegisterReenableRunnable(target), delay)
        }

        private class RegisterReenableRunnable(private val target: View) : Runnable {
            override fun run() {
                target.isClickable = true
            }
        }
    }

    private class ForgetClickListener(
        private val target: View,
        private val delay: Long,
        private val fragment: V3AccountFragment
    ) : View.OnClickListener {
        override fun onClick(v: View) {
            target.isClickable = false
            fragment.showForgetPwdDialog()
            target.postDelayed(ForgetReenableRunnable(target), delay)
        }

        private class ForgetReenableRunnable(private val target: View) : Runnable {
            override fun run() {
                target.isClickable = true
            }
        }
    }

    private class LoginClickListener(
        private val target: View,
        private val delay: Long,
        private val fragment: V3AccountFragment
    ) : View.OnClickListener {
        override fun onClick(v: View) {
            target.isClickable = false
            fragment.doAccountLogin()
            target.postDelayed(LoginReenableRunnable(target), delay)
        }

        private class LoginReenableRunnable(private val target: View) : Runnable {
            override fun run() {
                target.isClickable = true
            }
        }
    }

    /**
     * Flips between masked and plain-text password. It swaps the icon and inputType together so
     * they stay in step with passwordVisible.
     */
    private class PasswordToggleListener(
        private val target: View,
        private val delay: Long,
        private val fragment: V3AccountFragment,
        private val eventEditText: EventEditText
    ) : View.OnClickListener {
        override fun onClick(v: View) {
            target.isClickable = false
            if (fragment.passwordVisible) {
                fragment.passwordVisible = false
                eventEditText.rightImageView.setBackgroundResource(fragment.showPwdIconRes)
                eventEditText.editText.inputType =
                    InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            } else {
                fragment.passwordVisible = true
                eventEditText.rightImageView.setBackgroundResource(fragment.hidePwdIconRes)
                eventEditText.editText.inputType =
                    InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
            }
            // Reassigning inputType can move the caret, so it is put back at the end of the text
            // to let typing continue after what is already entered.
            eventEditText.editText.setSelection(eventEditText.editText.length())
            target.postDelayed(PasswordToggleReenableRunnable(target), delay)
        }

        private class PasswordToggleReenableRunnable(private val target: View) : Runnable {
            override fun run() {
                target.isClickable = true
            }
        }
    }
}
