/*
 * Drives the password-login screen hosted by V4LoginActivity. It inflates a layout looked up by
 * name through ResUtils, wires its controls, and prefills the account and password fields from
 * stored recent sessions whose loginType is 1. Once there are at least two such sessions, a
 * dropdown under the account field lists them. Picking a row copies its credentials into the
 * fields, and deleting one removes it from LoginSessionStore and rebuilds the list. The login
 * button checks both fields and passes them to the host's viewModel, finishing the activity when
 * the callback reports code 0.
 */
package cn.elrero.gamesdk.core.impl.login.v4.fragment

import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.Fragment
import android.text.InputType
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import cn.elrero.gamesdk.core.entity.Session
import cn.elrero.gamesdk.core.ext.showSuccess
import cn.elrero.gamesdk.core.impl.login.LoginManager
import cn.elrero.gamesdk.core.impl.login.v4.V4LoginActivity
import cn.elrero.gamesdk.core.utils.LoginSessionStore
import cn.elrero.gamesdk.core.widget.EventEditText
import cn.elrero.gamesdk.core.widget.dialog.ForgetPwdDialog
import cn.evmevex.support.ResUtils

class V4AccountFragment : Fragment() {


    /**
     * Set only when the host is a V4LoginActivity. Every click handler that reaches it relies on
     * this, and on any other host the first access throws UninitializedPropertyAccessException.
     */
    private lateinit var rootActivity: V4LoginActivity

    /**
     * Kept from onCreateView so fillAccountList can inflate list rows after the view is created.
     */
    private lateinit var layoutInflater: LayoutInflater
    /**
     * 用户账号
     */
    private lateinit var eetAccount: EventEditText
    /**
     * 用户密码
     */
    private lateinit var eetPwd: EventEditText

    /**
     * 账户列表
     */
    private lateinit var rlAccountList: RelativeLayout
    /**
     * llAccountList holds the rows and dividers, and svAccountList is the scroll container whose
     * height fillAccountList sets explicitly.
     */
    private lateinit var llAccountList: LinearLayout
    private lateinit var svAccountList: ScrollView

    /**
     * Holds the last dialog shown so showForgetPwdDialog can dismiss it before opening another.
     */
    private var forgetPwdDialog: ForgetPwdDialog? = null

    /**
     * Drawable ids resolved by name in initView; they are 0 until it runs.
     */
    private var showImgRes = 0
    private var hideImgRes = 0
    private var pickUpImgRes = 0
    private var pickDownImgRes = 0

    /**
     * True while the password shows as plain text; in that state the toggle icon is hideImgRes,
     * otherwise it is showImgRes.
     */
    private var isShowPwd = false


    /**
     * Holds only sessions with loginType 1, in store order, and index 0 is the one prefilled.
     * refreshAccountList appends without clearing, so every call after the first must clear this
     * list beforehand, as the delete handler does.
     */
    private val sessionList: MutableList<Session> = mutableListOf()

