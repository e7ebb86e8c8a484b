package cn.elrero.gamesdk.core.impl.login.v6.fragment

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import cn.elrero.gamesdk.base.entity.ResultInfo
import cn.elrero.gamesdk.base.entity.SdkBackgroundInfo
import cn.elrero.gamesdk.base.internal.IRequestCallback
import cn.elrero.gamesdk.core.entity.SdkLoginInfo
import cn.elrero.gamesdk.core.entity.Session
import cn.elrero.gamesdk.core.ext.isInvalidPhone
import cn.elrero.gamesdk.core.ext.showError
import cn.elrero.gamesdk.core.impl.login.BaseLoginFragment
import cn.elrero.gamesdk.core.impl.login.LoginManager
import cn.elrero.gamesdk.core.impl.login.OneKeyLogin
import cn.elrero.gamesdk.core.impl.login.v6.V6LoginActivity
import cn.elrero.gamesdk.core.network.SdkRequest
import cn.elrero.gamesdk.core.utils.LoginSessionStore
import cn.elrero.gamesdk.core.widget.EventEditText
import cn.elrero.gamesdk.core.widget.dialog.PrivacyDialog
import cn.elrero.gamesdk.core.widget.dialog.ScaleLoadingDialog
import cn.elrero.gamesdk.core.widget.dialog.ServiceDialog
import cn.elrero.gamesdk.core.widget.dialog.SingleClickDialog
import cn.evmevex.support.ResUtils

/**
 * Landing screen of the V6 login flow. From here the user can type a phone number and request an
 * SMS code, use one-key login, enter as a guest, or switch to account login. Guest, account and
 * SMS actions first require the privacy agreement to be accepted.
 */
class V6ChooseFragment : BaseLoginFragment() {

    /**
     * Assigned in onCreateView only when the host is a V6LoginActivity. With any other host, every
     * later use of this lateinit property throws UninitializedPropertyAccessException.
     */
    private lateinit var rootActivity: V6LoginActivity
    private lateinit var phoneInput: EventEditText
    private lateinit var checkImage: ImageView
    /**
     * Gates openAccountLogin, submitPhoneNumber and doGuestLogin. It starts false and is toggled
     * only by CheckClickListener, except when initViews sets it true because the agreement area is
     * hidden.
     */
    private var privacyAgreed = false
    /**
     * The last shown instances are kept so a repeated tap can dismiss the old dialog before
     * creating a new one, instead of stacking them.
     */
    private var privacyDialog: PrivacyDialog? = null
    private var serviceDialog: ServiceDialog? = null
    /**
     * dismissLoadingDialog does not clear this field, so a dismissed dialog may still be
     * referenced here until the next showLoadingDialog replaces it.
     */
    private var loadingDialog: ScaleLoadingDialog? = null
    /**
     * Read from LoginSessionStore in initViews and used only to prefill the phone field.
     */
    private var cachedUserInfo: Session? = null

    private fun dismissLoadingDialog() {
        loadingDialog?.dismiss()
    }

    /**
     * Any previous loading dialog is dismissed first, so at most one spinner from this fragment is
     * on screen.
     */
    private fun showLoadingDialog(context: Context) {
        dismissLoadingDialog()
        loadingDialog = ScaleLoadingDialog(context, "正在获取验证码...").apply { show() }
    }

