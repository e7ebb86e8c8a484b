/*
 * Shows the login-method choice screen inside V5LoginActivity, with mobile, account and guest
 * buttons plus an agreement checkbox and an agreement dialog. onCreateView stores the host
 * activity and inflates the layout, then initView wires each control by resource name. The shared
 * flag agreed gates every login handler, and it is set either by the checkbox or by the login
 * config. Handlers then hand off to the host: they switch fragments by tag or run a login through
 * its viewModel or OneKeyLogin. Handlers that use rootActivity rely on onCreateView having run
 * with a V5LoginActivity host.
 */
package cn.elrero.gamesdk.core.impl.login.v5.fragment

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
import cn.elrero.gamesdk.core.ext.showWarning
import cn.elrero.gamesdk.core.impl.login.LoginManager
import cn.elrero.gamesdk.core.impl.login.OneKeyLogin
import cn.elrero.gamesdk.core.impl.login.v5.V5LoginActivity
import cn.elrero.gamesdk.core.widget.dialog.PrivacyDialog
import cn.evmevex.support.ResUtils

class V5ChooseFragment : Fragment() {

    /**
     * Assigned only in onCreateView, and only when the host is a V5LoginActivity. Used for
     * fragment switching and for reaching viewModel.
     */
    private lateinit var rootActivity: V5LoginActivity
    /**
     * Starts false. Only the checkbox toggle or the hideLoginAgreement config sets it.
     */
    private var agreed = false
    /**
     * Kept so that opening the dialog again dismisses the previous one first.
     */
    private var privacyDialog: PrivacyDialog? = null

    private fun initView(view: View) {
        // Checkbox states are shown by swapping between these two drawables, which are looked up
        // by name at runtime.
        val mCheckImg = ResUtils.getResId(activity, "qs_v5_check_img", "drawable")
        val mCheckedImg = ResUtils.getResId(activity, "qs_v5_checked_img", "drawable")

        // mobile
        view.findViewById<ImageView>(ResUtils.getResId(activity, "qs_v5_iv_mobile", "id")).apply {
            setOnClickListener {
                // Every button here follows this pattern: it disables itself, runs the action and
                // re-enables after 1000 ms. Taps during that second are ignored, so one burst of
                // taps starts at most one login or switch.
                isClickable = false
                doMobileLogin()
                postDelayed({ isClickable = true }, 1000L)
            }
        }

        // account
        view.findViewById<ImageView>(ResUtils.getResId(activity, "qs_v5_iv_account", "id")).apply {
            setOnClickListener {
                isClickable = false
                switchToAccount()
                postDelayed({ isClickable = true }, 1000L)
            }
        }

        // guest
        view.findViewById<ImageView>(ResUtils.getResId(activity, "qs_v5_iv_guest", "id")).apply {
            setOnClickListener {
                isClickable = false
                doGuestLogin()
                postDelayed({ isClickable = true }, 1000L)
            }
        }

        // privacy
        val llPrivacy = view.findViewById<LinearLayout>(ResUtils.getResId(activity, "qs_v5_ll_privacy", "id"))
        // With hideLoginAgreement == 1 the agreement counts as given and the row is hidden, so the
        // checks in the login handlers pass.
        if (LoginManager.instance.config.hideLoginAgreement == 1) {
            agreed = true
            llPrivacy.visibility = View.GONE
        } else {
            llPrivacy.visibility = View.VISIBLE
        }

        view.findViewById<ImageView>(ResUtils.getResId(activity, "qs_v5_iv_check", "id")).apply {
            setBackgroundResource(mCheckImg)
            setOnClickListener {
                isClickable = false
                // Flips the flag and the image together. For example, false becomes true with the
                // checked drawable.
                agreed = if (agreed) {
                    setBackgroundResource(mCheckImg)
                    false
                } else {
                    setBackgroundResource(mCheckedImg)
                    true
                }
                postDelayed({ isClickable = true }, 1000L)
            }
        }

        view.findViewById<TextView>(ResUtils.getResId(activity, "qs_v5_tv_privacy", "id")).apply {
            setOnClickListener {
                isClickable = false
                showPrivacyDialog()
                postDelayed({ isClickable = true }, 1000L)
            }
        }

        //游客登录
        val initBean = SdkBackgroundInfo.getInstance().initBean
        // Guest stays visible when there is no init bean or isVisitorOn is non-zero. Only
        // isVisitorOn == 0 hides guest and pads account right and mobile left by 100 pixels.
        if (initBean == null || initBean.isVisitorOn != 0) {
            view.findViewById<ImageView>(ResUtils.getResId(activity, "qs_v5_iv_guest", "id")).apply {
                visibility = View.VISIBLE
            }
        } else {
            view.findViewById<ImageView>(ResUtils.getResId(activity, "qs_v5_iv_account", "id")).apply {
                setPadding(0, 0, 100, 0)
            }
            view.findViewById<ImageView>(ResUtils.getResId(activity, "qs_v5_iv_mobile", "id")).apply {
                setPadding(100, 0, 0, 0)
            }
            view.findViewById<ImageView>(ResUtils.getResId(activity, "qs_v5_iv_guest", "id")).apply {
                visibility = View.GONE
            }
        }
    }

    private fun switchToAccount() {
        if (!agreed) {
            // No login or switch happens until the agreement is accepted. The same check opens
            // each handler.
            activity.showWarning("请先同意《用户服务协议》")
            return
        }
        rootActivity.switchFragmentByTag("AccountFragment")
    }

    private fun doGuestLogin() {
        if (!agreed) {
            activity.showWarning("请先同意《用户服务协议》")
            return
        }
        // Only code 0 is acted on; every other code leaves this screen in place.
        rootActivity.viewModel.loginByOneKey(activity) { code, _ ->
            if (code == 0) {
                // After success, an empty userPass finishes the host. Any other value shows
                // RecordFragment.
                if (SdkLoginInfo.instance.userPass == "") {
                    // activity is null once the fragment is detached, and the null check skips
                    // finish then. isFinishing avoids finishing twice.
                    if (activity?.isFinishing == false) {
                        activity?.finish()
                    }
                } else {
                    rootActivity.switchFragmentByTag("RecordFragment")
                }
            }
        }
    }

    private fun doMobileLogin() {
        if (!agreed) {
            activity.showWarning("请先同意《用户服务协议》")
            return
        }

        // One-key login is used only when OneKeyLogin is initialized and oneKeyLogin > 0.
        // Otherwise the mobile form fragment is shown.
        if (OneKeyLogin.getInitialized().get() && LoginManager.instance.config.oneKeyLogin > 0) {
            OneKeyLogin.login(activity, rootActivity.viewModel) { code, _ ->
                if (code >= 0) {
                    OneKeyLogin.closeLogin()
                    if (code == 0) {
                        if (activity?.isFinishing == false) {
                            activity?.finish()
                        }
                    }
                }
            }
        } else {
            rootActivity.switchFragmentByTag("MobileFragment")
        }
    }

    private fun showPrivacyDialog() {
        // Dismissing before replacing keeps at most one dialog open from this fragment.
        privacyDialog?.dismiss()
        privacyDialog = PrivacyDialog(activity, LoginManager.instance.config.agreementUrl)
        privacyDialog?.show()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // When the host is another activity, rootActivity stays uninitialized.
        if (activity is V5LoginActivity) {
            rootActivity = activity as V5LoginActivity
        }
        // The layout is resolved by name, like every view ID in initView.
        val mLayoutId = ResUtils.getResId(activity, "qs_v5_login_choose_type", "layout")
        val view = inflater.inflate(mLayoutId, container, false)
        initView(view)
        return view
    }
}