    /**
     * Stores the inflater and host before initView, since initView and the handlers it installs
     * depend on both.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        layoutInflater = inflater
        if (activity is V4LoginActivity) {
            rootActivity = activity as V4LoginActivity
        }
        val rootView = inflater.inflate(ResUtils.getResId(activity, "qs_v4_login_account", "layout"), container, false)
        initView(rootView)
        return rootView
    }

    /**
     * rlAccountList and the other list views are assigned before refreshAccountList runs at the
     * end, because refreshAccountList reads them.
     */
    private fun initView(rootView: View) {
        showImgRes = ResUtils.getResId(activity, "qs_v4_show_img", "drawable")
        hideImgRes = ResUtils.getResId(activity, "qs_v4_hide_img", "drawable")
        pickUpImgRes = ResUtils.getResId(activity, "qs_core_pick_up_img", "drawable")
        pickDownImgRes = ResUtils.getResId(activity, "qs_core_pick_down_img", "drawable")

        val ivReturn = rootView.findViewById<ImageView>(ResUtils.getResId(activity, "qs_v4_iv_return", "id"))
        ivReturn.setOnClickListener(object : DelayedClickListener(ivReturn, 1000L) {
            override fun performAction() {
                rootActivity.onBackPressed()
            }
        })

        eetAccount = rootView.findViewById(ResUtils.getResId(activity, "qs_v4_eet_account", "id"))
        eetAccount.editText.hint = "请输入账号"

        eetAccount.rightImageView.setBackgroundResource(pickDownImgRes)
        val pickImageView = eetAccount.rightImageView
        // The down arrow means the list is closed and the up arrow means it is open; this handler
        // flips both the arrow and the list visibility together.
        pickImageView.setOnClickListener(object : DelayedClickListener(pickImageView, 1000L) {
            override fun performAction() {
                if (rlAccountList.visibility == View.GONE) {
                    eetAccount.rightImageView.setBackgroundResource(pickUpImgRes)
                    rlAccountList.visibility = View.VISIBLE
                } else {
                    eetAccount.rightImageView.setBackgroundResource(pickDownImgRes)
                    rlAccountList.visibility = View.GONE
                }
            }
        })

        eetPwd = rootView.findViewById(ResUtils.getResId(activity, "qs_v4_eet_pwd", "id"))
        eetPwd.editText.hint = "请输入密码"
        // The field starts masked. The toggle below swaps the variation between PASSWORD and
        // VISIBLE_PASSWORD, keeping TYPE_CLASS_TEXT in both cases.
        eetPwd.editText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD

        eetPwd.rightImageView.setBackgroundResource(showImgRes)
        eetPwd.rightImageView.visibility = View.VISIBLE
        val rightImageView = eetPwd.rightImageView
        rightImageView.setOnClickListener(object : DelayedClickListener(rightImageView, 1000L) {
            override fun performAction() {
                if (!isShowPwd) {
                    isShowPwd = true
                    eetPwd.rightImageView.setBackgroundResource(hideImgRes)
                    eetPwd.editText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                } else {
                    isShowPwd = false
                    eetPwd.rightImageView.setBackgroundResource(showImgRes)
                    eetPwd.editText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                }
            }
        })

        val llRegister = rootView.findViewById<LinearLayout>(ResUtils.getResId(activity, "qs_v4_ll_register", "id"))
        // Any config value other than 1 hides registration.
        llRegister.visibility = if (LoginManager.instance.config.isAccountRegOn == 1) View.VISIBLE else View.GONE
        llRegister.setOnClickListener(object : DelayedClickListener(llRegister, 1000L) {
            override fun performAction() {
                rootActivity.switchFragmentByTag("RegisterFragment")
            }
        })

        val tvForget = rootView.findViewById<TextView>(ResUtils.getResId(activity, "qs_v4_tv_forget", "id"))
        tvForget.setOnClickListener(object : DelayedClickListener(tvForget, 1000L) {
            override fun performAction() {
                showForgetPwdDialog()
            }
        })

        val btnLogin = rootView.findViewById<Button>(ResUtils.getResId(activity, "qs_v4_btn_login", "id"))
        btnLogin.setOnClickListener(object : DelayedClickListener(btnLogin, 1000L) {
            override fun performAction() {
                doAccountLogin()
            }
        })

        rlAccountList = rootView.findViewById(ResUtils.getResId(activity, "qs_v4_rl_account_list", "id"))
        svAccountList = rootView.findViewById(ResUtils.getResId(activity, "qs_v4_sv_account_list", "id"))
        llAccountList = rootView.findViewById(ResUtils.getResId(activity, "qs_v4_ll_account_list", "id"))
        // The list always starts closed; refreshAccountList only fills it and never opens it.
        rlAccountList.visibility = View.GONE

        refreshAccountList()
    }

    /**
     * Example: a store holding A (loginType 1), B (loginType 2) and C (loginType 1) gives [A, C].
     * A's name and password are prefilled, rows for A and C are built, and the picker icon shows.
     * With one match the fields are prefilled but the picker stays hidden. With none, the fields
     * are left unchanged.
     */
    private fun refreshAccountList() {
        val sessions = LoginSessionStore.getRecentSessions()
        for (session in sessions) {
            if (session.loginType == 1) {
                sessionList.add(session)
            }
        }
        if (sessionList.isEmpty()) {
            eetAccount.rightImageView.visibility = View.GONE

            rlAccountList.visibility = View.GONE
        } else {
            val first = sessionList[0]
            eetAccount.editText.setText(first.userName)
            eetPwd.editText.setText(first.userPwd)
            if (sessionList.size > 1) {
                fillAccountList()

                eetAccount.rightImageView.visibility = View.VISIBLE
            } else {
                eetAccount.rightImageView.visibility = View.GONE

                rlAccountList.visibility = View.GONE
            }
        }
    }

