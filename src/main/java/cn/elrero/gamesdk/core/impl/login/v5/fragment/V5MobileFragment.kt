/*
 * Runs the phone-number quick-login page: the user types a phone number, requests an SMS code,
 * then logs in with the number and the code. Both the send-code and login paths first check the
 * number (11 characters and passing isInvalidPhone) before any request is made. A successful send
 * starts a 60-second countdown on the code button. A successful login finishes the host activity.
 * The fragment must be hosted by V5LoginActivity, because login goes through that activity's
 * viewModel and the back button calls its onBackPressed.
 */
package cn.elrero.gamesdk.core.impl.login.v5.fragment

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
import cn.elrero.gamesdk.core.ext.showWarning
import cn.elrero.gamesdk.core.impl.login.v5.V5LoginActivity
import cn.elrero.gamesdk.core.impl.login.v5.widget.V5VerifyCodeEditText
import cn.elrero.gamesdk.core.network.SdkRequest
import cn.elrero.gamesdk.core.widget.EventEditText
import cn.evmevex.support.ResUtils
import kotlinx.coroutines.Job

/**
 * Fragment：手机快速登录页
 */
class V5MobileFragment : Fragment() {

    /**
     * Set in onCreateView only when the host is a V5LoginActivity; the login and back-button paths
     * read it, so any other host would fail on first use.
     */
    private lateinit var rootActivity: V5LoginActivity
    private lateinit var vcSms: V5VerifyCodeEditText
    private lateinit var eetPhone: EventEditText

    /**
     * The running countdown; it is kept so a new countdown can cancel the old one.
     */
    private var countDownJob: Job? = null

    /**
     * 手机号快速登录
     */
    private fun doMobileLogin() {
        val phone: String = eetPhone.editText.text.toString()
        val sms_code: String = vcSms.input.text.toString()

        // The length check runs before isInvalidPhone, so a 10-digit entry such as 1380013800 is
        // rejected without calling it; both failures show the same warning.
        if (phone.length != 11) {
            activity.showWarning("请输入正确的手机号")
            return
        } else if (phone.isInvalidPhone()) {
            activity.showWarning("请输入正确的手机号")
            return
        } else if (TextUtils.isEmpty(sms_code)) {
            activity.showWarning("验证码不能为空")
            return
        }

        // Only loginStatus 0 closes the page; any other status leaves the form open so the user
        // can retry.
        rootActivity.viewModel.loginByPhone(activity, phone, sms_code, "1") { loginStatus, _ ->
            if (loginStatus == 0) {
                // activity can be null once the fragment is detached, so the safe call skips
                // finish in that case.
                if (activity?.isFinishing == false) {
                    activity?.finish()
                }
            }
        }
    }

    /**
     * 发送短信验证码
     */
    private fun requestSmsCode() {
        val phone: String = eetPhone.editText.text.toString()

        if (phone.length != 11) {
            activity.showWarning("请输入正确的手机号")
            return
        } else if (phone.isInvalidPhone()) {
            activity.showWarning("请输入正确的手机号")
            return
        }

        SdkRequest.instance.sendSmsCode(activity, phone, "1", object : IRequestCallback {
            override fun onResponse(resultInfo: ResultInfo) {
                // The countdown starts only on code 0, but the server message below is shown for
                // success and failure alike whenever it is non-empty and the activity is still
                // alive.
                if (resultInfo.code == 0) {
                    startCountDownJob()
                }
                if (activity != null && !activity.isFinishing && !TextUtils.isEmpty(resultInfo.msg)) {
                    activity.showWarning(resultInfo.msg)
                }
            }
        })
    }

    /**
     * 验证码倒计时
     */
    private fun startCountDownJob() {
        // Cancelling first stops two countdowns from writing to the same button when a second code
        // is sent before the first timer ends.
        countDownJob?.cancel()

        // Each tick shows the remaining seconds (42 shows "42s") and keeps the button disabled;
        // the final block restores the label and enables it again.
        countDownJob = countDown(60,
            { seconds ->
                vcSms.codeButton.text = "${seconds}s"
                vcSms.codeButton.isEnabled = false
            },
            {
                vcSms.codeButton.text = "获取验证码"
                vcSms.codeButton.isEnabled = true
            })
    }

    /**
     * 清空输入框
     */
    fun clearPhone() {
        eetPhone.editText.setText("")
    }

    /**
     * 初始化各事件
     */
    private fun initView(layout: View) {
        // 返回按钮
        layout.findViewById<ImageView>(ResUtils.getResId(activity, "qs_v5_iv_return", "id")).also {
            // Tap guard: the view stops taking clicks at once and becomes clickable again 1000 ms
            // later, so repeated taps within one second are ignored.
            it.setOnClickListener {
                it.isClickable = false
                rootActivity.onBackPressed()

                it.postDelayed({
                    it.isClickable = true
                }, 1000L)
            }
        }

        // 手机号与验证码输入框
        eetPhone = layout.findViewById(ResUtils.getResId(activity, "qs_v5_eet_phone", "id"))
        eetPhone.editText.hint = "请输入您的手机号码"

        vcSms = layout.findViewById(ResUtils.getResId(activity, "qs_v5_vc_sms", "id"))
        vcSms.codeButton.also {
            it.setOnClickListener {
                it.isClickable = false
                requestSmsCode()
                // This re-enables clicks only; during a countdown the button stays disabled
                // through isEnabled, which the countdown controls.
                it.postDelayed({
                    it.isClickable = true
                }, 1000L)
            }
        }

        // 登录按钮
        layout.findViewById<Button>(ResUtils.getResId(activity, "qs_v5_btn_login", "id")).also {
            it.setOnClickListener {
                it.isClickable = false
                doMobileLogin()
                it.postDelayed({
                    it.isClickable = true
                }, 1000L)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        if (activity is V5LoginActivity) {
            rootActivity = activity as V5LoginActivity
        }

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val layout = inflater.inflate(ResUtils.getResId(activity, "qs_v5_login_mobile", "layout"), container, false)
        initView(layout)
        return layout
    }
}