    /**
     * Must run before any click handler fires, because phoneInput and checkImage are lateinit and
     * are assigned here. Resource IDs are looked up by name through ResUtils instead of R
     * constants.
     */
    private fun initViews(view: View) {
        val checkImgResId =
            ResUtils.getResId(getActivity(), "qs_v6_check_img", "drawable")
        val checkedImgResId =
            ResUtils.getResId(getActivity(), "qs_v6_checked_img", "drawable")

        // 返回按钮
        val backButton = view.findViewById<ImageView>(
            ResUtils.getResId(getActivity(), "qs_v6_iv_back", "id")
        )
        // Every listener below uses the same debounce. The view is made unclickable, the action
        // runs, and clickability returns after the given delay (1000 ms here). A double tap inside
        // that second therefore triggers only one action.
        backButton.setOnClickListener(BackClickListener(backButton, 1000L, this))

        // 客服按钮
        val serviceButton = view.findViewById<ImageView>(
            ResUtils.getResId(getActivity(), "qs_v6_iv_service", "id")
        )
        serviceButton.setOnClickListener(ServiceClickListener(serviceButton, 1000L, this))

        // 手机号输入框
        cachedUserInfo = LoginSessionStore.getLastSession()
        // The one-key button lives inside this custom input as its right-side text view, next to a
        // divider.
        val phoneEditText = view.findViewById<EventEditText>(
            ResUtils.getResId(getActivity(), "qs_v6_eet_phone", "id")
        )
        phoneEditText.editText.setHint("请输入手机号码")
        if (
            LoginManager.instance
                .config.oneKeyLogin > 0
        ) {
            // A positive oneKeyLogin reveals the one-key button and divider. Otherwise they
            // keep the visibility set in the layout.
            phoneEditText.rightTextView.visibility = View.VISIBLE
            phoneEditText.rightDivide.visibility = View.VISIBLE
        }
        // A stored number from the last session is prefilled. An empty or null number leaves the
        // field blank with only the hint.
        if (!TextUtils.isEmpty(cachedUserInfo?.phoneNum)) {
            phoneEditText.editText.setText(cachedUserInfo?.phoneNum)
        }
        phoneEditText.rightTextView.setText("本机号码")
        phoneEditText.rightTextView.setTextColor(Color.parseColor("#FD4747"))
        val rightTextView = phoneEditText.rightTextView
        // The click listener is attached even when the button stays hidden. doOneKeyLogin checks
        // the oneKeyLogin config again on its own.
        rightTextView.setOnClickListener(OneKeyClickListener(rightTextView, 1000L, this))
        phoneInput = phoneEditText

        // 下一步
        val nextButton = view.findViewById<Button>(
            ResUtils.getResId(getActivity(), "qs_v6_btn_next", "id")
        )
        nextButton.setOnClickListener(NextClickListener(nextButton, 1000L, this))

        // 游客登录
        val guestButton = view.findViewById<LinearLayout>(
            ResUtils.getResId(getActivity(), "qs_v6_ll_guest", "id")
        )
        guestButton.setOnClickListener(GuestClickListener(guestButton, 1000L, this))

        // 账号登录
        val accountButton = view.findViewById<LinearLayout>(
            ResUtils.getResId(getActivity(), "qs_v6_ll_account", "id")
        )
        accountButton.setOnClickListener(AccountClickListener(accountButton, 1000L, this))

        // 隐私协议区域，配置为 1 时隐藏并视为已同意
        val privacyGroup = view.findViewById<LinearLayout>(
            ResUtils.getResId(getActivity(), "qs_v6_ll_privacy", "id")
        )
        privacyGroup.visibility =
            if (LoginManager.instance
                .config.hideLoginAgreement == 1
            ) {
                // With hideLoginAgreement == 1 the agreement is treated as accepted without any tap.
                // Any other value leaves privacyAgreed false until the check image is tapped.
                privacyAgreed = true
                View.GONE
            } else {
                View.VISIBLE
            }

        // 同意协议的勾选框
        val checkView = view.findViewById<ImageView>(
            ResUtils.getResId(getActivity(), "qs_v6_iv_check", "id")
        )
        checkImage = checkView
        checkView.setBackgroundResource(checkImgResId)
        checkView.setOnClickListener(
            CheckClickListener(
                checkView,
                1000L,
                this,
                checkView,
                checkImgResId,
                checkedImgResId
            )
        )

        // 协议文字
        val privacyTextView = view.findViewById<TextView>(
            ResUtils.getResId(getActivity(), "qs_v6_tv_privacy", "id")
        )
        // fromHtml renders the <u> tag as an underline on the agreement title. Tapping the text
        // opens the agreement dialog; it does not toggle acceptance.
        privacyTextView.setText(Html.fromHtml("《<u>用户服务协议及隐私政策</u>》"))
        privacyTextView.setOnClickListener(PrivacyClickListener(privacyTextView, 1000L, this))

        // 游客登录关闭时隐藏游客入口
        val bean = SdkBackgroundInfo.getInstance().initBean
        // The guest entry is hidden only when the init bean exists and isVisitorOn is exactly 0. A
        // null bean or any other value keeps it visible. When it is hidden, the account entry is
        // restyled to fill the space: dimmed text, right gravity, no background, and its icon
        // gone.
        val visibility =
            if (bean != null && bean.isVisitorOn == 0) {
                val accountTextView = accountButton.findViewById<TextView>(
                    ResUtils.getResId(
                        getActivity(),
                        "qs_v6_tv_account_login",
                        "id"
                    )
                )
                accountTextView.setTextColor(Color.parseColor("#80505050"))
                accountButton.gravity = Gravity.RIGHT
                accountButton.background = null
                val accountImageView = accountButton.findViewById<ImageView>(
                    ResUtils.getResId(
                        getActivity(),
                        "qs_v6_iv_account_white_img",
                        "id"
                    )
                )
                accountImageView.visibility = View.GONE
                View.GONE
            } else {
                View.VISIBLE
            }
        guestButton.visibility = visibility
    }

