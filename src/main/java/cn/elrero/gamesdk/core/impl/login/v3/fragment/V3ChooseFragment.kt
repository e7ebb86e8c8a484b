/*
 * Builds the login chooser screen hosted by V3LoginActivity, where account, mobile and guest rows
 * each lead to a login path and an agreement row with a toggle controls consent. The
 * privacyAccepted flag is the shared state: switchToAccount, doMobileLogin and doGuestLogin each
 * read it first and stop with a message while it is false. Navigation goes through
 * rootActivity.switchFragmentByTag, and the guest and one-key mobile paths hand off to
 * rootActivity.viewModel and finish the activity on state 0. initViews must run inside
 * onCreateView before any tap, because it resolves the drawable ids and sets ivCheck, which the
 * listeners rely on.
 */
package cn.elrero.gamesdk.core.impl.login.v3.fragment

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import cn.elrero.gamesdk.base.entity.SdkBackgroundInfo
import cn.elrero.gamesdk.core.entity.SdkLoginInfo
import cn.elrero.gamesdk.core.ext.showInfo
import cn.elrero.gamesdk.core.impl.login.BaseLoginFragment
import cn.elrero.gamesdk.core.impl.login.LoginManager
import cn.elrero.gamesdk.core.impl.login.OneKeyLogin
import cn.elrero.gamesdk.core.impl.login.v3.V3LoginActivity
import cn.elrero.gamesdk.core.widget.dialog.PrivacyDialog
import cn.elrero.gamesdk.core.widget.dialog.ServiceDialog
import cn.evmevex.support.ResUtils

class V3ChooseFragment : BaseLoginFragment() {

    /**
     * Assigned only when the host activity is a V3LoginActivity; it supplies both fragment
     * switching and the viewModel used by the guest and one-key logins.
     */
    private lateinit var rootActivity: V3LoginActivity
    /**
     * The dialog references are kept so that a repeated tap can dismiss the dialog already showing
     * before a new one is built.
     */
    private var privacyDialog: PrivacyDialog? = null
    private var serviceDialog: ServiceDialog? = null

    /**
     * Starts false and becomes true either from the hideLoginAgreement config in initViews or from
     * a tap on ivCheck; it is checked at the start of all three login entry points.
     */
    private var privacyAccepted: Boolean = false
    private lateinit var ivCheck: ImageView

    /**
     * Both values stay 0 until initViews resolves the drawables by name, so the check toggle only
     * works after the view has been created.
     */
    private var checkedImageResId: Int = 0
    private var checkImageResId: Int = 0

    override fun onCreateView(
        inflater: android.view.LayoutInflater,
        container: android.view.ViewGroup?,
        savedInstanceState: android.os.Bundle?
    ): android.view.View {
        if (activity is V3LoginActivity) {
            rootActivity = activity as V3LoginActivity
        }
        // The layout id is looked up by its resource name at runtime through ResUtils rather than
        // through a compiled R field.
        val root = inflater.inflate(
            ResUtils.getResId(activity, "qs_v3_login_choose_type", "layout"), container, false
        )
        initViews(root)
        return root
    }

