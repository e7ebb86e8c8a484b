/*
 * Drives the account-and-password login screen inside V5LoginActivity. onCreateView inflates the
 * layout and hands it to initView, which wires every control and ends by calling fillSavedAccount.
 * That method loads the recent sessions into sessionList, prefills the fields with the first one
 * and, when there are two or more, builds the dropdown with showAccountItems. Every clickable view
 * turns itself off and turns itself back on 1000 ms later, so a quick double tap runs its action
 * only once. The login button sends the typed credentials to the activity's view model and
 * finishes the activity on success.
 */
package cn.elrero.gamesdk.core.impl.login.v5.fragment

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
import cn.elrero.gamesdk.core.ext.showWarning
import cn.elrero.gamesdk.core.impl.login.LoginManager
import cn.elrero.gamesdk.core.impl.login.v5.V5LoginActivity
import cn.elrero.gamesdk.core.utils.LoginSessionStore
import cn.elrero.gamesdk.core.widget.EventEditText
import cn.elrero.gamesdk.core.widget.dialog.ForgetPwdDialog
import cn.evmevex.support.ResUtils

class V5AccountFragment : Fragment() {
    /**
     * Set in onCreateView and used for back navigation, switching fragments and password login.
     */
    private lateinit var rootActivity: V5LoginActivity
    private lateinit var layoutInflater: LayoutInflater
    private lateinit var eetAccount: EventEditText
    private lateinit var eetPwd: EventEditText
    private lateinit var rlAccountList: RelativeLayout
    private lateinit var llAccountList: LinearLayout
    private lateinit var svAccountList: ScrollView
    private var forgetPwdDialog: ForgetPwdDialog? = null
    /**
     * Holds the saved sessions shown in the dropdown, most recent first as LoginSessionStore
     * returns them. It is cleared and refilled whenever an entry is deleted.
     */
    private val sessionList by lazy { mutableListOf<Session>() }
    
    private var showIconRes = 0
    private var hideIconRes = 0
    private var pickUpIconRes = 0
    private var pickDownIconRes = 0
    /**
     * Tracks whether the password is shown in plain text, so each tap on the eye icon switches
     * between the two input types.
     */
    private var passwordVisible = false
    
    /**
     * Only sessions whose loginType is 1 are kept, and they are added to whatever sessionList
     * already holds. Callers that refill the list must clear it first, as the delete button does.
     */
    private fun fillSavedAccount() {
        val sessions = LoginSessionStore.getRecentSessions();
        for (session in sessions) {
            if (session.loginType == 1) {
                sessionList.add(session)
            }
        }
        if (sessionList.isEmpty()) {
            eetAccount.getRightImageView().visibility = View.GONE
            rlAccountList.visibility = View.GONE
            return
        }
        // Prefills both fields from the first kept session, so the most recent matching account is
        // ready to submit.
        val topSession = sessionList[0]
        eetAccount.getEditText().setText(topSession.userName)
        eetPwd.getEditText().setText(topSession.userPwd)
        // A single saved account needs no chooser, so the arrow and the list appear only with two
        // or more sessions.
        if (sessionList.size > 1) {
            showAccountItems()
            eetAccount.getRightImageView().visibility = View.VISIBLE
        } else {
            eetAccount.getRightImageView().visibility = View.GONE
            rlAccountList.visibility = View.GONE
        }
    }
    