    /**
     * Without agreement, a single-button dialog is shown and nothing else happens. Its confirm
     * button ticks the checkbox but does not continue to the account screen, so the user must tap
     * again.
     */
    private fun openAccountLogin() {
        if (!privacyAgreed) {
            val privacyDialog = SingleClickDialog(getActivity(), "请先同意《用户服务协议》")
            privacyDialog.tvConfirm.setOnClickListener {
                // callOnClick runs CheckClickListener directly. Since privacyAgreed is false on
                // this path, the toggle sets it true and shows the checked image.
                checkImage.callOnClick()
                privacyDialog.dismiss()
            }
            privacyDialog.show()
            return
        }
        rootActivity.switchFragmentByTag("AccountFragment")
    }

    /**
     * Validation runs in order: agreement, exact length, then isInvalidPhone. Any failure shows an
     * error and returns before a request is sent.
     */
    private fun submitPhoneNumber() {
        if (!privacyAgreed) {
            val privacyDialog = SingleClickDialog(getActivity(), "请先同意《用户服务协议》")
            privacyDialog.tvConfirm.setOnClickListener {
                checkImage.callOnClick()
                privacyDialog.dismiss()
            }
            privacyDialog.show()
            return
        }
        val phoneNumber = phoneInput.editText.text.toString()
        // For example, a 10-digit entry such as "1380013800" stops here, and isInvalidPhone is
        // never consulted for it.
        if (phoneNumber.length != 11) {
            getActivity().showError("请输入正确的手机号")
            return
        }
        if (phoneNumber.isInvalidPhone()) {
            getActivity().showError("请输入正确的手机号")
            return
        }
        if (rootActivity.captchaValidTime != 0) {
            // 验证码有效期 0 秒，说明当前号码未请求过验证码，跳过判断
            if (rootActivity.phoneNum == phoneNumber) {
                // 此次输入的手机号与有效期内的请求的不一致 重新请求验证码。否则进入输入验证码页面，且倒计时不重新开始
                rootActivity.phoneNum = phoneNumber
                // Reusing a still-valid code for the same number skips the SMS request. The false
                // flag tells the code-entry screen not to restart its countdown.
                rootActivity.needRefreshCaptchaTime = false
                rootActivity.switchFragmentByTag("MobileFragment")
                return
            }
        }
        // Reached when no code is still valid (captchaValidTime is 0) or when the number differs
        // from the stored one. A fresh code is then requested and the countdown must restart.
        showLoadingDialog(getActivity())
        rootActivity.needRefreshCaptchaTime = true
        // Fixed type argument "1" for this SMS request. The response arrives through
        // IRequestCallback, and the loading dialog is closed first in every outcome.
        SdkRequest.instance.sendSmsCode(
            getActivity(),
            phoneNumber,
            "1",
            object : IRequestCallback {
                override fun onResponse(resultInfo: ResultInfo) {
                    dismissLoadingDialog()

                    // 成功了
                    if (resultInfo.code == 0) {
                        // The number is stored only on success (code 0). A failed request leaves
                        // the previous phoneNum, so the reuse check above still compares against
                        // the last successful number.
                        rootActivity.phoneNum = phoneNumber
                        rootActivity.switchFragmentByTag("MobileFragment")
                    }
                    // Any non-empty server message is shown, on success as well as failure, unless
                    // the activity is gone or finishing.
                    if (getActivity() == null || getActivity().isFinishing
                        || TextUtils.isEmpty(resultInfo.msg)
                    ) {
                        return
                    }
                    getActivity().showError(resultInfo.msg)
                }
            })
    }

