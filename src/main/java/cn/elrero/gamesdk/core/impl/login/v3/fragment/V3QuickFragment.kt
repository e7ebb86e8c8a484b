/*
 * Shows a quick-login screen for the sessions cached by LoginSessionStore, lets the user pick one,
 * and logs in with that session's token through the host activity's view model. onCreateView
 * inflates the layout, and bindViews wires the controls and ends by calling initAccountInput.
 * initAccountInput loads the cache into mCacheSessionList, preselects the first entry as
 * mLoginSession, and builds the drop-down only when there are two or more sessions. Every click
 * goes through a small listener class that makes its view unclickable and posts a Runnable to
 * restore it 1000 ms later. mLoginSession is the shared state that autoLogin reads, and deleting a
 * session reloads the whole cache from the store.
 */
package cn.elrero.gamesdk.core.impl.login.v3.fragment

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
import cn.elrero.gamesdk.Version
import cn.elrero.gamesdk.core.entity.Session
import cn.elrero.gamesdk.core.ext.showInfo
import cn.elrero.gamesdk.core.impl.login.BaseLoginFragment
import cn.elrero.gamesdk.core.impl.login.v3.V3LoginActivity
import cn.elrero.gamesdk.core.utils.LoginSessionStore
import cn.elrero.gamesdk.core.widget.EventEditText
import cn.evmevex.support.ResUtils

class V3QuickFragment : BaseLoginFragment() {

    /**
     * Host activity, assigned in onCreateView only when the host is a V3LoginActivity; autoLogin
     * and SwitchToChooseListener read it, and a lateinit property read before assignment throws.
     */
    private lateinit var rootActivity: V3LoginActivity

    // 布局加载对象
    private lateinit var layoutInflater: LayoutInflater

    // 快速登录账号列表
    private lateinit var rlAccountList: RelativeLayout
    /**
     * Fixed-height scroll container; buildAccountList resizes it to fit the rows.
     */
    private lateinit var svAccountList: ScrollView
    /**
     * Holds item rows and the 2-pixel dividers between them, so n sessions give 2n-1 children.
     */
    private lateinit var llAccountList: LinearLayout

    // 选择账号输入框
    private lateinit var eetAccount: EventEditText

    // 标题图标
    private var pickUpImgRes = 0 // 箭头向上的图标
    /**
     * The arrow icons double as the open/closed indicator: up while rlAccountList is visible, down
     * while it is gone.
     */
    private var pickDownImgRes = 0 // 箭头向下的图标
    /**
     * Account, mobile and guest icons are picked by loginType values 1, 3 and 2, both in list rows
     * and in the input's left icon.
     */
    private var accountImgRes = 0 // 账号类型图标
    private var mobileImgRes = 0 // 手机类型图标
    private var guestImgRes = 0 // 游客类型图标

    // 当前选择的Session
    private var mLoginSession: Session? = null

    // 快速登录Session缓存数据
    private val mCacheSessionList: MutableList<Session> by lazy {
        // Filled only by initAccountInput; DeleteAccountListener clears it first so reloading does
        // not append duplicates.
        ArrayList()
    }

    /**
     * 初始化时设置账号输入信息
     */
    private fun initAccountInput() {

        // 加载缓存信息
        mCacheSessionList.addAll(LoginSessionStore.getRecentSessions())

        // With no cached sessions there is nothing to pick, so only the drop-down arrow is hidden
        // and mLoginSession stays as it was.
        if (mCacheSessionList.isEmpty()) {
            // 缓存数据为空隐藏下箭头
            eetAccount.rightImageView.visibility = View.GONE
            // Returning here skips list building, so no rows exist for toggleAccountList to
            // reveal.
            return
        }

        // The first session returned by the store becomes the default choice shown in the input.
        mLoginSession = mCacheSessionList[0]

        // 登录类型: 1 账号, 2 游客, 3 手机
        when (mLoginSession?.loginType) {
            // Account and guest sessions show userName, while type 3 shows phoneNum; any other
            // type leaves the text unchanged.
            1 -> {
                eetAccount.editText.setText(mLoginSession?.userName)
            }
            2 -> {
                eetAccount.editText.setText(mLoginSession?.userName)
            }
            3 -> {
                eetAccount.editText.setText(mLoginSession?.phoneNum)
            }
            else -> {}
        }

        // A single session needs no picker. Example: one cached entry hides both the arrow and the
        // list, and three entries build three rows and show the arrow.
        if (mCacheSessionList.size > 1) {
            buildAccountList()
            eetAccount.rightImageView.visibility = View.VISIBLE
        } else {
            eetAccount.rightImageView.visibility = View.GONE
            rlAccountList.visibility = View.GONE
        }
    }

