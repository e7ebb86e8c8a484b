/*
 * Register screen for the V4 login flow. It inflates its layout by resource name and wires an
 * account field, a password field with a show/hide toggle, a back icon and a register button. The
 * entered credentials go to the hosting V4LoginActivity's viewModel. onCreateView binds
 * rootActivity and then calls initViews, which sets up the views and click handlers; a register
 * click then runs doAccountRegister. Each of the three clickable controls disables itself on click
 * and re-enables a second later to absorb repeated taps.
 */
package cn.elrero.gamesdk.core.impl.login.v4.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.text.InputType
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import cn.elrero.gamesdk.core.ext.showSuccess
import cn.elrero.gamesdk.core.impl.login.v4.V4LoginActivity
import cn.elrero.gamesdk.core.widget.EventEditText
import cn.evmevex.support.ResUtils

class V4RegisterFragment : Fragment() {

    /**
     * Set only in onCreateView when the host is a V4LoginActivity; with any other host it stays
     * uninitialized, and the back and register handlers throw on first use.
     */
    private lateinit var rootActivity: V4LoginActivity

    private lateinit var eetAccount: EventEditText
    private lateinit var eetPwd: EventEditText

    /**
     * Resolved in initViews; showImgResId is displayed while the password is masked and
     * hideImgResId while it is visible.
     */
    private var showImgResId = 0
    private var hideImgResId = 0
    /**
     * Records which input type the password field has now; it starts false to match the masked
     * type set in initViews.
     */
    private var passwordVisible = false

    /**
     * Rejects the request locally if either field is empty, otherwise passes both to the view
     * model; only callback state 0 closes the host activity, and any other state leaves the screen
     * open.
     */
    private fun doAccountRegister() {
        val account = eetAccount.editText.text.toString()
        val password = eetPwd.editText.text.toString()
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            activity.showSuccess("账号或密码不能为空")
            return
        }

        rootActivity.viewModel.register(activity, account, password) { state, _ ->
            if (state == 0) {
                // The finishing check avoids calling finish again on an activity that is already
                // closing.
                if (activity?.isFinishing == false)
                    activity?.finish()
            }
        }

    }


    private fun initViews(view: View) {
        showImgResId = ResUtils.getResId(activity, "qs_v4_show_img", "drawable")
        hideImgResId = ResUtils.getResId(activity, "qs_v4_hide_img", "drawable")

        val ivReturn = view.findViewById<ImageView>(ResUtils.getResId(activity, "qs_v4_iv_return", "id"))
        // 点击后暂时禁用，1秒后恢复，防止重复点击
        ivReturn.setOnClickListener {
            ivReturn.isClickable = false
            rootActivity.onBackPressed()
            ivReturn.postDelayed({ ivReturn.isClickable = true }, 1000)
        }

        eetAccount =
            view.findViewById<EventEditText>(ResUtils.getResId(activity, "qs_v4_eet_account", "id"))
        eetAccount.editText.hint = "请输入账号"

        eetPwd =
            view.findViewById<EventEditText>(ResUtils.getResId(activity, "qs_v4_eet_pwd", "id"))
        eetPwd.editText.hint = "请输入密码"
        // Text class plus the password variation masks the input; the toggle below swaps only the
        // variation.
        eetPwd.editText.inputType =
            InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        eetPwd.rightImageView.setBackgroundResource(showImgResId)
        eetPwd.rightImageView.visibility = View.VISIBLE
        eetPwd.rightImageView.setOnClickListener {
            eetPwd.rightImageView.isClickable = false
            if (passwordVisible) {
                passwordVisible = false
                eetPwd.rightImageView.setBackgroundResource(showImgResId)
                eetPwd.editText.inputType =
                    InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            } else {
                passwordVisible = true
                eetPwd.rightImageView.setBackgroundResource(hideImgResId)
                eetPwd.editText.inputType =
                    InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
            }
            eetPwd.rightImageView.postDelayed({ eetPwd.rightImageView.isClickable = true }, 1000)
        }

        val btnRegister =
            view.findViewById<Button>(ResUtils.getResId(activity, "qs_v4_btn_register", "id"))
        btnRegister.setOnClickListener {
            btnRegister.isClickable = false
            doAccountRegister()
            btnRegister.postDelayed({ btnRegister.isClickable = true }, 1000)
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        if (activity is V4LoginActivity) {
            rootActivity = activity as V4LoginActivity
        }
        val rootView = inflater.inflate(
            ResUtils.getResId(activity, "qs_v4_login_register", "layout"),
            container,
            false
        )

        initViews(rootView)

        return rootView
    }
}