    /**
     * The views are found before fillSavedAccount runs, because it reads the lateinit fields
     * rlAccountList, llAccountList and svAccountList.
     */
    private fun initView(view: View) {
        // 获取资源ID
        showIconRes = ResUtils.getResId(activity, "qs_v5_show_img", "drawable")
        hideIconRes = ResUtils.getResId(activity, "qs_v5_hide_img", "drawable")
        pickUpIconRes = ResUtils.getResId(activity, "qs_core_pick_up_img", "drawable")
        pickDownIconRes = ResUtils.getResId(activity, "qs_core_pick_down_img", "drawable")
        
        // 返回按钮
        val ivReturn = view.findViewById<ImageView>(ResUtils.getResId(activity, "qs_v5_iv_return", "id"))
        // Disables the button, asks the activity to go back, then re-enables it after one second.
        ivReturn.setOnClickListener {
            ivReturn.isClickable = false
            rootActivity.onBackPressed()
            ivReturn.postDelayed({ ivReturn.isClickable = true }, 1000)
        }
        
        // 账号输入框
        eetAccount = view.findViewById<EventEditText>(ResUtils.getResId(activity, "qs_v5_eet_account", "id"))
        eetAccount.getEditText().hint = "请输入账号"
        eetAccount.getRightImageView().setBackgroundResource(pickDownIconRes)
        // Toggles the dropdown and swaps the arrow icon to match: up while the list is open, down
        // while it is closed.
        eetAccount.getRightImageView().setOnClickListener {
            eetAccount.getRightImageView().isClickable = false
            if (rlAccountList.visibility == View.GONE) {
                eetAccount.getRightImageView().setBackgroundResource(pickUpIconRes)
                rlAccountList.visibility = View.VISIBLE
            } else {
                eetAccount.getRightImageView().setBackgroundResource(pickDownIconRes)
                rlAccountList.visibility = View.GONE
            }
            eetAccount.getRightImageView().postDelayed({ eetAccount.getRightImageView().isClickable = true }, 1000)
        }
        
        // 密码输入框
        eetPwd = view.findViewById<EventEditText>(ResUtils.getResId(activity, "qs_v5_eet_pwd", "id"))
        eetPwd.getEditText().hint = "请输入密码"
        // Starts masked. The matching eye icon, showIconRes, is set on the next lines.
        eetPwd.getEditText().inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        eetPwd.getRightImageView().setBackgroundResource(showIconRes)
        eetPwd.getRightImageView().visibility = View.VISIBLE
        eetPwd.getRightImageView().setOnClickListener {
            eetPwd.getRightImageView().isClickable = false
            if (!passwordVisible) {
                passwordVisible = true
                eetPwd.getRightImageView().setBackgroundResource(hideIconRes)
                eetPwd.getEditText().inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
            } else {
                passwordVisible = false
                eetPwd.getRightImageView().setBackgroundResource(showIconRes)
                eetPwd.getEditText().inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            }
            eetPwd.getRightImageView().postDelayed({ eetPwd.getRightImageView().isClickable = true }, 1000)
        }
        
        // 注册入口
        val llRegister = view.findViewById<LinearLayout>(ResUtils.getResId(activity, "qs_v5_ll_register", "id"))
        // The register entry appears only when the login config's isAccountRegOn equals 1.
        llRegister.visibility = if (LoginManager.instance.config.isAccountRegOn == 1) View.VISIBLE else View.GONE
        llRegister.setOnClickListener {
            llRegister.isClickable = false
            // Navigation goes by tag, so the tag string must match the one V5LoginActivity
            // registers.
            rootActivity.switchFragmentByTag("RegisterFragment")
            llRegister.postDelayed({ llRegister.isClickable = true }, 1000)
        }
        
        // 忘记密码
        val tvForget = view.findViewById<TextView>(ResUtils.getResId(activity, "qs_v5_tv_forget", "id"))
        tvForget.setOnClickListener {
            tvForget.isClickable = false
            showForgetPwdDialog()
            tvForget.postDelayed({ tvForget.isClickable = true }, 1000)
        }
        
        // 登录按钮
        val btnLogin = view.findViewById<Button>(ResUtils.getResId(activity, "qs_v5_btn_login", "id"))
        btnLogin.setOnClickListener {
            btnLogin.isClickable = false
            doAccountLogin()
            btnLogin.postDelayed({ btnLogin.isClickable = true }, 1000)
        }
        
        // 账号列表
        rlAccountList = view.findViewById<RelativeLayout>(ResUtils.getResId(activity, "qs_v5_rl_account_list", "id"))
        svAccountList = view.findViewById<ScrollView>(ResUtils.getResId(activity, "qs_v5_sv_account_list", "id"))
        llAccountList = view.findViewById<LinearLayout>(ResUtils.getResId(activity, "qs_v5_ll_account_list", "id"))
        // Starts hidden. Only the arrow button and fillSavedAccount change its visibility
        // afterwards.
        rlAccountList.visibility = View.GONE
        
        // 填充历史账号
        fillSavedAccount()
    }
    
