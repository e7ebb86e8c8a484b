/*
 * Runs the login screen: on creation it either shows a two-second auto-login countdown for saved
 * user info, starts one-key login, or opens the choose page. Pages are fragments created lazily
 * and shown by string tag, and back presses pop the inherited pageStack and reshow the tag
 * beneath. The countdown job and the atomic cancelled flag are shared by the dialog's switch
 * button, onDestroy and the countdown's finish callback. Once the flag is set, a finishing
 * countdown shows the choose page instead of logging in, and each login result either finishes the
 * activity or falls back to the choose page.
 */
package cn.elrero.gamesdk.core.impl.login.v5

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import cn.elrero.gamesdk.core.ext.countDown
import cn.elrero.gamesdk.core.ext.showWarning
import cn.elrero.gamesdk.core.impl.login.BaseLoginActivity
import cn.elrero.gamesdk.core.impl.login.LoginManager
import cn.elrero.gamesdk.core.impl.login.OneKeyLogin
import cn.elrero.gamesdk.core.impl.login.v5.fragment.V5AccountFragment
import cn.elrero.gamesdk.core.impl.login.v5.fragment.V5ChooseFragment
import cn.elrero.gamesdk.core.impl.login.v5.fragment.V5MobileFragment
import cn.elrero.gamesdk.core.impl.login.v5.fragment.V5RecordFragment
import cn.elrero.gamesdk.core.impl.login.v5.fragment.V5RegisterFragment
import cn.elrero.gamesdk.core.impl.login.v5.widget.AutoLoginDialog
import kotlinx.coroutines.Job
import java.util.concurrent.atomic.AtomicBoolean

