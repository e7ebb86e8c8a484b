/*
 * Builds the account registration screen shown inside the login activity. onCreateView takes the
 * host activity, inflates a layout looked up by name, and passes it to initViews, which binds the
 * account and password fields and the two buttons. The register button calls doRegister, which
 * sends both fields to the host's viewModel and finishes the host when the callback returns code
 * 0. The back button calls the host's onBackPressed, and both buttons block repeat clicks for one
 * second.
 */
package cn.elrero.gamesdk.core.impl.login.v3.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import cn.elrero.gamesdk.core.impl.login.v3.V3LoginActivity
import cn.elrero.gamesdk.core.widget.EventEditText
import cn.evmevex.support.ResUtils

class V3RegisterFragment : Fragment() {
    /**
     * Bound in initViews and declared lateinit, so clearInputs and doRegister need onCreateView to
     * have run first.
     */
    private lateinit var eetAccount: EventEditText
    private lateinit var eetPwd: EventEditText
    /**
     * False means the password is masked; each tap on the eye icon flips it.
     */
    private var passwordVisible = false
    /**
     * Drawable ids looked up by name in initViews; the show image is displayed while the text is
     * masked, the hide image while it is visible.
     */
    private var showImgResId = 0
    private var hideImgResId = 0
    /**
     * Set in onCreateView only when the host is a V3LoginActivity; doRegister and the back
     * listener both reach the host through it.
     */
    private lateinit var rootActivity: V3LoginActivity
    
    /**
     * Reads the raw field text, with no trimming or length check, and passes it to the host's
     * viewModel.register.
     */
    private fun doRegister() {
        val accountStr = eetAccount.editText.text.toString()
        val pwdStr = eetPwd.editText.text.toString()
        rootActivity.viewModel.register(
            activity, accountStr, pwdStr
        ) { resultCode: Int, result: String ->
            if (resultCode == 0 && activity?.isFinishing == false) {
                activity?.finish()
            }
        }
    }

    private fun initViews(rootView: View) {
        showImgResId = ResUtils.getResId(activity, "qs_v3_show_img", "drawable")
        hideImgResId = ResUtils.getResId(activity, "qs_v3_hide_img", "drawable")
        val ivBack = rootView.findViewById<ImageView>(ResUtils.getResId(activity, "qs_v3_iv_back", "id"))
        ivBack.setOnClickListener(
            BackClickListener(
                ivBack,
                1000L,
                this@V3RegisterFragment
            )
        )
        eetAccount =
            rootView.findViewById(ResUtils.getResId(activity, "qs_v3_eet_account", "id"))
        eetAccount.editText.hint = "请输入账号"
        eetPwd =
            rootView.findViewById(ResUtils.getResId(activity, "qs_v3_eet_pwd", "id"))
        eetPwd.rightImageView.setBackgroundResource(showImgResId)
        eetPwd.rightImageView.visibility = View.VISIBLE
        // Each tap swaps the icon and switches inputType between the masked and the visible
        // password variants.
        eetPwd.rightImageView.setOnClickListener { v: View ->
            val editText = eetPwd.editText
            if (passwordVisible) {
                passwordVisible = false
                eetPwd.rightImageView.setBackgroundResource(showImgResId)
                editText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            } else {
                passwordVisible = true
                eetPwd.rightImageView.setBackgroundResource(hideImgResId)
                editText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
            }
            // Puts the cursor after the last character, so for an 8-character password it sits at
            // index 8 after the switch.
            editText.setSelection(eetPwd.editText.length())
        }
        eetPwd.editText.hint = "请输入密码6-22位"
        eetPwd.editText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        val btnRegister =
            rootView.findViewById<Button>(ResUtils.getResId(activity, "qs_v3_btn_register", "id"))
        btnRegister.setOnClickListener(
            RegisterClickListener(
                btnRegister,
                1000L,
                this@V3RegisterFragment
            )
        )
    }

    fun clearInputs() {
        eetAccount.editText.setText("")
        eetPwd.editText.setText("")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        if (activity is V3LoginActivity) {
            rootActivity = activity as V3LoginActivity
        }
        val resId: Int = ResUtils.getResId(activity, "qs_v3_login_register", "layout")
        val rootView = inflater.inflate(resId, container, false)
        initViews(rootView)
        return rootView
    }

    // Blocks repeated clicks by disabling the view until the delay has passed.
    private class BackClickListener(
        private val button: View,
        private val delay: Long,
        private val fragment: V3RegisterFragment
    ) : View.OnClickListener {
        override fun onClick(view: View) {
            // The view is made unclickable before the action runs, and a posted runnable makes it
            // clickable again after delay ms (1000 here).
            button.isClickable = false
            fragment.rootActivity.onBackPressed()
            button.postDelayed(ReenableClickRunnable(button), delay)
        }
        
        private class ReenableClickRunnable(private val button: View) : Runnable {
            override fun run() {
                button.isClickable = true
            }
        }
    }

    // Blocks repeated clicks by disabling the view until the delay has passed.
    private class RegisterClickListener(
        private val button: View,
        private val delay: Long,
        private val fragment: V3RegisterFragment
    ) : View.OnClickListener {
        override fun onClick(view: View) {
            button.isClickable = false
            // Runs synchronously, and the re-enable is posted after it, so the button stays
            // blocked for one second after the call returns.
            fragment.doRegister()
            button.postDelayed(ReenableClickRunnable(button), delay)
        }
        
        private class ReenableClickRunnable(private val button: View) :
            Runnable {
            override fun run() {
                button.isClickable = true
            }
        }
    }
}