    /**
     * Guest entry follows the same agreement gate as the other actions, then delegates to the
     * activity's view model.
     */
    private fun doGuestLogin() {
        if (!privacyAgreed) {
            val privacyDialog = SingleClickDialog(getActivity(), "请先同意《用户服务协议》")
            privacyDialog.tvConfirm.setOnClickListener {
                checkImage.callOnClick()
                privacyDialog.dismiss()
            }
            privacyDialog.show()
            return
        }

        // Only resultCode 0 is handled. Any other code leaves this screen as it is, with no
        // message shown here.
        rootActivity.viewModel.loginByOneKey(getActivity()) { resultCode, msg ->
            if (resultCode == 0) {
                // An empty userPass ends the flow here: a success tip of type 2 is shown and the
                // activity is closed. A non-empty userPass moves on to RecordFragment instead.
                if (SdkLoginInfo.instance.userPass == "") {
                    rootActivity.showLoginSuccessTips(msg, 2)

                    if (getActivity()?.isFinishing == false) {
                        getActivity()?.finish()
                    }
                } else {
                    rootActivity.switchFragmentByTag("RecordFragment")
                }
            }
        }
    }

    /**
     * Both conditions must hold: the one-key module is initialized and the config value is
     * positive. Otherwise the same SIM error is shown without trying.
     */
    private fun doOneKeyLogin() {
        if (OneKeyLogin.getInitialized().get() && LoginManager.instance.config.oneKeyLogin > 0) {
            OneKeyLogin.login(
                getActivity(),
                rootActivity.viewModel
            ) { resultCode, _ ->
                if (resultCode >= 0) {
                    // Any non-negative result closes the one-key UI. Only 0 also finishes the
                    // activity; other non-negative codes return the user to this screen.
                    OneKeyLogin.closeLogin()
                    if (resultCode == 0) {
                        if (!getActivity().isFinishing) {
                            getActivity().finish()
                        }
                    }
                } else {
                    // Negative result codes all map to the same SIM-not-detected message.
                    getActivity().showError("无法识别到sim卡")
                }
            }
        } else {
            getActivity().showError("无法识别到sim卡")
        }
    }

    /**
     * The URL is read from config each time, so the dialog always reflects the current config
     * value.
     */
    private fun showPrivacyDialog() {
        privacyDialog?.dismiss()
        privacyDialog = PrivacyDialog(
            getActivity(),
            LoginManager.instance.config.agreementUrl
        ).apply { show() }
    }

    private fun showServiceDialog() {
        serviceDialog?.dismiss()
        serviceDialog = ServiceDialog(
            getActivity(),
            LoginManager.instance.config.serviceUrl
        ).apply { show() }
    }