class V5LoginActivity : BaseLoginActivity() {
    private var chooseFragment: V5ChooseFragment? = null
    private var accountFragment: V5AccountFragment? = null
    private var mobileFragment: V5MobileFragment? = null
    private var registerFragment: V5RegisterFragment? = null
    private var recordFragment: V5RecordFragment? = null
    private var autoLoginDialog: AutoLoginDialog? = null
    /**
     * Only ever flipped from false to true, by the switch button or onDestroy, and never reset, so
     * one cancel holds for the rest of this activity's life.
     */
    private val autoLoginCancelled: AtomicBoolean = AtomicBoolean(false)
    private var autoLoginJob: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initAutoLogin()
    }

    override fun onDestroy() {
        super.onDestroy()
        autoLoginJob?.let {
            // The flag is set before cancelling, so if the finish callback still runs it takes the
            // choose-page branch rather than logging in.
            autoLoginCancelled.compareAndSet(false, true)
            it.cancel()
        }
    }

    override fun onBackPressed() {
        // Pops only with two or more pages. With a stack of ChooseFragment then AccountFragment,
        // back closes the account list, drops AccountFragment and reshows ChooseFragment. With a
        // single page, default back handling applies.
        if (pageStack.isNotEmpty() && pageStack.size > 1) {
            when (pageStack.last) {
                "AccountFragment" -> {
                    accountFragment?.dismissAccountList()
                }

                "MobileFragment" -> {
                    mobileFragment?.clearPhone()
                }
            }
            pageStack.removeLast()
            val last = pageStack.last
            switchFragmentByTag(last)
            return
        }
        super.onBackPressed()
    }

    /**
     * Each fragment is built once on first request and then reused, so its state survives
     * switching away and back. Unknown tags do nothing.
     */
    override fun switchFragmentByTag(tag: String) {
        when (tag) {
            "ChooseFragment" -> {
                if (null == chooseFragment) {
                    chooseFragment = V5ChooseFragment()
                }
                showFragment(chooseFragment!!,tag)
            }
            "AccountFragment" -> {
                if (null == accountFragment) {
                    accountFragment = V5AccountFragment()
                }
                showFragment(accountFragment!!,tag)
            }
            "MobileFragment" -> {
                if (null == mobileFragment) {
                    mobileFragment = V5MobileFragment()
                }
                showFragment(mobileFragment!!,tag)
            }
            "RegisterFragment" -> {
                if (null == registerFragment) {
                    registerFragment = V5RegisterFragment()
                }
                showFragment(registerFragment!!,tag)
            }
            "RecordFragment" -> {
                if (null == recordFragment) {
                    recordFragment = V5RecordFragment()
                }
                showFragment(recordFragment!!,tag)
            }
            else -> {
            }
        }
    }

    private fun initAutoLogin() {
        //优先取用户信息，用户信息为空取快登信息
        userInfo?.also {
            // Closes any dialog still showing before it is replaced.
            autoLoginDialog?.dismiss()
            autoLoginDialog = AutoLoginDialog(this)
            autoLoginDialog?.show()
            autoLoginDialog?.apply {
                // The switch button cancels auto-login and is then ignored for 1000 ms, so
                // repeated taps cannot repeat the cancel.
                switchButton.setOnClickListener(ClickDebounceListener(switchButton, 1000, this@V5LoginActivity,this@apply))
                //倒计时
                autoLoginJob = countDown(2, onTick = { seconds -> numView.text = "(${seconds}s)" }, onFinish = {
                    //自动登录已取消时切换到登录页面，否则执行自动登录
                    if (autoLoginCancelled.get()) {
                        // Reached only when the user pressed switch or the activity was destroyed
                        // during the countdown.
                        switchFragmentByTag("ChooseFragment")
                    } else {
                        doAutoLogin()
                    }
                })
            }
        } ?: also{
            if (OneKeyLogin.getInitialized().get() && LoginManager.instance.config.oneKeyLogin > 0) {
                doOneKeyLogin()
            } else {
                switchFragmentByTag("ChooseFragment")
            }
        }
    }

    private fun doAutoLogin() {
        // The !! relies on this being called only from the userInfo branch of initAutoLogin.
        // Success needs code 0 and a non-empty msg; anything else shows msg and falls back to the
        // choose page.
        viewModel.loginByToken(this, userInfo!!.loginToken, userInfo!!.loginType) { code, msg ->
            autoLoginDialog?.dismiss()
            if (code == 0 && !TextUtils.isEmpty(msg)) {
                // Skips finish when the activity is already finishing.
                if (!isFinishing) {
                    finish()
                }
            } else {
                showWarning(msg)
                switchFragmentByTag("ChooseFragment")
            }
        }
    }

    private fun doOneKeyLogin() {
        // Negative codes are ignored. For a non-negative code the one-key UI is closed first; code
        // 1 opens the choose page, and any other, such as 0, ends this activity.
        OneKeyLogin.login(this,viewModel) { code, msg ->
            if(code >= 0) {
                OneKeyLogin.closeLogin()
                if(code == 1) {
                    switchFragmentByTag("ChooseFragment")
                }else{
                    finish()
                }
            }
        }
    }

    /**
     * The click disables the button, marks auto-login cancelled, stops the countdown, closes the
     * dialog and re-enables the button after delayMillis.
     */
    class ClickDebounceListener(
        private val view: View,
        private val delayMillis: Long,
        private val activity: V5LoginActivity,
        private val dialog : AutoLoginDialog
    ) : View.OnClickListener {

        override fun onClick(v: View?) {
            view.isClickable = false
            activity.autoLoginCancelled.compareAndSet(false,true)
            activity.autoLoginJob?.cancel()
            dialog.dismiss()
            // Clearing the field keeps later dismiss calls off a dialog that is already closed.
            activity.autoLoginDialog = null
            view.postDelayed(EnableClickRunnable(view), delayMillis)
        }

        private class EnableClickRunnable(private val view: View) : Runnable {
            override fun run() {
                view.isClickable = true
            }
        }
    }

    companion object {
        fun start(activity: Activity) {
            // The new-task flag is added to the intent that starts this activity.
            activity.startActivity(
                Intent(activity, V5LoginActivity::class.java)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        }
    }
}
