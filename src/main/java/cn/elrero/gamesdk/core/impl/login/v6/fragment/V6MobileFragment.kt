/*
 * Runs the SMS-code step of a phone login. It shows the host V6LoginActivity's phone number
 * masked, runs a 60-second resend countdown, and logs in through the activity's view model once
 * the code widget reports a full code. Each clickable control uses a listener that disables its
 * view, runs the action, then re-enables it after a delay, so repeat taps in that window do
 * nothing. The initial start, resends and onResume all share one countdown job, and each restart
 * cancels the old job first. rootActivity is set in onCreateView before initView reads it.
 */
package cn.elrero.gamesdk.core.impl.login.v6.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import cn.elrero.gamesdk.base.entity.ResultInfo
import cn.elrero.gamesdk.base.internal.IRequestCallback
import cn.elrero.gamesdk.core.ext.countDown
import cn.elrero.gamesdk.core.ext.showError
import cn.elrero.gamesdk.core.ext.showWarning
import cn.elrero.gamesdk.core.impl.login.LoginManager
import cn.elrero.gamesdk.core.impl.login.v6.V6LoginActivity
import cn.elrero.gamesdk.core.impl.login.v6.widget.V6VerifyCodeEditText
import cn.elrero.gamesdk.core.network.SdkRequest
import cn.elrero.gamesdk.core.widget.dialog.ServiceDialog
import cn.evmevex.support.ResUtils
import kotlinx.coroutines.Job

class V6MobileFragment : Fragment() {
    /**
     * Assigned in onCreateView only when the host is a V6LoginActivity. The phone number, view
     * model and captcha timing flags all come from here.
     */
    private lateinit var rootActivity: V6LoginActivity

    private lateinit var tvNum: TextView

    private lateinit var tvTime: TextView

    private lateinit var vcSms: V6VerifyCodeEditText


    /**
     * Kept so a new countdown can cancel the running one, so two countdowns never write to tvTime
     * at the same time.
     */
    private var countDownJob: Job?=null

    /**
     * Shown in tvTime when the countdown ends, which is also when tvTime becomes clickable again.
     */
    private var resendLabel: String = "重发"

    /** 客服中心弹框 */
    private var serviceDialog: ServiceDialog? = null

    private fun initView(view: View){
        view.findViewById<ImageView>(ResUtils.getResId(activity,"qs_v6_iv_back","id")).apply {
            setOnClickListener(BackClickListener(this, 1000, this@V6MobileFragment))
        }

        view.findViewById<ImageView>(ResUtils.getResId(activity,"qs_v6_iv_close","id")).apply {
            setOnClickListener(CloseClickListener(this, 1000, this@V6MobileFragment))
        }

        tvNum = view.findViewById<TextView>(ResUtils.getResId(activity, "qs_v6_tv_num","id")).apply {
            // Hides the middle digits. For "13812345678", substring(0,3) gives "138" and
            // substring(7,11) gives "5678", so the text reads 发送至138****5678. The number needs at
            // least 11 characters or substring throws.
            text="发送至${rootActivity.phoneNum.substring(0,3)}****${rootActivity.phoneNum.substring(7,11)}"
        }
        tvTime = view.findViewById<TextView>(ResUtils.getResId(activity, "qs_v6_tv_time","id")).apply {
            // The countdown starts as soon as the view is built, so resend stays unavailable for
            // the first 60 seconds.
            startCountDown()
            setOnClickListener(ResendClickListener(this, 1000, this@V6MobileFragment))
        }

        //验证码输入框
        vcSms= view.findViewById<V6VerifyCodeEditText>(ResUtils.getResId(activity, "qs_v6_vc_sms","id")).apply {
            // Called with the code once input is complete, so login starts with no separate submit
            // button.
            setOnComplete {
                doMobileLogin(rootActivity.phoneNum, it)
            }
        }

        //绑定事件 点击客服中心
        view.findViewById<TextView>(ResUtils.getResId(activity, "qs_v6_tv_service","id")).apply {
            setOnClickListener(ServiceClickListener(this, 1000, this@V6MobileFragment))
        }
    }

    /**
     * An empty code shows a warning and sends no request. Login type "1" is passed, and only
     * result code 0 finishes the activity.
     */
    private fun doMobileLogin(phoneNum: String,captcha: String) {
        if (TextUtils.isEmpty(captcha)) {
            activity.showWarning("验证码不能为空")
            return
        }

        val viewModel = rootActivity.viewModel
        viewModel.loginByPhone(activity,phoneNum, captcha, "1")  {  code, _ ->
            if (code == 0 && activity?.isFinishing == false) {
                activity?.finish()
            }
        }
    }