    /**
     * 绑定控件和视图
     */
    private fun bindViews(view: View) {

        // 加载标题图片资源
        pickUpImgRes = ResUtils.getResId(activity, "qs_core_pick_up_img", "drawable")
        // Icons are looked up by resource name through ResUtils, so these names must match
        // drawables packaged with the host app.
        pickDownImgRes = ResUtils.getResId(activity, "qs_core_pick_down_img", "drawable")
        accountImgRes = ResUtils.getResId(activity, "qs_v3_account_img", "drawable")
        mobileImgRes = ResUtils.getResId(activity, "qs_v3_mobile_img", "drawable")
        guestImgRes = ResUtils.getResId(activity, "qs_v3_guest_img", "drawable")

        // 版本号绑定
        val qsCoreV3TvVer =
            view.findViewById<TextView>(ResUtils.getResId(activity, "qs_v3_tv_ver", "id"))
        // Shows the SDK version name from Version.
        qsCoreV3TvVer.text = Version.VERSION_NAME

        // 切换到账号登录页面监听器
        val qsCoreV3TvOther =
            view.findViewById<TextView>(ResUtils.getResId(activity, "qs_v3_tv_other", "id"))
        // Goes to the fragment tagged "ChooseFragment" on the host activity.
        qsCoreV3TvOther.setOnClickListener(SwitchToChooseListener(qsCoreV3TvOther, 1000, this))

        // 选择账号输入框
        eetAccount =
            view.findViewById<EventEditText>(ResUtils.getResId(activity, "qs_v3_eet_account", "id"))

        // The arrow toggles the list; the list starts GONE, so the first tap opens it.
        eetAccount.rightImageView.setOnClickListener(
            ToggleAccountListListener(
                eetAccount.rightImageView, 1000, this
            )
        )

        // 控件默认属性设置
        eetAccount.rightImageView.setBackgroundResource(pickDownImgRes)
        // The input is display-only; an account can be chosen only from the list.
        eetAccount.editText.isEnabled = false

        // 登录按钮监听器
        val qsCoreV3BtnLogin =
            view.findViewById<Button>(ResUtils.getResId(activity, "qs_v3_btn_login", "id"))
        qsCoreV3BtnLogin.setOnClickListener(LoginClickListener(qsCoreV3BtnLogin, 1000, this))

        // 快速登录账号列表
        rlAccountList =
            view.findViewById<RelativeLayout>(
                ResUtils.getResId(
                    activity,
                    "qs_v3_rl_account_list",
                    "id"
                )
            )
        // Hidden before initAccountInput runs so that toggleAccountList's GONE check starts in the
        // closed state.
        rlAccountList.visibility = View.GONE

        // 账号select列表
        svAccountList =
            view.findViewById<ScrollView>(ResUtils.getResId(activity, "qs_v3_sv_account_list", "id"))

        // 账号select选项
        llAccountList =
            view.findViewById<LinearLayout>(ResUtils.getResId(activity, "qs_v3_ll_account_list", "id"))

        // 初始化账号输入信息
        initAccountInput()
    }

    /**
     * 下拉菜单点击事件
     */
    private fun toggleAccountList() {
        // Visibility alone holds the open/closed state; no separate flag is kept.
        if (rlAccountList.visibility == View.GONE) {
            eetAccount.rightImageView.setBackgroundResource(pickUpImgRes)
            rlAccountList.visibility = View.VISIBLE
        } else {
            eetAccount.rightImageView.setBackgroundResource(pickDownImgRes)
            rlAccountList.visibility = View.GONE
        }
    }

