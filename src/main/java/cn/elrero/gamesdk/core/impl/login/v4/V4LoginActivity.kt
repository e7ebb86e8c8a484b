/*
 * Picks the first step of the login screen. If a stored user exists, it shows a two-second
 * auto-login dialog that ends in token login, or in the choose page if the user tapped the switch
 * button. With no stored user it tries one-key login when that is initialized and enabled, and
 * otherwise shows the choose page. Fragments are created lazily per tag, cached in fields and
 * shown through showFragment, while back presses pop the page stack. The cancel flag and countdown
 * job are shared by the dialog's click listener, the countdown's finish callback and onDestroy.
 */
package cn.elrero.gamesdk.core.impl.login.v4

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import cn.elrero.gamesdk.core.ext.countDown
import cn.elrero.gamesdk.core.ext.showSuccess
import cn.elrero.gamesdk.core.impl.login.BaseLoginActivity
import cn.elrero.gamesdk.core.impl.login.LoginManager
import cn.elrero.gamesdk.core.impl.login.OneKeyLogin
import cn.elrero.gamesdk.core.impl.login.v4.fragment.V4AccountFragment
import cn.elrero.gamesdk.core.impl.login.v4.fragment.V4ChooseFragment
import cn.elrero.gamesdk.core.impl.login.v4.fragment.V4MobileFragment
import cn.elrero.gamesdk.core.impl.login.v4.fragment.V4RecordFragment
import cn.elrero.gamesdk.core.impl.login.v4.fragment.V4RegisterFragment
import cn.elrero.gamesdk.core.impl.login.v4.widget.AutoLoginDialog
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Job

/**
 * @Desc：登录页面
 */
class V4LoginActivity : BaseLoginActivity() {
    private var chooseFragment: V4ChooseFragment? = null
    private var accountFragment: V4AccountFragment? = null
    private var mobileFragment: V4MobileFragment? = null
    private var registerFragment: V4RegisterFragment? = null
    private var recordFragment: V4RecordFragment? = null
    internal var autoLoginDialog: AutoLoginDialog? = null
    internal var autoLoginJob: Job? = null
    /**
     * Set by the switch button or by onDestroy and never reset here, so once true it stays true
     * for this activity instance.
     */
    internal val autoLoginCancel = AtomicBoolean(false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initAutoLogin()
    }

    /**
     * 初始化自动登录
     */
    private fun initAutoLogin() {
        val info = userInfo
        if (info != null) {
            // Any dialog already held is dismissed before the reference is replaced, so a repeated
            // call leaves no second dialog on screen.
            autoLoginDialog?.dismiss()
            autoLoginDialog = AutoLoginDialog(this).apply {
                show()
                // The listener blocks further clicks for 1000 ms after a tap, so a double tap
                // cannot run the cancel sequence twice.
                switchButton.setOnClickListener(DismissClickListener(switchButton, 1000, this@V4LoginActivity, this))
                // The job is kept so the switch button and onDestroy can cancel it; the tick
                // lambda writes the remaining seconds, such as (1s).
                autoLoginJob = countDown(2, { s ->
                    numText.text = "($s" + "s)"
                }, {
                    // A set flag means the user chose to switch accounts, so the countdown's end
                    // falls back to the choose page instead of logging in.
                    if (autoLoginCancel.get()) {
                        switchFragmentByTag("ChooseFragment")
                    } else {
                        doAutoLogin()
                    }
                })
            }
        } else {
            // A config value of zero or less skips one-key login even when it is initialized.
            if (OneKeyLogin.getInitialized().get() && LoginManager.instance.config.oneKeyLogin > 0) {
                doOneKeyLogin()
            } else {
                switchFragmentByTag("ChooseFragment")
            }
        }
    }

    private fun doAutoLogin() {
        // The !! relies on userInfo still being non-null, as it was when the dialog was opened.
        val info = userInfo!!
        viewModel.loginByToken(this@V4LoginActivity, info.loginToken, info.loginType) { code, msg ->
            autoLoginDialog?.dismiss()
            // Success needs both code 0 and a non-empty msg; any other result shows msg and
            // returns to the choose page.
            if (code == 0 && !TextUtils.isEmpty(msg)) {
                if (!isFinishing) {
                    finish()
                }
            } else {
                this@V4LoginActivity.showSuccess(msg)
                switchFragmentByTag("ChooseFragment")
            }
        }
    }

    private fun doOneKeyLogin() {
        OneKeyLogin.login(this@V4LoginActivity, viewModel) { type, msg ->
            if (type < 0) {
                return@login
            }
            OneKeyLogin.closeLogin()
            if (type == 1) {
                switchFragmentByTag("ChooseFragment")
            } else {
                finish()
            }
        }
    }

    class DismissClickListener(private val button: View, val delay: Long, private val activity: V4LoginActivity, private val dialog: AutoLoginDialog) : View.OnClickListener {
        override fun onClick(v: View) {
            button.isClickable = false
            // Because compareAndSet only moves false to true, the flag ends up true whether this
            // click or onDestroy sets it first.
            activity.autoLoginCancel.compareAndSet(false, true)
            activity.autoLoginJob?.cancel()
            dialog.dismiss()
            // Clearing the field keeps a later initAutoLogin from dismissing this dialog again.
            activity.autoLoginDialog = null
            button.postDelayed(ReenableClickRunnable(button), delay)
        }

        class ReenableClickRunnable(private val view: View) : Runnable {
            override fun run() {
                view.isClickable = true
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The flag is set and the job cancelled only when a countdown job was started.
        autoLoginJob?.let {
            autoLoginCancel.compareAndSet(false, true)
            it.cancel()
        }
    }

    override fun switchFragmentByTag(tag: String) {
        // Unknown tags map to null and are ignored.
        val fragment = when (tag) {
            "ChooseFragment" -> chooseFragment ?: V4ChooseFragment().also {
                chooseFragment = it
            }
            "AccountFragment" -> accountFragment ?: V4AccountFragment().also {
                accountFragment = it
            }
            "MobileFragment" -> mobileFragment ?: V4MobileFragment().also {
                mobileFragment = it
            }
            "RegisterFragment" -> registerFragment ?: V4RegisterFragment().also {
                registerFragment = it
            }
            "RecordFragment" -> recordFragment ?: V4RecordFragment().also {
                recordFragment = it
            }
            else -> null
        }
        if (fragment != null) {
            showFragment(fragment, tag)
        }
    }

    override fun onBackPressed() {
        // With one page or none left, back falls through to the default handling.
        if (pageStack.isNotEmpty() && pageStack.size > 1) {
            when (pageStack.last) {
                "AccountFragment" -> accountFragment?.collapseAccountList()
                "MobileFragment" -> mobileFragment?.clearPhone()
            }
            // Example: a stack of Choose and Account becomes just Choose, the account list is
            // collapsed first, and the choose page is shown again.
            pageStack.removeLast()
            switchFragmentByTag(pageStack.last)
            return
        }
        super.onBackPressed()
    }

    companion object {
        fun launch(activity: Activity) {
            activity.startActivity(Intent(activity, V4LoginActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }
}