    private fun doAccountLogin() {
        val account = eetAccount.getEditText().text.toString()
        val password = eetPwd.getEditText().text.toString()
        
        // Both fields must be non-empty. Otherwise a warning is shown and no request is made.
        if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)) {
            // The second callback argument is ignored. Only code 0 counts as success.
            rootActivity.viewModel.loginByPassword(activity, account, password) { code, _ ->
                if (code == 0 && activity?.isFinishing == false) {
                    // Finishes only if the activity still exists and is not already finishing. A
                    // null activity makes the check false.
                    activity?.finish()
                }
            }
        } else {
            activity.showWarning("账号或密码不能为空")
        }
    }
    
    private fun showAccountItems() {
        // Clears the old rows first, so a rebuild after a delete does not add to the previous
        // entries.
        llAccountList.removeAllViews()
        
        // Each row copies the account field's height. A MATCH_PARENT or 0 height has no usable
        // pixel value, so 100 is used instead.
        var itemHeight = eetAccount.layoutParams.height
        // 高度为 MATCH_PARENT 或 0 时使用默认行高
        if (eetAccount.layoutParams.height == ViewGroup.LayoutParams.MATCH_PARENT || eetAccount.layoutParams.height == 0) {
            itemHeight = 100
        }
        
        var totalHeight = 0
        if (sessionList.isNotEmpty()) {
            // With fewer than three sessions the scroll view fits every row: 2 sessions at 100 px
            // give 200. From three up it is one row shorter than the list, so 4 sessions give 300
            // px and the remaining row is reached by scrolling.
            totalHeight = if (sessionList.size < 3) {
                sessionList.size * itemHeight
            } else {
                (sessionList.size - 1) * itemHeight
            }
        }
        
        for (i in 0 until sessionList.size) {
            val session = sessionList[i]
            
            // 分割线
            val viewLine = View(activity)
            val lineParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2)
            viewLine.layoutParams = lineParams
            viewLine.setBackgroundColor(Color.parseColor("#4D505050"))
            
            // A 2-px divider goes before every row except the first. Three sessions therefore give
            // the order row, line, row, line, row.
            if (llAccountList.childCount > 0) {
                llAccountList.addView(viewLine)
            }
            
            // 账号项
            val item = layoutInflater.inflate(ResUtils.getResId(activity, "qs_v5_account_list_item", "layout"), null)
            // Picking an account puts its name and password into the fields and collapses the
            // list. hideAccountList runs after the icon is set, so the icon ends as the down
            // arrow.
            item.setOnClickListener {
                item.isClickable = false
                eetAccount.getRightImageView().setBackgroundResource(pickUpIconRes)
                hideAccountList()
                eetAccount.getEditText().setText(session.userName)
                eetPwd.getEditText().setText(session.userPwd)
                item.postDelayed({ item.isClickable = true }, 1000)
            }
            
            val tvName = item.findViewById<TextView>(ResUtils.getResId(activity, "qs_v5_tv_name", "id"))
            tvName.gravity = Gravity.CENTER_VERTICAL
            tvName.setPadding(15, 0, 0, 0)
            tvName.text = session.userName
            
            val ivRight = item.findViewById<ImageView>(ResUtils.getResId(activity, "qs_v5_iv_right", "id"))
            ivRight.setOnClickListener {
                ivRight.isClickable = false
                // Deletes the stored session by openId, then rebuilds the list from the store.
                // This prefills the fields with the new first entry and hides the dropdown if
                // fewer than two entries remain.
                LoginSessionStore.removeSession(session.openId)
                sessionList.clear()
                fillSavedAccount()
                ivRight.postDelayed({ ivRight.isClickable = true }, 1000)
            }
            
            val itemParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight)
            item.layoutParams = itemParams
            // Appending at childCount places each row after the divider that was just added.
            llAccountList.addView(item, llAccountList.childCount)
        }
        
        // Replaces the scroll view's layout params so its height is the totalHeight worked out
        // above.
        svAccountList.layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, totalHeight)
    }
    
    private fun hideAccountList() {
        // Acts only when there are saved sessions and the list is open. In every other case
        // nothing changes.
        if (sessionList.size > 0 && rlAccountList.visibility == View.VISIBLE) {
            eetAccount.getRightImageView().setBackgroundResource(pickDownIconRes)
            rlAccountList.visibility = View.GONE
        }
    }
    
    private fun showForgetPwdDialog() {
        // Any dialog already open is dismissed before a new one is made, so only one is on screen.
        // The new dialog opens the configured forgetPwdUrl.
        forgetPwdDialog?.dismiss()
        forgetPwdDialog = ForgetPwdDialog(activity, LoginManager.instance.config.forgetPwdUrl)
        forgetPwdDialog?.show()
    }
    
    /**
     * Lets the host activity collapse the dropdown, for example when the user touches outside it.
     */
    fun dismissAccountList() {
        hideAccountList()
    }
    
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Kept so that showAccountItems can inflate the row layout later.
        this.layoutInflater = inflater
        if (activity is V5LoginActivity) {
            this.rootActivity = activity as V5LoginActivity
        }
        // Inflated with attachToRoot false, because the fragment manager adds the returned view to
        // the container itself.
        val view = inflater.inflate(ResUtils.getResId(activity, "qs_v5_login_account", "layout"), container, false)
        initView(view)
        return view
    }
}