    /**
     * Emptiness is checked on the raw text, so whitespace-only input still reaches
     * loginByPassword. The callback finishes only on code 0 while the activity exists and is not
     * already finishing; its second argument is unused.
     */
    private fun doAccountLogin() {
        val account = eetAccount.editText.text.toString()
        val pwd = eetPwd.editText.text.toString()
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(pwd)) {
            activity.showSuccess("账号或密码不能为空")
            return
        }
        rootActivity.viewModel.loginByPassword(activity, account, pwd) { code, _ ->
            if (code == 0 && activity?.isFinishing == false) {
                activity?.finish()
            }
        }
    }

    private fun getSessionList(): MutableList<Session> {
        return sessionList
    }

    /**
     * Does nothing when there are no sessions. Otherwise it closes the list only if it is open and
     * restores the down arrow.
     */
    private fun hideAccountList() {
        if (getSessionList().isEmpty()) {
            return
        }
        if (rlAccountList.visibility == View.VISIBLE) {
            eetAccount.rightImageView.setBackgroundResource(pickDownImgRes)
            rlAccountList.visibility = View.GONE
        }
    }

    /**
     * Rebuilds every row on each call. A 2px divider is added only when the container already has
     * a child, so there is none before the first row: 3 sessions give row, line, row, line, row.
     */
    private fun fillAccountList() {
        llAccountList.removeAllViews()
        // Fall back to a fixed item height when the account field has no usable height
        var itemHeight = if (eetAccount.layoutParams.height == ViewGroup.LayoutParams.MATCH_PARENT || eetAccount.layoutParams.height == 0)
            100 else eetAccount.layoutParams.height
        // For one or two sessions the height fits every row; from three on it fits one row fewer
        // than the total, and the rest scroll. At itemHeight 100, 2 sessions give 200 and 4 give
        // 300. Divider heights are not counted.
        var scrollHeight = if (getSessionList().isNullOrEmpty()) 0
            else (if (getSessionList().size < 3) getSessionList().size else getSessionList().size - 1) * itemHeight
        for (i in 0 until getSessionList().size) {
            val session = getSessionList()[i]
            val itemLine = View(activity)
            val itemLp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2)
            itemLine.layoutParams = itemLp
            itemLine.setBackgroundColor(Color.parseColor("#4D505050"))
            if (llAccountList.childCount > 0) {
                llAccountList.addView(itemLine)
            }

            val itemView = layoutInflater.inflate(ResUtils.getResId(activity, "qs_v4_account_list_item", "layout"), null)
            itemView.setOnClickListener(object : DelayedClickListener(itemView, 1000L) {
                // Picking a row closes the list, leaves the down arrow showing, and copies that
                // session's credentials into both fields.
                override fun performAction() {
                    eetAccount.rightImageView.setBackgroundResource(pickUpImgRes)
                    hideAccountList()

                    eetAccount.editText.setText(session.userName)
                    eetPwd.editText.setText(session.userPwd)
                }
            })

            val tvName = itemView.findViewById<TextView>(ResUtils.getResId(activity, "qs_v4_tv_name", "id"))
            tvName.gravity = Gravity.CENTER_VERTICAL
            tvName.setPadding(15, 0, 0, 0)
            tvName.text = session.userName

            val ivRight = itemView.findViewById<ImageView>(ResUtils.getResId(activity, "qs_v4_iv_right", "id"))
            ivRight.setOnClickListener(object : DelayedClickListener(ivRight, 1000L) {
                override fun performAction() {
                    // Deletes by openId from the store, then clears the in-memory list before
                    // refreshAccountList reloads it, because refresh appends. The fields are
                    // refilled from the new first session, or left as they are when none remain.
                    LoginSessionStore.removeSession(session.openId)
                    sessionList.clear()
                    refreshAccountList()
                }
            })

            // Each row uses the same itemHeight counted into scrollHeight.
            itemView.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight)
            llAccountList.addView(itemView, llAccountList.childCount)
        }

        // New RelativeLayout params replace the scroll view's existing ones, so any positioning
        // rules it had are dropped.
        svAccountList.layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, scrollHeight)
    }

    /**
     * Dismisses the previous dialog first so only one is tracked. The URL is read from the login
     * config on every call.
     */
    private fun showForgetPwdDialog() {
        forgetPwdDialog?.let {
            it.dismiss()
        }

        val helpUrl = LoginManager.instance.config.forgetPwdUrl
        forgetPwdDialog = ForgetPwdDialog(activity, helpUrl)
        forgetPwdDialog?.show()
    }

    /**
     * Public way to close the dropdown, with the same rules as hideAccountList.
     */
    fun collapseAccountList() {
        hideAccountList()
    }

    /**
     * Blocks repeat taps: it makes target unclickable, runs performAction synchronously, then
     * posts a re-enable delayMillis later. Subclasses override performAction, and the base version
     * does nothing.
     */
    private open class DelayedClickListener(
        protected val target: View,
        protected val delayMillis: Long
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            target.isClickable = false
            performAction()
            target.postDelayed(EnableClickRunnable(target), delayMillis)
        }

        protected open fun performAction() {
        }
    }

    /**
     * Posted by DelayedClickListener to make its view clickable again.
     */
    private class EnableClickRunnable(
        private val target: View
    ) : Runnable {
        override fun run() {
            target.isClickable = true
        }
    }
}
