/*
 * Shows the login-method chooser inside V4LoginActivity, with entries for mobile, account and
 * guest login, plus an agreement checkbox and link. Every login path first checks the agreed flag,
 * which the checkbox toggles or which the config presets. Each tappable view gets a listener that
 * makes the view unclickable, calls the matching fragment method, and posts a runnable that makes
 * it clickable again after the delay. A successful login either finishes the host activity or asks
 * it to show another fragment by tag, so rootActivity must be set in onCreateView before any tap.
 */
package cn.elrero.gamesdk.core.impl.login.v4.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import cn.elrero.gamesdk.base.entity.SdkBackgroundInfo
import cn.elrero.gamesdk.core.entity.SdkLoginInfo
import cn.elrero.gamesdk.core.ext.showSuccess
import cn.elrero.gamesdk.core.impl.login.LoginManager
import cn.elrero.gamesdk.core.impl.login.OneKeyLogin
import cn.elrero.gamesdk.core.impl.login.v4.V4LoginActivity
import cn.elrero.gamesdk.core.widget.dialog.PrivacyDialog
import cn.evmevex.support.ResUtils

class V4ChooseFragment: Fragment() {
    private lateinit var rootActivity: V4LoginActivity
    /**
     * This gate is read by switchToAccount, doGuestLogin and doMobileLogin. It starts false unless
     * hideLoginAgreement is 1, and after that only CheckClickListener changes it.
     */
    private var agreed: Boolean = false
    /**
     * The fragment keeps the last dialog so showPrivacyDialog can dismiss it before opening a new
     * one, which keeps at most one dialog from this fragment on screen.
     */
    private var privacyDialog: PrivacyDialog? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        (activity as? V4LoginActivity)?.let { rootActivity = it }
        // The layout is looked up by name at runtime, and initView wires the inflated tree before
        // it is returned.
        return inflater.inflate(ResUtils.getResId(activity, "qs_v4_login_choose_type", "layout"), container, false).apply { initView(this) }
    }

    /** 初始化View */
    private fun initView(rootView: View) {
        val checkResId = ResUtils.getResId(activity, "qs_v4_check_img", "drawable")
        val checkedResId = ResUtils.getResId(activity, "qs_v4_checked_img", "drawable")

        val llMobile = rootView.findViewById<LinearLayout>(ResUtils.getResId(activity, "qs_v4_ll_mobile", "id"))
        // Every listener here gets 1000 ms, the time its view stays unclickable after a tap.
        llMobile.setOnClickListener(MobileClickListener(llMobile, 1000, this))

        val llAccount = rootView.findViewById<LinearLayout>(ResUtils.getResId(activity, "qs_v4_ll_account", "id"))
        llAccount.setOnClickListener(AccountClickListener(llAccount, 1000, this))

        val llGuest = rootView.findViewById<LinearLayout>(ResUtils.getResId(activity, "qs_v4_ll_guest", "id"))
        llGuest.setOnClickListener(GuestClickListener(llGuest, 1000, this))

        val llPrivacy = rootView.findViewById<LinearLayout>(ResUtils.getResId(activity, "qs_v4_ll_privacy", "id"))
        // A value of 1 hides the agreement row and presets agreed to true. Any other value shows
        // the row, and agreed stays false until the box is ticked.
        if (LoginManager.instance.config.hideLoginAgreement == 1/* 隐藏协议项并默认同意 */) {
            llPrivacy.visibility = View.GONE
            agreed = true
        } else {
            llPrivacy.visibility = View.VISIBLE
        }

        val tvPrivacy = rootView.findViewById<TextView>(ResUtils.getResId(activity, "qs_v4_tv_privacy", "id"))
        tvPrivacy.setOnClickListener(PrivacyClickListener(tvPrivacy, 1000, this))

        val ivCheck = rootView.findViewById<ImageView>(ResUtils.getResId(activity, "qs_v4_iv_check", "id"))
        // The image always starts unchecked. If agreed was preset to true, the first tap therefore
        // sets the unchecked image and agreed to false.
        ivCheck.setBackgroundResource(checkResId)
        ivCheck.setOnClickListener(CheckClickListener(ivCheck, 1000, this, ivCheck, checkResId, checkedResId))

        // 是否显示游客调整布局
        val bean = SdkBackgroundInfo.getInstance().initBean
        // Guest login is hidden only when initBean exists and isVisitorOn is 0, so a null bean
        // leaves it visible. The 100 px paddings go on the outer sides of the two remaining
        // entries.
        if (bean != null && bean.isVisitorOn == 0) {
            llGuest.visibility = View.GONE
            llAccount.setPadding(0, 0, 100, 0)
            llMobile.setPadding(100, 0, 0, 0)
        } else {
            llGuest.visibility = View.VISIBLE
        }
    }

    // 切换 账号登录
    private fun switchToAccount() {
        if (!agreed) {
            activity.showSuccess("请先同意《用户服务协议》")
            return
        }

        rootActivity.switchFragmentByTag("AccountFragment")

    }
    // 游客登录
    private fun doGuestLogin() {

        if (!agreed) {
            activity.showSuccess("请先同意《用户服务协议》")
            return
        }
        val viewModel = rootActivity.viewModel

        // Only code 0 is acted on. An empty userPass finishes the host unless it is already
        // finishing; otherwise the host shows RecordFragment. Other codes leave this screen as it
        // is.
        viewModel.loginByOneKey(activity) { code, result ->
            if (code == 0) {
                if (SdkLoginInfo.instance.userPass == "") {
                    if (activity?.isFinishing == false) {
                        activity?.finish()
                    }
                } else {
                    rootActivity.switchFragmentByTag("RecordFragment")
                }
            }
        }
    }
    // 手机登录
    private fun doMobileLogin() {

        if (!agreed) {
            activity.showSuccess("请先同意《用户服务协议》")
            return
        }

        // One-key login needs both the initialized flag and a config oneKeyLogin above 0; if
        // either is missing, the host switches to MobileFragment instead.
        val canUseOneKey = OneKeyLogin.getInitialized().get() &&
                LoginManager.instance.config.oneKeyLogin > 0

        if (canUseOneKey) {
            OneKeyLogin.login(activity, rootActivity.viewModel) { code, _ ->
                if (code >= 0) {
                    OneKeyLogin.closeLogin()
                    if (code == 0 && activity?.isFinishing == false) {
                        activity?.finish()
                    }
                }
            }
        } else {
            rootActivity.switchFragmentByTag("MobileFragment")
        }
    }

    // 显示协议dialog
    private fun showPrivacyDialog() {
        // The previous dialog is dismissed first, since the field is overwritten on the next line.
        privacyDialog?.dismiss()
        privacyDialog = PrivacyDialog(activity, LoginManager.instance.config.agreementUrl)
        privacyDialog?.show()
    }

    // 复选按钮
    class CheckClickListener(
        private val view: View,
        private val delay: Long,
        private val fragment: V4ChooseFragment,
        private val imageView: ImageView,
        private val resId: Int,
        private val checkedResId: Int
    ): View.OnClickListener {

        /**
         * The runnable restores only the clickable flag and does not touch agreed.
         */
        class CheckReenableRunnable(private val view: View) : Runnable {
            override fun run() {
                view.isClickable = true
            }
        }

        override fun onClick(v: View?) {
            // The view is disabled before toggling, so repeated taps within the delay are ignored
            // and cannot flip agreed twice.
            view.isClickable = false

            // The toggle runs both ways: agreed true sets the unchecked image and false; agreed
            // false sets the checked image and true.
            if (fragment.agreed) {
                imageView.setBackgroundResource(resId)
                fragment.agreed = false
            } else {
                imageView.setBackgroundResource(checkedResId)
                fragment.agreed = true
            }
            // 延时1秒后重新使按钮可点击
            view.postDelayed(CheckReenableRunnable(view), delay)
        }
    }

    // 手机登录
    class MobileClickListener(private val view: View, private val delay: Long, private val fragment: V4ChooseFragment) : View.OnClickListener {
        class MobileReenableRunnable(private val view: View) : Runnable {
            override fun run() {
                view.isClickable = true
            }
        }
        override fun onClick(v: View?) {
            view.isClickable = false
            // The delay is posted even when doMobileLogin returns early because agreed is false.
            fragment.doMobileLogin()
            view.postDelayed(MobileReenableRunnable(view), delay) // 延时1秒后重新使按钮可点击
        }
    }
    // 账户登录
    class AccountClickListener(private val view: View, private val delay: Long, private val fragment: V4ChooseFragment) : View.OnClickListener {
        class AccountReenableRunnable(private val view: View) : Runnable {
            override fun run() {
                view.isClickable = true
            }
        }
        override fun onClick(v: View?) {
            view.isClickable = false
            // The view is blocked for the delay whether switchToAccount navigates or only shows
            // the prompt.
            fragment.switchToAccount()
            view.postDelayed(AccountReenableRunnable(view), delay) // 延时1秒后重新使按钮可点击
        }
    }
    // 游客登录
    class GuestClickListener(private val view: View, private val delay: Long, private val fragment: V4ChooseFragment) : View.OnClickListener {
        class GuestReenableRunnable(private val view: View) : Runnable {
            override fun run() {
                view.isClickable = true
            }
        }
        override fun onClick(v: View?) {
            view.isClickable = false
            // Blocking the view guards against starting loginByOneKey twice from quick repeated
            // taps.
            fragment.doGuestLogin()
            view.postDelayed(GuestReenableRunnable(view), delay) // 延时1秒后重新使按钮可点击
        }
    }
    // 协议
    class PrivacyClickListener(private val view: View, private val delay: Long, private val fragment: V4ChooseFragment) : View.OnClickListener {
        class PrivacyReenableRunnable(private val view: View) : Runnable {
            override fun run() {
                view.isClickable = true
            }
        }
        override fun onClick(v: View?) {
            view.isClickable = false
            // The link is blocked for the delay, so quick repeated taps do not keep replacing the
            // dialog.
            fragment.showPrivacyDialog()
            view.postDelayed(PrivacyReenableRunnable(view), delay) // 延时1秒后重新使按钮可点击
        }
    }
}