    /**
     * The host is captured before initViews runs, because the click handlers wired there reach
     * rootActivity.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        if (getActivity() is V6LoginActivity) {
            rootActivity = getActivity() as V6LoginActivity
        }
        val layoutId =
            ResUtils.getResId(getActivity(), "qs_v6_login_choose_type", "layout")
        val view = inflater.inflate(layoutId, container, false)
        initViews(view)
        return view
    }

    /**
     * The listener classes are nested, not inner. Each one holds the fragment explicitly, and
     * Kotlin still lets it reach the fragment's private members.
     */
    private class NextClickListener(
        private val clickView: View, private val delay: Long,
        private val fragment: V6ChooseFragment
    ) : View.OnClickListener {
        /**
         * Re-enabling is posted after the action returns. For SMS submission, the request may
         * still be in flight when the button becomes clickable again.
         */
        override fun onClick(view: View) {
            clickView.isClickable = false
            fragment.submitPhoneNumber()
            clickView.postDelayed(
                { clickView.isClickable = true },
                delay
            )
        }
    }

    private class GuestClickListener(
        private val clickView: View, private val delay: Long,
        private val fragment: V6ChooseFragment
    ) : View.OnClickListener {
        override fun onClick(view: View) {
            clickView.isClickable = false
            fragment.doGuestLogin()
            clickView.postDelayed(
                { clickView.isClickable = true },
                delay
            )
        }
    }

    private class AccountClickListener(
        private val clickView: View, private val delay: Long,
        private val fragment: V6ChooseFragment
    ) : View.OnClickListener {
        override fun onClick(view: View) {
            clickView.isClickable = false
            fragment.openAccountLogin()
            clickView.postDelayed(
                { clickView.isClickable = true },
                delay
            )
        }
    }

    /**
     * uncheckedRes and checkedRes are the drawable IDs resolved in initViews. The image is chosen
     * from the flag value before the toggle.
     */
    private class CheckClickListener(
        private val clickView: View,
        private val delay: Long,
        private val fragment: V6ChooseFragment,
        private val checkImage: ImageView,
        private val uncheckedRes: Int,
        private val checkedRes: Int
    ) : View.OnClickListener {
        override fun onClick(view: View) {
            clickView.isClickable = false
            if (fragment.privacyAgreed) {
                checkImage.setBackgroundResource(uncheckedRes)
            } else {
                checkImage.setBackgroundResource(checkedRes)
            }
            // Flipping after the image change keeps image and flag in step. For example, false
            // shows the checked image and then becomes true.
            fragment.privacyAgreed = !fragment.privacyAgreed
            clickView.postDelayed(
                { clickView.isClickable = true },
                delay
            )
        }
    }

    private class OneKeyClickListener(
        private val clickView: View,
        private val delay: Long,
        private val fragment: V6ChooseFragment
    ) : View.OnClickListener {
        override fun onClick(view: View) {
            clickView.isClickable = false
            fragment.doOneKeyLogin()
            clickView.postDelayed(
                { clickView.isClickable = true },
                delay
            )
        }
    }

    private class BackClickListener(
        private val clickView: View, private val delay: Long,
        private val fragment: V6ChooseFragment
    ) : View.OnClickListener {
        override fun onClick(view: View) {
            clickView.isClickable = false
            // Back is forwarded to the host activity, so leaving this screen follows that
            // activity's own back handling.
            fragment.activity.onBackPressed()
            clickView.postDelayed(
                { clickView.isClickable = true },
                delay
            )
        }
    }

    private class PrivacyClickListener(
        private val clickView: View,
        private val delay: Long,
        private val fragment: V6ChooseFragment
    ) : View.OnClickListener {
        override fun onClick(view: View) {
            clickView.isClickable = false
            fragment.showPrivacyDialog()
            clickView.postDelayed(
                { clickView.isClickable = true },
                delay
            )
        }
    }

    /**
     * Mirrors PrivacyClickListener but opens the customer-service dialog using the configured
     * serviceUrl.
     */
    private class ServiceClickListener(
        private val clickView: View,
        private val delay: Long,
        private val fragment: V6ChooseFragment
    ) : View.OnClickListener {
        override fun onClick(view: View) {
            clickView.isClickable = false
            fragment.showServiceDialog()
            clickView.postDelayed(
                { clickView.isClickable = true },
                delay
            )
        }
    }

}
