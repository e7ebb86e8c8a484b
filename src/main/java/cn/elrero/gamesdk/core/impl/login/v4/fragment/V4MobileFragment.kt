/*
 * Runs the phone-number login screen: it inflates the mobile layout and wires the return, SMS-code
 * and login buttons. Before any request, the phone number must be exactly 11 characters and pass
 * the isInvalidPhone check. A code-0 SMS response starts a 60-step countdown on the code button,
 * while login is handed to the host activity's viewModel and finishes the activity on status 0.
 * onCreateView sets rootActivity before initView runs, and the click handlers rely on that order.
 */
package cn.elrero.gamesdk.core.impl.login.v4.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import cn.elrero.gamesdk.base.entity.ResultInfo
import cn.elrero.gamesdk.base.internal.IRequestCallback
import cn.elrero.gamesdk.core.ext.countDown
import cn.elrero.gamesdk.core.ext.isInvalidPhone
import cn.elrero.gamesdk.core.ext.showSuccess
import cn.elrero.gamesdk.core.impl.login.v4.V4LoginActivity
import cn.elrero.gamesdk.core.impl.login.v4.widget.V4VerifyCodeEditText
import cn.elrero.gamesdk.core.network.SdkRequest
import cn.elrero.gamesdk.core.widget.EventEditText
import cn.evmevex.support.ResUtils
import kotlinx.coroutines.Job

class V4MobileFragment : Fragment() {

    private lateinit var rootActivity: V4LoginActivity
    private lateinit var eetPhone: EventEditText
    private lateinit var vcSms: V4VerifyCodeEditText

    /**
     * Holds the running countdown so a later successful SMS request can cancel it instead of
     * leaving two timers writing the same button.
     */
    private var countDownJob: Job? = null

    private fun initView(view: View) {
        val ivReturn = view.findViewById<ImageView>(ResUtils.getResId(activity, "qs_v4_iv_return", "id"))
        ivReturn.setOnClickListener {
            // Each handler blocks further clicks for 1000 ms to absorb double taps; the re-enable
            // is posted on the clicked view itself.
            it.isClickable = false
            rootActivity.onBackPressed()
            it.postDelayed({ it.isClickable = true }, 1000)
        }
        eetPhone = view.findViewById<EventEditText>(ResUtils.getResId(activity, "qs_v4_eet_phone", "id"))
        eetPhone.editText.hint = "请输入您的手机号码"
        vcSms = view.findViewById<V4VerifyCodeEditText>(ResUtils.getResId(activity, "qs_v4_vc_sms", "id"))
        vcSms.button.setOnClickListener {
            it.isClickable = false
            requestSmsCode()
            it.postDelayed({ it.isClickable = true }, 1000)
        }
        val btnLogin = view.findViewById<Button>(ResUtils.getResId(activity, "qs_v4_btn_login", "id"))
        btnLogin.setOnClickListener {
            it.isClickable = false
            doMobileLogin()
            it.postDelayed({ it.isClickable = true }, 1000)
        }
    }

    private fun requestSmsCode() {
        val phoneNum = eetPhone.editText.text.toString()
        // The length check runs before the format check, and both show the same message and send
        // nothing. For example, a 10-digit entry stops in this branch.
        if (phoneNum.length != 11) {
            activity.showSuccess("请输入正确的手机号")
            return
        } else {
            if (phoneNum.isInvalidPhone()) {
                activity.showSuccess("请输入正确的手机号")
                return
            }
        }
        // The callback can run after the fragment has detached, which is why it reads activity
        // null-safely.
        SdkRequest.instance.sendSmsCode(activity, phoneNum, "1",
                object : IRequestCallback {
                    override fun onResponse(resultInfo: ResultInfo) {
                        resultInfo.run {
                            // Only code 0 starts the countdown, but a non-empty server message is
                            // shown for any code as long as the activity is not finishing.
                            if (code == 0) {
                                startCountDown()
                            }
                            activity?.run {
                                if (!isFinishing && !TextUtils.isEmpty(resultInfo.msg)) {
                                    showSuccess(resultInfo.msg)
                                }
                            }
                        }
                    }
                })
    }

    private fun doMobileLogin() {
        val phoneNum = eetPhone.editText.text.toString()
        val phoneCode = vcSms.input.text.toString()
        if (phoneNum.length != 11) {
            activity.showSuccess("请输入正确的手机号")
            return
        } else {
            if (phoneNum.isInvalidPhone()) {
                activity.showSuccess("请输入正确的手机号")
                return
            }
        }
        // The code is only checked for being empty; its length and content are left to the server.
        if (TextUtils.isEmpty(phoneCode)) {
            activity.showSuccess("验证码不能为空")
            return
        }
        // Status 0 finishes the hosting activity and any other status leaves the screen open; the
        // callback's second value is ignored.
        rootActivity.viewModel.loginByPhone(activity, phoneNum, phoneCode, "1") { status, _ ->
            if (status == 0 && activity?.isFinishing == false) activity?.finish()
        }
    }

    /**
     * eetPhone is lateinit, so calling this before onCreateView has run throws
     * UninitializedPropertyAccessException.
     */
    fun clearPhone() {
        eetPhone.editText.setText("")
    }

    private fun startCountDown() {
        // Cancelling first means a repeated success restarts the countdown from 60 instead of
        // stacking a second one.
        countDownJob?.cancel()
        // The first lambda shows each value it receives as "<n>s" and keeps the button disabled;
        // the second restores the original label and re-enables the button.
        countDownJob = countDown(60, {
            vcSms.button.text = "${it}s"
            vcSms.button.isEnabled = false
        }, {
            vcSms.button.text = "获取验证码"
            vcSms.button.isEnabled = true
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // rootActivity is only assigned when the host is a V4LoginActivity; the back and login
        // handlers read it.
        if (activity is V4LoginActivity) {
            rootActivity = activity as V4LoginActivity
        }
        return inflater.inflate(
                ResUtils.getResId(activity, "qs_v4_login_mobile", "layout")
                , container, false).apply {
            initView(this)
        }
    }
}
