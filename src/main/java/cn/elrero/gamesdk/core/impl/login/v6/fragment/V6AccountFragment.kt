/*
 * Builds the account-and-password login screen shown inside V6LoginActivity. onCreateView inflates
 * a layout looked up by name through ResUtils, then initViews finds each widget by resource name
 * and attaches one listener class per control. Each listener makes its view unclickable, performs
 * a single action (close, back, forgot-password dialog, switch to registration, login or
 * password-visibility toggle) and posts a Runnable that restores clickability after the delay,
 * which is 1000 ms in every call here. Login passes the two field texts to the host activity's
 * viewModel, and the toggle listener reads and updates this fragment's passwordVisible flag and
 * the two drawable ids.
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
import android.widget.LinearLayout
import android.widget.TextView
import cn.elrero.gamesdk.core.impl.login.LoginManager
import cn.elrero.gamesdk.core.impl.login.v6.V6LoginActivity
import cn.elrero.gamesdk.core.widget.EventEditText
import cn.elrero.gamesdk.core.widget.dialog.ForgetPwdDialog
import cn.evmevex.support.ResUtils

class V6AccountFragment : Fragment() {

    /**
     * Assigned in onCreateView only when the host is a V6LoginActivity; otherwise doAccountLogin
     * and the register listener would throw UninitializedPropertyAccessException on reading it.
     */
    private lateinit var rootActivity: V6LoginActivity

    private lateinit var accountEditText: EventEditText
    private lateinit var pwdEditText: EventEditText

    /**
     * Stays 0 until initViews resolves it by name; the toggle listener shows showImgResId while
     * the password is visible and hideImgResId while it is masked.
     */
    private var showImgResId = 0
    private var hideImgResId = 0

    /**
     * Starts false to match the masked input type and hide icon that initViews sets up.
     */
    private var passwordVisible = false

    /**
     * The field is kept so that opening the dialog again can dismiss the previous instance.
     */
    private var forgetPwdDialog: ForgetPwdDialog? = null

    /**
     * Sends the raw field text with no local validation. Only callback code 0 triggers an action
     * here: the message is shown with 1 as the second argument, then the host activity is closed.
     * Any other code is ignored by this callback.
     */
    private fun doAccountLogin() {
        val account = accountEditText.editText.text.toString()
        val password = pwdEditText.editText.text.toString()
        rootActivity.viewModel.loginByPassword(
            activity,
            account,
            password
        ) { code, message ->
            if (code == 0) {
                rootActivity.showLoginSuccessTips(message, 1)
                // activity is nullable, so comparing with false skips finish both when the
                // fragment is detached and when the activity is already finishing.
                if (activity?.isFinishing == false) {
                    activity?.finish()
                }
            }
        }
    }

    /**
     * Must run before any listener fires or clearInputs is called, because it initializes the
     * lateinit edit-text fields.
     */
    private fun initViews(view: View) {
        showImgResId = ResUtils.getResId(activity, "qs_v6_show_img", "drawable")
        hideImgResId = ResUtils.getResId(activity, "qs_v6_hide_img", "drawable")

        view.findViewById<ImageView>(ResUtils.getResId(activity, "qs_v6_iv_back", "id"))
            .apply { setOnClickListener(BackClickListener(this, 1000L, this@V6AccountFragment)) }

        view.findViewById<ImageView>(ResUtils.getResId(activity, "qs_v6_iv_close", "id"))
            .apply { setOnClickListener(CloseClickListener(this, 1000L, this@V6AccountFragment)) }

        accountEditText =
            view.findViewById<EventEditText>(ResUtils.getResId(activity, "qs_v6_eet_account", "id"))
                .apply { editText.hint = "请输入账号" }

        pwdEditText =
            view.findViewById<EventEditText>(ResUtils.getResId(activity, "qs_v6_eet_pwd", "id"))
                .apply {
                    // Initial state is the hide icon with masked input, which matches
                    // passwordVisible being false.
                    rightImageView.setBackgroundResource(hideImgResId)
                    rightImageView.visibility = View.VISIBLE
                    editText.hint = "请输入密码6-22位"
                    editText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                    // The icon is passed as the debounced view, and the whole EventEditText is
                    // passed so the listener can change its input type and icon.
                    rightImageView.let { it.setOnClickListener(PasswordToggleClickListener(it, 1000L, this@V6AccountFragment, this))
                    }
                }

        // 快速注册
        view.findViewById<LinearLayout>(ResUtils.getResId(activity, "qs_v6_ll_register", "id"))
            .apply {
                // The register entry is shown only when isAccountRegOn is exactly 1. Any other
                // value hides it.
                visibility =
                    if (LoginManager.instance.config.isAccountRegOn == 1)
                        View.VISIBLE
                    else
                        View.GONE
                setOnClickListener(RegisterClickListener(this, 1000L, this@V6AccountFragment))
            }

        // 忘记密码
        view.findViewById<TextView>(ResUtils.getResId(activity, "qs_v6_tv_forget", "id"))
            .apply {
                setOnClickListener(ForgetPwdClickListener(this, 1000L, this@V6AccountFragment))
            }

        // 登录
        view.findViewById<Button>(ResUtils.getResId(activity, "qs_v6_btn_login", "id"))
            .apply {
                setOnClickListener(LoginClickListener(this, 1000L, this@V6AccountFragment))
            }
    }

    /**
     * Dismissing the old dialog before replacing the reference prevents a second dialog from being
     * left on screen with nothing pointing to it.
     */
    private fun showForgetPwdDialog() {
        forgetPwdDialog?.dismiss()
        forgetPwdDialog =
            ForgetPwdDialog(activity, LoginManager.instance.config.forgetPwdUrl)
        forgetPwdDialog?.show()
    }

    /**
     * Relies on initViews having run, since both fields are lateinit.
     */
    fun clearInputs() {
        accountEditText.editText.setText("")
        pwdEditText.editText.setText("")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // If the host is another activity type, rootActivity stays unassigned.
        if (activity is V6LoginActivity) {
            rootActivity = activity as V6LoginActivity
        }
        val root = inflater.inflate(
            ResUtils.getResId(
                activity,
                "qs_v6_login_account",
                "layout"
            ), container, false
        )
        initViews(root)
        return root
    }

    /**
     * All the ReEnableRunnable classes are identical: each one sets its view clickable again when
     * the posted delay ends.
     */
    class CloseReEnableRunnable(private val target: View) : Runnable {
        override fun run() {
            target.isClickable = true
        }
    }

    class CloseClickListener(
        private val self: View,
        private val delay: Long,
        private val fragment: V6AccountFragment
    ) : View.OnClickListener {
        /**
         * Debounce: with a delay of 1000L, taps in the next second are not delivered as clicks
         * because the view is not clickable.
         */
        override fun onClick(v: View?) {
            self.isClickable = false
            fragment.apply {
                // Closes the whole host activity unless it is already finishing.
                if (!activity.isFinishing) {
                    activity.finish()
                }
            }
            self.postDelayed(CloseReEnableRunnable(self), delay)
        }
    }

    class BackReEnableRunnable(private val target: View) : Runnable {
        override fun run() {
            target.isClickable = true
        }
    }

    class BackClickListener(
        private val self: View,
        private val delay: Long,
        private val fragment: V6AccountFragment
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            self.isClickable = false
            fragment.apply {
                // Passes the action to the host activity's own back handling.
                activity.onBackPressed()
            }
            self.postDelayed(BackReEnableRunnable(self), delay)
        }
    }

    class ForgetReEnableRunnable(private val target: View) : Runnable {
        override fun run() {
            target.isClickable = true
        }
    }

    class ForgetPwdClickListener(
        private val self: View,
        private val delay: Long,
        private val fragment: V6AccountFragment
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            self.isClickable = false
            // Opens a fresh ForgetPwdDialog, replacing any one that is already shown.
            fragment.showForgetPwdDialog()
            self.postDelayed(ForgetReEnableRunnable(self), delay)
        }
    }

    class RegisterReEnableRunnable(private val target: View) : Runnable {
        override fun run() {
            target.isClickable = true
        }
    }

    class RegisterClickListener(
        private val self: View,
        private val delay: Long,
        private val fragment: V6AccountFragment
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            self.isClickable = false
            // The tag string must match the one the activity uses to register its registration
            // fragment.
            fragment.rootActivity.switchFragmentByTag("RegisterFragment")
            self.postDelayed(RegisterReEnableRunnable(self), delay)
        }
    }

    class LoginReEnableRunnable(private val target: View) : Runnable {
        override fun run() {
            target.isClickable = true
        }
    }

    class LoginClickListener(
        private val self: View,
        private val delay: Long,
        private val fragment: V6AccountFragment
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            self.isClickable = false
            // Clickability comes back after the delay alone, whether or not the login callback has
            // arrived.
            fragment.doAccountLogin()
            self.postDelayed(LoginReEnableRunnable(self), delay)
        }
    }

    class ToggleReEnableRunnable(private val target: View) : Runnable {
        override fun run() {
            target.isClickable = true
        }
    }

    class PasswordToggleClickListener(
        private val self: View,
        private val delay: Long,
        private val fragment: V6AccountFragment,
        private val et: EventEditText
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            self.isClickable = false
            fragment.apply {
                // Flips between the masked and visible-password input variations and swaps the
                // icon to match, so the flag, the icon and the input type stay in step.
                if (passwordVisible) {
                    passwordVisible = false
                    et.rightImageView.setBackgroundResource(hideImgResId)
                    et.editText.inputType =
                        InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                } else {
                    passwordVisible = true
                    et.rightImageView.setBackgroundResource(showImgResId)
                    et.editText.inputType =
                        InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                }
                // Moves the cursor back to the end of the text after the input type changes, so
                // typing continues to append.
                et.editText.setSelection(et.editText.length())
            }
            self.postDelayed(ToggleReEnableRunnable(self), delay)
        }
    }
}