    private fun initViews(view: android.view.View) {
        val act = activity
        checkImageResId = ResUtils.getResId(act, "qs_v3_check_img", "drawable")
        checkedImageResId = ResUtils.getResId(act, "qs_v3_checked_img", "drawable")
        val ivBack = view.findViewById<ImageView>(ResUtils.getResId(act, "qs_v3_iv_back", "id"))
        // Each listener below uses the same guard: it disables the view, runs the action, and
        // turns clicking back on 1000 ms later. A second tap within that second is ignored, so one
        // gesture cannot start two logins or open two dialogs.
        ivBack.setOnClickListener(object : android.view.View.OnClickListener {
            override fun onClick(p0: android.view.View?) {
                ivBack.isClickable = false
                activity.onBackPressed()
                ivBack.postDelayed(object : Runnable {
                    override fun run() {
                        ivBack.isClickable = true
                    }

                }, 1000)
            }
        })
        val llAccount = view.findViewById<LinearLayout>(ResUtils.getResId(act, "qs_v3_ll_account", "id"))
        llAccount.setOnClickListener(object : android.view.View.OnClickListener {
            override fun onClick(p0: android.view.View?) {
                llAccount.isClickable = false
                switchToAccount()
                llAccount.postDelayed(object : Runnable {
                    override fun run() {
                        llAccount.isClickable = true
                    }

                }, 1000)
            }

        })
        val llMobile = view.findViewById<LinearLayout>(ResUtils.getResId(act, "qs_v3_ll_mobile", "id"))
        llMobile.setOnClickListener(object : android.view.View.OnClickListener {
            override fun onClick(p0: android.view.View?) {
                llMobile.isClickable = false
                doMobileLogin()
                llMobile.postDelayed(object : Runnable {
                    override fun run() {
                        llMobile.isClickable = true
                    }

                }, 1000)
            }
        })
        val llGuest = view.findViewById<LinearLayout>(ResUtils.getResId(act, "qs_v3_ll_guest", "id"))
        llGuest.setOnClickListener(object : android.view.View.OnClickListener {
            override fun onClick(p0: android.view.View?) {
                llGuest.isClickable = false
                doGuestLogin()
                llGuest.postDelayed(object : Runnable {
                    override fun run() {
                        llGuest.isClickable = true
                    }

                }, 1000)
            }
        })
        val ivService = view.findViewById<ImageView>(ResUtils.getResId(act, "qs_v3_iv_service", "id"))
        ivService.setOnClickListener(object : android.view.View.OnClickListener {
            override fun onClick(p0: android.view.View?) {
                ivService.isClickable = false
                showServiceDialog()
                ivService.postDelayed(object :Runnable{
                    override fun run() {
                        ivService.isClickable=true
                    }
                },1000)
            }
        })


        val llPrivacy = view.findViewById<LinearLayout>(ResUtils.getResId(act, "qs_v3_ll_privacy", "id"))
        val configInfo = LoginManager.instance.config
        // With hideLoginAgreement 1 the agreement row is hidden and consent is pre-set, so every login gate
        // passes without a tap. Any other mode starts unaccepted.
        llPrivacy.visibility = if (configInfo.hideLoginAgreement == 1) {
            privacyAccepted = true;
            android.view.View.GONE
        } else {
            android.view.View.VISIBLE
        }
        val tvPrivacy = view.findViewById<TextView>(ResUtils.getResId(act, "qs_v3_tv_privacy", "id"))
        tvPrivacy.setOnClickListener(object : android.view.View.OnClickListener {
            override fun onClick(view: android.view.View?) {
                tvPrivacy.isClickable = false
                showPrivacyDialog()
                tvPrivacy.postDelayed(object : Runnable {
                    override fun run() {
                        tvPrivacy.isClickable = true
                    }

                }, 1000)
            }
        })
        // ivCheck is a field, not a local, because its background image is the visible state of
        // the consent toggle.
        ivCheck = view.findViewById<ImageView>(ResUtils.getResId(act, "qs_v3_iv_check", "id"))
        ivCheck.setOnClickListener(object : android.view.View.OnClickListener {
            override fun onClick(view: android.view.View?) {
                ivCheck.isClickable = false
                // The tap flips privacyAccepted and swaps the background to match, so the image
                // always shows the new state. For example, false becomes true with the checked
                // drawable, and a second tap goes back to false with the unchecked one.
                val resId: Int
                if (privacyAccepted) {
                    privacyAccepted = false
                    resId = checkImageResId
                } else {
                    privacyAccepted = true
                    resId = checkedImageResId
                }
                ivCheck.setBackgroundResource(resId)
                ivCheck.postDelayed(object : Runnable {
                    override fun run() {
                        ivCheck.isClickable = true
                    }

                }, 1000)
            }
        })

        // initBean may be null, and in that case the guest row stays visible.
        val configBean = SdkBackgroundInfo.getInstance().initBean

        // When isVisitorOn is 0 the guest row is removed and the two remaining rows get 100 px of
        // inner padding on their outer sides, left for account and right for mobile. Any other
        // value, or a missing bean, shows the guest row.
        if (null != configBean && configBean.isVisitorOn == 0) {
            llAccount.setPadding(100, 0, 0, 0)
            llMobile.setPadding(0, 0, 100, 0)
            llGuest.visibility=View.GONE
        } else {
            llGuest.visibility=View.VISIBLE
        }
    }

    /**
     * Without consent it shows a message and does not navigate. With consent it hands over to the
     * fragment registered under the AccountFragment tag.
     */
    private fun switchToAccount() {
        if (!privacyAccepted) {
            // The same message is shown by all three login entry points whenever consent has not
            // been given.
            activity.showInfo("\u8bf7\u5148\u540c\u610f\u300a\u7528\u6237\u670d\u52a1\u534f\u8bae\u300b")
            return
        }
        rootActivity.switchFragmentByTag("AccountFragment")
    }

    private fun doGuestLogin() {
        if (!privacyAccepted) {
            activity.showInfo("\u8bf7\u5148\u540c\u610f\u300a\u7528\u6237\u670d\u52a1\u534f\u8bae\u300b")
            return
        }
        // The callback acts only on state 0. Every other state leaves the chooser as it is, so the
        // user can try again.
        rootActivity.viewModel.loginByOneKey(activity) { state, msg ->
            if (state == 0) {
                // userPass 为空时直接结束登录
                if (SdkLoginInfo.instance.userPass == "") {
                    rootActivity.showLoginSuccessTips(msg);
                    if (activity?.isFinishing == false) {
                        activity?.finish();
                    }
                } else {

                    // A successful login that carries a userPass does not finish here; it moves on
                    // to the RecordFragment screen instead.
                    rootActivity.switchFragmentByTag("RecordFragment")
                }
            }
        }
    }

    private fun doMobileLogin() {
        if (!privacyAccepted) {
            activity.showInfo("\u8bf7\u5148\u540c\u610f\u300a\u7528\u6237\u670d\u52a1\u534f\u8bae\u300b")
            return
        }
        // This flag and the config value together decide which of the two mobile paths runs below.
        val checked = OneKeyLogin.getInitialized().get();
        // The one-key path needs both OneKeyLogin to be initialized and oneKeyLogin above 0. If
        // either is missing, the flow falls back to the manual MobileFragment.
        if (checked && LoginManager.instance.config.oneKeyLogin > 0) {
            // Any state of 0 or more closes the one-key UI, but only state 0 finishes the
            // activity. A negative state leaves both the one-key UI and this screen open.
            OneKeyLogin.login(activity, rootActivity.viewModel) { state, msg ->
                if (state >= 0) {
                    OneKeyLogin.closeLogin()
                    if (state == 0) {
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
        // Dismissing the old instance first keeps only one privacy dialog alive, even though a new
        // one is built with agreementUrl on every call.
        if (null != privacyDialog) {
            privacyDialog?.dismiss()
        }
        privacyDialog =
            PrivacyDialog(activity, LoginManager.instance.config.agreementUrl)
        privacyDialog?.show()
    }

    /**
     * This mirrors showPrivacyDialog but uses serviceUrl, again replacing any service dialog that
     * is already showing.
     */
    private fun showServiceDialog() {
        if (null != serviceDialog) {
            serviceDialog?.dismiss()
        }
        serviceDialog =
            ServiceDialog(activity, LoginManager.instance.config.serviceUrl)
        serviceDialog?.show()

    }
}