    /**
     * 账号快速登录
     */
    private fun autoLogin() {
        // A null mLoginSession makes this a no-op, so tapping login with an empty cache does
        // nothing.
        mLoginSession?.apply {

            // 登录信息已过期请重新登录
            if (TextUtils.isEmpty(loginToken) || (loginType == 1 && TextUtils.isEmpty(
                    userName
                ))
            ) {
                // Login is refused when the token is empty, or when an account-type session (type
                // 1) has no userName; guest and phone sessions need only the token.
                activity.showInfo("登录信息已过期请重新登录")
                return
            }

            // 账号信息启动快速登录逻辑
            rootActivity.viewModel.loginByToken(activity, loginToken, loginType) { code, msg ->
                if (code == 0) {
                    // Only code 0 is handled here: the success tip is shown and the host activity
                    // closes unless it is already finishing. Other codes get no action in this
                    // callback.
                    rootActivity.showLoginSuccessTips(msg)
                    if (activity?.isFinishing == false) {
                        activity?.finish()
                    }
                }
            }
        }
    }

    /**
     * 收起账号列表
     */
    private fun collapseAccountList() {
        // Does nothing when the cache is empty or the list is already hidden, so it is safe to
        // call at any time.
        if (mCacheSessionList.size > 0) {
            if (rlAccountList.visibility == View.VISIBLE) {
                eetAccount.rightImageView.setBackgroundResource(pickDownImgRes)
                rlAccountList.visibility = View.GONE
            }
        }
    }