    private fun requestCaptcha() {
        // Requests a new code for the same number. The countdown restarts only on code 0. Any
        // non-empty message, whether success or failure, is shown through showError while the
        // activity is still alive.
        SdkRequest.instance.sendSmsCode(activity,  rootActivity.phoneNum, "1",object : IRequestCallback {
            override fun onResponse(resultInfo: ResultInfo) {
                if (resultInfo.code == 0) {
                    startCountDown()
                }
                activity?.run {
                    if (!isFinishing) {
                        if (!TextUtils.isEmpty(resultInfo.msg)) {
                            showError(resultInfo.msg)
                        }
                    }
                }
            }
        })
    }

    /**
     * 展示客服中心弹框
     */
    private fun showServiceDialog() {
        // Dismisses any earlier dialog so only the latest one stays on screen.
        serviceDialog?.dismiss()
        val serviceInfo = LoginManager.instance.config.serviceUrl
        serviceDialog = ServiceDialog(activity, serviceInfo)
            .apply {
                show()
            }
    }

    /**
     * Each tick writes the remaining seconds to tvTime and rootActivity.captchaValidTime. It also
     * sets tvTime unclickable again, which undoes the delayed re-enable posted by
     * ResendClickListener while time remains.
     */
    private fun startCountDown() {
        countDownJob?.cancel()
        countDownJob = countDown(
            60,
            onTick = {
                tvTime.text = "${it}s"
                rootActivity.captchaValidTime = it
                tvTime.isClickable = false
            },
            onFinish = {
                tvTime.text = resendLabel
                tvTime.isClickable = true
            }
        )
    }

    /**
     * Clears every digit entered in the code widget.
     */
    fun clearCaptchaInput() {
        vcSms.clearCodes()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        if (activity is V6LoginActivity){
            rootActivity = activity as V6LoginActivity
        }

        return inflater.inflate(ResUtils.getResId(activity, "qs_v6_login_mobile", "layout"), container, false).apply {
            initView(this)
        }
    }

    override fun onResume() {
        super.onResume()
        // When the activity raises this flag, phoneNum is read again for the masked text and the
        // countdown restarts from 60.
        if (rootActivity.needRefreshCaptchaTime) {
            tvNum.text = "发送至${rootActivity.phoneNum.substring(0,3)}****${rootActivity.phoneNum.substring(7,11)}"
            countDownJob?.run { if (isActive) cancel() }
            startCountDown()
        }
    }


    /**
     * The delay is in milliseconds and is 1000 for every listener created in initView.
     */
    class BackClickListener(
        private val view: View,
        private val delay: Long,
        private val fragment: V6MobileFragment
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            view.run {
                isClickable = false
                fragment.activity.onBackPressed()
                // Re-enabling is posted on the view itself, so it happens on the UI thread after
                // the delay.
                postDelayed(BackClickEnableRunnable(this), delay)
            }
        }

        class BackClickEnableRunnable(private val view: View) : Runnable {
            override fun run() {
                view.isClickable = true
            }
        }
    }


    /**
     * Unlike back, this finishes the whole host activity and leaves the login flow.
     */
    class CloseClickListener(
        private val view: View,
        private val delay: Long,
        private val fragment: V6MobileFragment
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            view.run {
                isClickable = false
                fragment.activity.finish()
                postDelayed(CloseClickEnableRunnable(this), delay)
            }
        }

        class CloseClickEnableRunnable(private val view: View) : Runnable {
            override fun run() {
                view.isClickable = true
            }
        }
    }

    /**
     * Uses the same disable-then-delayed-enable pattern, but the countdown ticks keep the view
     * disabled until the countdown ends.
     */
    class ResendClickListener(
        private val view: View,
        private val delay: Long,
        private val fragment: V6MobileFragment
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            view.run {
                isClickable = false
                fragment.requestCaptcha()
                postDelayed(ResendClickEnableRunnable(this), delay)
            }
        }

        class ResendClickEnableRunnable(private val view: View) : Runnable {
            override fun run() {
                view.isClickable = true
            }
        }
    }

    /**
     * Each tap replaces any open service dialog instead of stacking a new one on top.
     */
    class ServiceClickListener(
        private val view: View,
        private val delay: Long,
        private val fragment: V6MobileFragment
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            view.run {
                isClickable = false
                fragment.showServiceDialog()
                postDelayed(ServiceClickEnableRunnable(this), delay)
            }
        }

        class ServiceClickEnableRunnable(private val view: View) : Runnable {
            override fun run() {
                view.isClickable = true
            }
        }
    }

}
