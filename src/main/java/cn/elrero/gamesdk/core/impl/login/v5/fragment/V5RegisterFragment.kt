/*
 * A registration screen, shown as a support Fragment inside V5LoginActivity, that takes an account
 * and a password. onCreateView stores the host activity, inflates a layout resolved by name
 * through ResUtils, and hands the view to initViews. initViews wires three click handlers: return,
 * password visibility, and register. Register reads both fields, warns on empty input, otherwise
 * passes to the activity's viewModel.register and finishes the activity when the callback reports
 * code 0. Every handler makes its view unclickable for 1000 ms after a click.
 */
package cn.elrero.gamesdk.core.impl.login.v5.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.text.InputType
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import cn.elrero.gamesdk.core.ext.showWarning
import cn.elrero.gamesdk.core.impl.login.v5.V5LoginActivity
import cn.elrero.gamesdk.core.widget.EventEditText
import cn.evmevex.support.ResUtils

class V5RegisterFragment : Fragment() {

    private lateinit var rootActivity: V5LoginActivity
    /**
     * Starts false to match the masked inputType set in initViews. Each eye-icon click flips it,
     * so it always names the state currently shown.
     */
    private var pwdVisible = false
    private lateinit var eetAccount: EventEditText
    private lateinit var eetPwd: EventEditText
    /**
     * Reads the current text of both fields at click time. Only empty strings are rejected, so
     * whitespace-only input passes through to register.
     */
    private fun doAccountRegister() {
        val username = eetAccount.editText.text.toString()
        val password = eetPwd.editText.text.toString()

        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            activity.showWarning("账号或密码不能为空")
            return
        }


        // Only result code 0 finishes the activity. Any other code leaves the screen open, and the
        // callback's second argument is ignored.
        rootActivity.viewModel.register(
            activity,
            username,
            password
        ) { code, _ ->
            // 0 表示注册成功
            if (code == 0) {
                // The fragment's activity is nullable here because the callback can arrive after
                // detachment. The safe calls and the isFinishing check skip finish in that case.
                if (activity?.isFinishing == false) {
                    activity?.finish()
                }
            }
        }
    }

    private fun initViews(view: View) {
        // The show image is displayed while the password is masked, and the hide image while it is
        // in plain text.
        val showImgId = ResUtils.getResId(activity, "qs_v5_show_img", "drawable")
        val hideImgId = ResUtils.getResId(activity, "qs_v5_hide_img", "drawable")

        val ivReturn = view.findViewById<ImageView>(ResUtils.getResId(activity, "qs_v5_iv_return", "id"))
        ivReturn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Disables the button before navigating back, and a delayed post re-enables it
                // after 1000 ms.
                ivReturn.isClickable = false
                rootActivity.onBackPressed()
                ivReturn.postDelayed({
                    ivReturn.isClickable = true
                }, 1000)
            }// 防止按钮在1秒内多次点击
        })

        eetAccount = view.findViewById(ResUtils.getResId(activity, "qs_v5_eet_account", "id"))
        eetAccount.editText.hint = "请输入账号"

        eetPwd = view.findViewById(ResUtils.getResId(activity, "qs_v5_eet_pwd", "id"))
        eetPwd.editText.hint = "请输入密码"
        // TYPE_CLASS_TEXT combined with TYPE_TEXT_VARIATION_PASSWORD masks the characters, which
        // matches pwdVisible starting false.
        eetPwd.editText.inputType = InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT
        eetPwd.rightImageView.setBackgroundResource(showImgId)
        eetPwd.rightImageView.visibility = View.VISIBLE
        eetPwd.rightImageView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val ibShowPwd = eetPwd.rightImageView
                ibShowPwd.isClickable = false
                // When visible, it switches back to masked with the show icon. Otherwise it
                // switches to VISIBLE_PASSWORD with the hide icon. pwdVisible is then flipped
                // after the branch.
                if (pwdVisible) {
                    eetPwd.rightImageView.setBackgroundResource(showImgId)
                    eetPwd.editText.inputType = InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT //隐藏密码
                } else {
                    eetPwd.rightImageView.setBackgroundResource(hideImgId)
                    eetPwd.editText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                }
                pwdVisible = !pwdVisible
                ibShowPwd.postDelayed({
                    ibShowPwd.isClickable = true
                }, 1000) // 防止按钮在1秒内多次点击
            }
        })

        val btnRegister = view.findViewById<Button>(ResUtils.getResId(activity, "qs_v5_btn_register", "id"))
        btnRegister.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                btnRegister.isClickable = false
                doAccountRegister()
                btnRegister.postDelayed({
                    btnRegister.isClickable = true
                }, 1000)
            }// 防止按钮在1秒内多次点击
        })
    }

    /**
     * rootActivity must be set before initViews, since the return and register handlers call it.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        if (activity is V5LoginActivity) {
            rootActivity = activity as V5LoginActivity
        }
        val view = inflater.inflate(ResUtils.getResId(activity, "qs_v5_login_register", "layout"), container, false)
        initViews(view)
        return view
    }
}
