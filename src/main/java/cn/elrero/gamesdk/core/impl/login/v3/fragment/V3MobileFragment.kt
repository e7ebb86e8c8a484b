/*
 * Phone-number login screen hosted by V3LoginActivity. onCreateView inflates the layout and hands
 * it to initViews, which wires the back, SMS-code and login buttons. The SMS button checks the
 * number, asks SdkRequest to send a code and, on result code 0, starts a 60-step countdown that
 * locks the button. The login button checks the number and code and passes them to the host's view
 * model. Views and rootActivity are set in onCreateView, so every other method, clearInputs
 * included, depends on it having run first.
 */
package cn.elrero.gamesdk.core.impl.login.v3.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.text.InputType
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import cn.elrero.gamesdk.base.entity.ResultInfo
import cn.elrero.gamesdk.base.internal.IRequestCallback
import cn.elrero.gamesdk.core.ext.countDown
import cn.elrero.gamesdk.core.ext.showInfo
import cn.elrero.gamesdk.core.impl.login.v3.V3LoginActivity
import cn.elrero.gamesdk.core.network.SdkRequest
import cn.elrero.gamesdk.core.widget.EventEditText
import cn.elrero.gamesdk.core.widget.VerifyCodeEditText
import cn.evmevex.support.AppUtils
import cn.evmevex.support.ResUtils
import kotlinx.coroutines.Job
import java.util.regex.Matcher
import java.util.regex.Pattern

class V3MobileFragment : Fragment() {

    private lateinit var rootActivity: V3LoginActivity
    private lateinit var eetPhone: EventEditText
    private lateinit var vcSms: VerifyCodeEditText

    private fun initViews(view: View) {
        // 返回
        val ivBack: ImageView = view.findViewById(ResUtils.getResId(activity, "qs_v3_iv_back", "id"))
        // Each button handler here makes itself unclickable and re-enables after 1000 ms, so taps
        // within that second start only one action.
        ivBack.setOnClickListener {
            ivBack.isClickable = false
            rootActivity.onBackPressed()
            ivBack.postDelayed({ ivBack.isClickable = true }, 1000)
        }
        // 标题
        val tvTitle: TextView = view.findViewById(ResUtils.getResId(activity, "qs_comm_tv_title", "id"))
        tvTitle.text = AppUtils.getAppName(activity)
        // 手机号输入
        eetPhone = view.findViewById(ResUtils.getResId(activity, "qs_v3_eet_phone", "id"))
        eetPhone.leftImageView.setBackgroundResource(ResUtils.getResId(activity, "qs_v3_mobile_img", "drawable"))
        eetPhone.leftImageView.visibility = View.VISIBLE
        eetPhone.editText.hint = "请输入手机号码"
        eetPhone.editText.inputType = InputType.TYPE_CLASS_NUMBER
        // 验证码
        vcSms = view.findViewById(ResUtils.getResId(activity, "qs_v3_vc_sms", "id"))
        vcSms.editText.inputType = InputType.TYPE_CLASS_NUMBER
        val btnSms = vcSms.button
        btnSms.setOnClickListener {
            btnSms.isClickable = false
            requestSmsCode()
            btnSms.postDelayed({ btnSms.isClickable = true }, 1000)
        }
        // 登录
        val btnLogin: Button = view.findViewById(ResUtils.getResId(activity, "qs_v3_btn_login", "id"))
        btnLogin.setOnClickListener {
            btnLogin.isClickable = false
            doMobileLogin()
            btnLogin.postDelayed({ btnLogin.isClickable = true }, 1000)
        }
    }

    /**
     * 判断手机号是否无效
     */
    private fun isInvalidPhone(num: String): Boolean {
        // Accepts exactly eleven digits starting with 1: "13912345678" matches, "23912345678" and
        // "1391234567a" do not; the function returns the negation, so true means reject.
        val regex = "^[1]\\d{10}\$"
        val p: Pattern = Pattern.compile(regex)
        val m: Matcher = p.matcher(num)
        return !m.matches()
    }

    /**
     * 获取验证码
     */
    private fun requestSmsCode() {
        val phone = eetPhone.editText.text.toString()
        // The length check runs first, so a 10-digit input shows the error without reaching the
        // pattern; only 11-character strings are tested for the leading 1 and the all-digit rule.
        if (!TextUtils.isEmpty(phone) && phone.length == 11) {
            if (isInvalidPhone(phone)) {
                activity.showInfo("请输入正确的手机号")
                return
            }
            SdkRequest.instance.sendSmsCode(activity, phone, "1", object : IRequestCallback {
                override fun onResponse(resultInfo: ResultInfo) {
                    // The countdown starts only on code 0, but the server's message is shown for
                    // success and failure alike while the host is still running.
                    if (resultInfo.code == 0) {
                        startCountDown()
                    }
                    if (activity != null && !activity.isFinishing && !TextUtils.isEmpty(resultInfo.msg)) {
                        activity.showInfo(resultInfo.msg)
                    }
                }

            })
        } else {
            activity.showInfo("请输入正确的手机号")
        }
    }

    // region 验证码倒计时相关
    private var countDownJob: Job? = null

    private fun startCountDown() {
        // Cancelling any running job first keeps two countdowns from writing to the same button
        // when a new code is requested.
        countDownJob?.cancel()
        countDownJob = countDown(60,
            {
                // Each tick shows the passed value with an "s" suffix and keeps the button
                // disabled; the second block restores the label and re-enables it at the end.
                vcSms.button.text = "${it}s"
                vcSms.button.isEnabled = false
            },
            {
                vcSms.button.text = "获取验证码"
                vcSms.button.isEnabled = true
            })
    }
    // endregion

    /**
     * 执行登录操作
     */
    private fun doMobileLogin() {
        val phone = eetPhone.editText.text.toString()
        val sms = vcSms.editText.text.toString()
        if (!TextUtils.isEmpty(phone) && phone.length == 11) {
            if (isInvalidPhone(phone)) {
                activity.showInfo("请输入正确的手机号")
                return
            }
            // Only emptiness of the code is checked here; its length and correctness are left to
            // loginByPhone.
            if (TextUtils.isEmpty(sms)) {
                activity.showInfo("请输入验证码")
                return
            }
            rootActivity.viewModel.loginByPhone(activity, phone, sms, "1") { code, msg ->
                if (code == 0) {
                    // On code 0 the success message is shown and the host closes; any other code
                    // leaves the screen open with the inputs untouched.
                    rootActivity.showLoginSuccessTips(msg)
                    if (activity?.isFinishing == false) activity?.finish()
                }
            }
        } else {
            activity.showInfo("请输入正确的手机号")
        }
    }

    /**
     * 清空所有输入
     */
    fun clearInputs() {
        // Empties both fields without stopping a running countdown; the views are lateinit, so
        // this needs onCreateView to have run.
        eetPhone.editText.setText("")
        vcSms.editText.setText("")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        if (activity is V3LoginActivity) {
            rootActivity = activity as V3LoginActivity
        }
        val view = inflater.inflate(ResUtils.getResId(activity, "qs_v3_login_mobile", "layout"), container, false)
        // rootActivity is assigned before initViews so the click handlers it installs can reach
        // the host activity.
        initViews(view)
        return view
    }
}