    /**
     * 构建账号列表
     */
    private fun buildAccountList() {

        // 列表容器初始化
        llAccountList.removeAllViews()

        // 列表项高度取自账号输入框的布局高度
        var itemHeight: Int
        // Rows take the input's layout height. Example: a layout height of 120 px gives 120 px
        // rows, while WRAP_CONTENT (-2) or a missing layoutParams gives 100.
        itemHeight = if (eetAccount.layoutParams == null || eetAccount.layoutParams.height <= 0) {
            100 // 无布局参数或高度不大于0时使用默认100
        } else {
            eetAccount.layoutParams.height
        }

        // 容器默认占位高度
        var listHeight = 0

        // Container height is rows times item height. Example at 100 px: 3 sessions give 300, and
        // 6 sessions give 5×100 = 500, because from 5 sessions on one row fewer is counted.
        if (mCacheSessionList.isNotEmpty()) {

            listHeight =
                itemHeight * (if (mCacheSessionList.size < 5) mCacheSessionList.size else mCacheSessionList.size - 1)
        }

        // Rows are appended in cache order, so the first row is the default session.
        for (session in mCacheSessionList) {

            val linearParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 2
            )
            // A 2-pixel, full-width divider view.
            val view = View(activity)

            view.layoutParams = linearParams
            view.setBackgroundColor(Color.parseColor("#4D505050"))

            // 判断添加分割线
            if (llAccountList.childCount > 0) {
                // The first row gets no divider; each later row is preceded by one.
                llAccountList.addView(view)
            }

            // 设置账号选择的card动态布局
            val itemView =
                layoutInflater.inflate(ResUtils.getResId(activity, "qs_v3_account_list_item", "layout"), null)

            // 找到账号list列表的item组件
            val itemIcon = itemView.findViewById<ImageView>(ResUtils.getResId(activity, "qs_v3_iv_left", "id"))

            // Shows userName for types 1 and 2 and phoneNum for type 3; other types keep the
            // layout's default icon and text.
            val itemName = itemView.findViewById<TextView>(ResUtils.getResId(activity, "qs_v3_tv_name", "id"))

            // 配置文字居中
            itemName.gravity = Gravity.CENTER_VERTICAL
            // Padding is in raw pixels, not dp.
            itemName.setPadding(15, 0, 0, 0)

            // 选择账号类型切换图标
            when (session.loginType) {
                1 -> {
                    itemIcon.setBackgroundResource(accountImgRes)
                    itemName.text = session.userName
                }
                2 -> {
                    itemIcon.setBackgroundResource(guestImgRes)
                    itemName.text = session.userName
                }
                3 -> {
                    itemIcon.setBackgroundResource(mobileImgRes)
                    itemName.text = session.phoneNum
                }
            }

            // 删除账号点击事件
            val itemDel =
                itemView.findViewById<ImageView>(ResUtils.getResId(activity, "qs_v3_iv_right", "id"))

            itemDel.setOnClickListener(RestoreAccountItemListener(itemDel, 1000, this, itemView))
            // Tapping a row selects that row's session.
            itemView.setOnClickListener(AccountSelectListener(itemView, 1000, this, session))
            // Tapping the right-hand icon deletes that row's session from the store.
            itemDel.setOnClickListener(
                DeleteAccountListener(
                    itemDel, 1000,
                    session, this
                )
            )

            // Every row gets the same height used to size the container, so listHeight matches the
            // row count.
            itemView.layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, itemHeight
            )
            // Appends at the end, after the divider added above.
            llAccountList.addView(itemView, llAccountList.childCount)
        }
        // 设置容器控件动态高度自适应
        val rLparams = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, listHeight
        )
        // Replaces the scroll view's RelativeLayout params, which also drops any layout rules set
        // for it in XML.
        svAccountList.layoutParams = rLparams
    }


    /**
     * 隐藏账号列表
     */
    fun hideAccountList() = collapseAccountList()

    /**
     * 当容器布局加载完成初始化数据和参数
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // When the host is another activity, rootActivity stays unset.
        if (activity is V3LoginActivity) {
            rootActivity = activity as V3LoginActivity
        }
        // Must be set before bindViews, because bindViews leads to buildAccountList, which
        // inflates rows with this inflater.
        layoutInflater = inflater
        val sView = inflater.inflate(
            ResUtils.getResId(activity, "qs_v3_login_quick", "layout"), container, false
        )
        bindViews(sView)
        return sView
    }


    /**
     * Item 点击拦截基类
     */
    private abstract class ItemClickTimeoutTask internal constructor(view: View) :
        Runnable {
        /**
         * View whose clickability the posted task restores.
         */
        private val view: View

        /**
         * Runs on the view's handler after the delay and ends the click lock.
         */
        override fun run() {
            view.isClickable = true
        }

        init {
            this.view = view
        }
    }

    /**
     * Re-adds the row view `child` to the list container on click, under the same lock-and-release
     * scheme.
     */
    private class RestoreAccountItemListener(
        view: View,
        delayMillis: Long,
        fragment: V3QuickFragment,
        child: View
    ) :
        View.OnClickListener {
        private val view: View
        private val delayMillis: Long
        private val fragment: V3QuickFragment
        private val child: View

        override fun onClick(v: View?) {
            // Locks the clicked view until the posted task re-enables it.
            view.isClickable = false
            fragment.llAccountList.addView(child)
            view.postDelayed(ReRestoreItemClickTask(view), delayMillis)
        }


        private class ReRestoreItemClickTask(view: View) :
            ItemClickTimeoutTask(view)

        init {
            this.view = view
            this.delayMillis = delayMillis
            this.fragment = fragment
            this.child = child
        }
    }


    private class AccountSelectListener(
        view: View,
        delayMillis: Long,
        fragment: V3QuickFragment,
        session: Session
    ) :
        View.OnClickListener {
        private val view: View
        private val delayMillis: Long
        private val fragment: V3QuickFragment
        private val session: Session

        /**
         * Selects a row: closes the list, stores the session as mLoginSession, and copies its name
         * or phone number and icon into the input.
         */
        override fun onClick(v: View?) {
            view.isClickable = false
            //账号收起
            fragment.eetAccount.rightImageView.setBackgroundResource(fragment.pickUpImgRes)
            fragment.collapseAccountList()
            fragment.mLoginSession = session
            when (session.loginType) {
                1 -> {
                    fragment.eetAccount.editText.setText(session.userName)
                    fragment.eetAccount.leftImageView.setBackgroundResource(fragment.accountImgRes)
                }
                2 -> {
                    fragment.eetAccount.editText.setText(session.userName)
                    fragment.eetAccount.leftImageView.setBackgroundResource(fragment.guestImgRes)
                }
                3 -> {
                    fragment.eetAccount.editText.setText(session.phoneNum)
                    fragment.eetAccount.leftImageView.setBackgroundResource(fragment.mobileImgRes)
                }
            }
            // The left icon appears only after a session has been picked here; initAccountInput
            // never sets it.
            fragment.eetAccount.leftImageView.visibility = View.VISIBLE
            view.postDelayed(ReAccountSelectTask(view), delayMillis)
        }

        private class ReAccountSelectTask(view: View) : ItemClickTimeoutTask(view)

        init {
            this.view = view
            this.delayMillis = delayMillis
            this.fragment = fragment
            this.session = session
        }
    }


    private class DeleteAccountListener(
        view: View, delayMillis: Long, session: Session,
        fragment: V3QuickFragment
    ) :
        View.OnClickListener {
        private val view: View
        private val delayMillis: Long
        private val session: Session
        private val fragment: V3QuickFragment
        /**
         * Deletes the session by openId from the store, then reloads everything. Example: deleting
         * one of three entries leaves two, so the list is rebuilt with two rows and the first
         * becomes selected; leaving one hides the picker.
         */
        override fun onClick(v: View?) {
            view.isClickable = false
            LoginSessionStore.removeSession(session.openId)
            fragment.mCacheSessionList.clear()
            // initAccountInput rereads the store, and buildAccountList clears old rows before
            // adding new ones.
            fragment.initAccountInput()
            view.postDelayed(ReDelClickTask(view), delayMillis)
        }

        private class ReDelClickTask(view: View) :
            ItemClickTimeoutTask(view)

        init {
            this.view = view
            this.delayMillis = delayMillis
            this.session = session
            this.fragment = fragment
        }

    }


    /**
     * Same timed re-enable as ItemClickTimeoutTask, used by the switch, toggle and login
     * listeners.
     */
    private abstract class ReClickTask internal constructor(view: View) :
        Runnable {
        private val view: View
        override fun run() {
            view.isClickable = true
        }

        init {
            this.view = view
        }
    }

    /**
     * Each listener keeps its view and the delay so that onClick can lock and later release the
     * same view.
     */
    private class SwitchToChooseListener(
        view: View,
        delayMillis: Long,
        fragment: V3QuickFragment
    ) :
        View.OnClickListener {
        private val view: View
        private val delayMillis: Long
        private val fragment: V3QuickFragment
        override fun onClick(v: View?) {
            view.isClickable = false
            fragment.rootActivity.switchFragmentByTag("ChooseFragment")
            view.postDelayed(ReSwitchClickTask(view), delayMillis)
        }

        private class ReSwitchClickTask(view: View) :
            ReClickTask(
                view
            )

        init {
            this.view = view
            this.delayMillis = delayMillis
            this.fragment = fragment
        }
    }


    private class ToggleAccountListListener(
        view: View,
        delayMillis: Long,
        fragment: V3QuickFragment
    ) :
        View.OnClickListener {
        private val view: View
        private val delayMillis: Long
        private val fragment: V3QuickFragment
        override fun onClick(v: View?) {
            // Locked for delayMillis (1000 ms here), so rapid taps cannot flip the list twice.
            view.isClickable = false
            fragment.toggleAccountList()
            view.postDelayed(ReToggleClickTask(view), delayMillis)
        }

        private class ReToggleClickTask(view: View) :
            ReClickTask(
                view
            )

        init {
            this.view = view
            this.delayMillis = delayMillis
            this.fragment = fragment
        }
    }


    private class LoginClickListener(
        view: View,
        delayMillis: Long,
        fragment: V3QuickFragment
    ) :
        View.OnClickListener {
        private val view: View
        private val delayMillis: Long
        private val fragment: V3QuickFragment
        override fun onClick(v: View?) {
            // Blocks repeat taps for one second, so a double tap starts one token login instead of
            // two.
            view.isClickable = false
            fragment.autoLogin()
            view.postDelayed(ReLoginClickTask(view), delayMillis)
        }

        private class ReLoginClickTask(view: View) :
            ReClickTask(
                view
            )

        init {
            this.view = view
            this.delayMillis = delayMillis
            this.fragment = fragment
        }
    }
}
