/*
 * Shows a quick-login screen that lists the sessions returned by
 * LoginSessionStore.getRecentSessions and logs in again with a stored token. onCreateView inflates
 * the layout by resource name and calls initViews, which wires the buttons and then calls
 * populateAccounts. populateAccounts preselects the first session and builds a drop-down list only
 * when there is more than one session. Picking a row changes selectedAccount, which autoLogin
 * reads. Deleting a row removes it from the store and runs populateAccounts again. Every click
 * handler disables its view for 1000 ms so repeated taps are ignored.
 */
package cn.elrero.gamesdk.core.impl.login.v6.fragment

import android.graphics.Color
import android.os.Bundle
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
import cn.elrero.gamesdk.core.ext.showInfo
import cn.elrero.gamesdk.core.impl.login.BaseLoginFragment
import cn.elrero.gamesdk.core.impl.login.v6.V6LoginActivity
import cn.elrero.gamesdk.core.utils.LoginSessionStore
import cn.elrero.gamesdk.core.widget.EventEditText
import cn.evmevex.support.ResUtils

/**
 * Needs a V6LoginActivity host: rootActivity is set only in that case, and the "other" and login
 * clicks read it, so any other host throws UninitializedPropertyAccessException on those clicks.
 */
class V6QuickFragment() : BaseLoginFragment() {

    private lateinit var rootActivity: V6LoginActivity
    private lateinit var layoutInflater: LayoutInflater

    private lateinit var rlAccountList: RelativeLayout
    private lateinit var svAccountList: ScrollView
    private lateinit var llAccountList: LinearLayout
    private lateinit var eetAccount: EventEditText

    /**
     * Drawable ids are looked up by name in initViews and stay 0 until then.
     */
    private var upImgResId: Int = 0
    private var downImgResId: Int = 0
    private var accountImgResId: Int = 0
    private var mobileImgResId: Int = 0
    private var guestImgResId: Int = 0

    /**
     * 选中的历史登录用户信息
     */
    private var selectedAccount: Session? = null

    /**
     * 登录用户历史列表
     */
    private val sessionList: MutableList<Session> by lazy { ArrayList<Session>() }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        if (activity is V6LoginActivity) {
            rootActivity = activity as V6LoginActivity
        }
        layoutInflater = inflater
        val v = inflater.inflate(ResUtils.getResId(activity, "qs_v6_login_quick", "layout"), container, false)
        initViews(v)
        return v
    }

    private fun initViews(v: View) {
        upImgResId = ResUtils.getResId(activity, "qs_v6_up_img", "drawable")
        downImgResId = ResUtils.getResId(activity, "qs_v6_down_img", "drawable")
        accountImgResId = ResUtils.getResId(activity, "qs_v6_account_img", "drawable")
        mobileImgResId = ResUtils.getResId(activity, "qs_v6_mobile_img", "drawable")
        guestImgResId = ResUtils.getResId(activity, "qs_v6_guest_img", "drawable")

        val ivClose = v.findViewById<ImageView>(ResUtils.getResId(activity, "qs_v6_iv_close", "id"))
        ivClose.setOnClickListener {
            ivClose.isClickable = false

            // Throws if the fragment is no longer attached, because activity is null then.
            activity!!.onBackPressed()

            ivClose.postDelayed({ ivClose.isClickable = true }, 1000)
        }

        val tvOther = v.findViewById<TextView>(ResUtils.getResId(activity, "qs_v6_tv_other", "id"))
        tvOther.setOnClickListener {
            tvOther.isClickable = false

            rootActivity.switchFragmentByTag("ChooseFragment")

            tvOther.postDelayed({ tvOther.isClickable = true }, 1000)
        }

        // This local shadows the field and is assigned to it at the end, so the field is set
        // before populateAccounts reads it.
        val eetAccount = v.findViewById<EventEditText>(ResUtils.getResId(activity, "qs_v6_eet_account", "id"))
        eetAccount.rightImageView.setOnClickListener {
            eetAccount.rightImageView.isClickable = false

            toggleAccountList()

            eetAccount.rightImageView.postDelayed({ eetAccount.rightImageView.isClickable = true }, 1000)
        }
        eetAccount.rightImageView.setBackgroundResource(downImgResId)
        // The account field only shows the chosen session and cannot be typed into.
        eetAccount.editText.isEnabled = false
        this.eetAccount = eetAccount

        val btnLogin = v.findViewById<Button>(ResUtils.getResId(activity, "qs_v6_btn_login", "id"))
        btnLogin.setOnClickListener {
            btnLogin.isClickable = false

            autoLogin()

            btnLogin.postDelayed({ btnLogin.isClickable = true }, 1000)
        }

        // The list starts hidden, and it must be assigned before populateAccounts, which may set
        // its visibility.
        rlAccountList = v.findViewById(ResUtils.getResId(activity, "qs_v6_rl_account_list", "id"))
        rlAccountList.visibility = View.GONE
        svAccountList = v.findViewById(ResUtils.getResId(activity, "qs_v6_sv_account_list", "id"))
        llAccountList = v.findViewById(ResUtils.getResId(activity, "qs_v6_ll_account_list", "id"))

        populateAccounts()
    }

    /**
     * 加载历史登录用户列表
     */
    private fun populateAccounts() {
        // Appends rather than replaces, so calling this twice without clearing sessionList would
        // list each session twice.
        sessionList.addAll(LoginSessionStore.getRecentSessions())
        if (sessionList.isEmpty()) {
            eetAccount.rightImageView.visibility = View.GONE
            return
        }

        // 默认选中第一个账号
        selectedAccount = sessionList[0]
        // Type 1 and type 2 show userName and type 3 shows phoneNum. Any other type leaves the
        // text empty but still selects the session.
        when (selectedAccount!!.loginType) {
            // 自有账号
            1 -> {
                eetAccount.editText.setText(selectedAccount!!.userName)
            }
            // 游客账号
            2 -> {
                eetAccount.editText.setText(selectedAccount!!.userName)
            }
            // 手机号
            3 -> {
                eetAccount.editText.setText(selectedAccount!!.phoneNum)
            }
        }

        // With one session there is nothing to switch to, so the drop-down arrow and the list are
        // hidden.
        if (sessionList.size > 1) {
            buildAccountList()
            eetAccount.rightImageView.visibility = View.VISIBLE
        } else {
            eetAccount.rightImageView.visibility = View.GONE
            rlAccountList.visibility = View.GONE
        }
    }

    /**
     * 快速登录
     */
    private fun autoLogin() {
        if (selectedAccount != null) {
            val username = selectedAccount!!.userName
            val token = selectedAccount!!.loginToken
            // Example: a type 2 session with a token but an empty userName passes this check,
            // while a type 1 session with the same values is rejected with the expired message.
            if (TextUtils.isEmpty(token)
                    || selectedAccount!!.loginType == 1 && TextUtils.isEmpty(username)) {
                activity.showInfo("登录信息已过期请重新登录")
                return
            }

            val loginType = selectedAccount!!.loginType
            // Only code 0 is handled here: the success tip is shown and the host is finished. Any
            // other code leaves the screen open.
            rootActivity.viewModel.loginByToken(activity, token, loginType) { code, result ->
                if (code == 0) {
                    rootActivity.showLoginSuccessTips(result, loginType)

                    // Checks for an attached activity that is not already finishing, so finish is
                    // not called twice.
                    if (activity?.isFinishing == false) {
                        activity?.finish()
                    }
                }
            }
        }
    }

    /**
     * 切换展开、收起账号列表
     */
    private fun toggleAccountList() {
        // Uses the visibility of the list container as the open/closed state, and keeps the arrow
        // icon in step with it: up means open.
        if (rlAccountList.visibility == View.GONE) {
            eetAccount.rightImageView.setBackgroundResource(upImgResId)
            rlAccountList.visibility = View.VISIBLE
        } else {
            eetAccount.rightImageView.setBackgroundResource(downImgResId)
            rlAccountList.visibility = View.GONE
        }
    }

    /**
     * 收起账号列表
     */
    fun collapseAccountList() {
        // Public, so it can be called from outside this fragment. It does nothing when there are
        // no sessions or the list is already hidden.
        if (sessionList.size > 0) {
            if (rlAccountList.visibility == View.VISIBLE) {
                eetAccount.rightImageView.setBackgroundResource(downImgResId)
                rlAccountList.visibility = View.GONE
            }
        }
    }

    /**
     * 构建下拉账号列表
     */
    private fun buildAccountList() {
        // Clears old rows first, because a deletion calls this again through populateAccounts.
        llAccountList.removeAllViews()
        // MATCH_PARENT and WRAP_CONTENT are negative, so any height that is not a fixed size falls
        // back to 100 px.
        var itemHeight = if (eetAccount.layoutParams != null) eetAccount.layoutParams.height else 0
        if (itemHeight <= 0) {
            itemHeight = 100
        }

        val totalSize = sessionList.size
        var totalHeight = 0
        if (totalSize > 0) {
            // Example with itemHeight 100: 3 sessions give 300, so every row shows. 6 sessions
            // give 500, about five rows, and the rest scroll. The 2 px dividers are not counted.
            totalHeight = if (totalSize < 5) {
                totalSize * itemHeight
            } else {
                (totalSize - 1) * itemHeight
            }
        }

        for (i in 0 until totalSize) {
            val session = sessionList[i]

            // 分割线
            val lineParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2)
            val line = View(activity)
            line.layoutParams = lineParams
            line.setBackgroundColor(Color.parseColor("#4D505050"))
            // Adds a divider only between rows, never above the first one.
            if (llAccountList.childCount > 0) {
                llAccountList.addView(line)
            }

            // Inflated without a parent, so the row's height comes from the layout params set
            // before it is added.
            val item = layoutInflater.inflate(ResUtils.getResId(activity, "qs_v6_account_list_item", "layout"), null)
            val ivLeft = item.findViewById<ImageView>(ResUtils.getResId(activity, "qs_v6_iv_left", "id"))
            val tvName = item.findViewById<TextView>(ResUtils.getResId(activity, "qs_v6_tv_name", "id"))
            tvName.gravity = Gravity.CENTER_VERTICAL
            tvName.setPadding(15, 0, 0, 0)
            when (session.loginType) {
                // 自有账号
                1 -> {
                    ivLeft.setBackgroundResource(accountImgResId)
                    tvName.text = session.userName
                }
                // 游客账号
                2 -> {
                    ivLeft.setBackgroundResource(guestImgResId)
                    tvName.text = session.userName
                }
                // 手机号
                3 -> {
                    ivLeft.setBackgroundResource(mobileImgResId)
                    tvName.text = session.phoneNum
                }
            }
            val ivRight = item.findViewById<ImageView>(ResUtils.getResId(activity, "qs_v6_iv_right", "id"))
            // 该监听随后会被下方的删除监听覆盖
            ivRight.setOnClickListener {
                ivRight.isClickable = false

                llAccountList.addView(item)

                ivRight.postDelayed({ ivRight.isClickable = true }, 1000)
            }
            item.setOnClickListener {
                item.isClickable = false

                // The row is clickable only while the list is open, so collapseAccountList then
                // resets the arrow to down.
                eetAccount.rightImageView.setBackgroundResource(upImgResId)
                collapseAccountList()
                selectedAccount = session
                when (session.loginType) {
                    // 自有账号
                    1 -> {
                        eetAccount.editText.setText(session.userName)
                        // Unlike populateAccounts, picking a row also shows a type icon on the
                        // left of the field.
                        eetAccount.leftImageView.setBackgroundResource(accountImgResId)
                    }
                    // 游客账号
                    2 -> {
                        eetAccount.editText.setText(session.userName)
                        eetAccount.leftImageView.setBackgroundResource(guestImgResId)
                    }
                    // 手机号
                    3 -> {
                        eetAccount.editText.setText(session.phoneNum)
                        eetAccount.leftImageView.setBackgroundResource(mobileImgResId)
                    }
                }
                eetAccount.leftImageView.visibility = View.VISIBLE

                item.postDelayed({ item.isClickable = true }, 1000)
            }
            // 删除该账号
            ivRight.setOnClickListener {
                ivRight.isClickable = false

                // Removes the session by openId, then reloads from the store. The first remaining
                // session becomes selected, and the list is rebuilt or hidden depending on how
                // many remain.
                LoginSessionStore.removeSession(session.openId)
                sessionList.clear()
                populateAccounts()

                ivRight.postDelayed({ ivRight.isClickable = true }, 1000)
            }

            item.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight)
            llAccountList.addView(item, llAccountList.childCount)
        }

        // Gives the scroll view a fixed height from totalHeight, so long lists scroll inside it
        // instead of growing the dialog.
        val scrollViewParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, totalHeight)
        svAccountList.layoutParams = scrollViewParams
    }

}
