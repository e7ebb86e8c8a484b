/*
 * Runs the login screen: when created it either shows a countdown dialog that logs a stored user
 * in automatically, or picks a first page. Pages are fragments that are created lazily, cached one
 * per tag, and shown through showFragment. Back presses pop pageStack and show the page beneath.
 * The auto-login path is driven by autoLoginDialog, autoLoginJob and two atomic flags, which the
 * dialog's close callback and the switch button's DebouncedClickListener write and the countdown's
 * finish callback reads.
 */
package cn.elrero.gamesdk.core.impl.login.v6

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import cn.elrero.gamesdk.core.entity.SdkLoginInfo
import cn.elrero.gamesdk.core.ext.countDown
import cn.elrero.gamesdk.core.impl.login.BaseLoginActivity
import cn.elrero.gamesdk.core.impl.login.LoginManager
import cn.elrero.gamesdk.core.impl.login.OneKeyLogin
import cn.elrero.gamesdk.core.impl.login.v6.fragment.V6AccountFragment
import cn.elrero.gamesdk.core.impl.login.v6.fragment.V6ChooseFragment
import cn.elrero.gamesdk.core.impl.login.v6.fragment.V6MobileFragment
import cn.elrero.gamesdk.core.impl.login.v6.fragment.V6QuickFragment
import cn.elrero.gamesdk.core.impl.login.v6.fragment.V6RecordFragment
import cn.elrero.gamesdk.core.impl.login.v6.fragment.V6RegisterFragment
import cn.elrero.gamesdk.core.impl.login.v6.widget.AutoLoginDialog
import cn.evmevex.support.ResUtils
import kotlinx.coroutines.Job
import java.util.concurrent.atomic.AtomicBoolean

class V6LoginActivity : BaseLoginActivity() {

    private var quickFragment: V6QuickFragment? = null
    private var chooseFragment: V6ChooseFragment? = null
    private var accountFragment: V6AccountFragment? = null
    private var registerFragment: V6RegisterFragment? = null
    private var mobileFragment: V6MobileFragment? = null
    private var recordFragment: V6RecordFragment? = null

    internal var captchaValidTime: Int = 0
    internal var needRefreshCaptchaTime: Boolean = false
    internal var phoneNum: String = ""

    private var autoLoginDialog: AutoLoginDialog? = null
    private var autoLoginJob: Job? = null

    /**
     * buttonClicked is set by the switch button and dismissed by the dialog's close callback; the
     * countdown's finish callback reads both to pick between token login and the choose page.
     */
    private val buttonClicked = AtomicBoolean(false)
    private val dismissed = AtomicBoolean(false)

    companion object {
        fun start(activity: Activity) {
            val starter = Intent(activity, V6LoginActivity::class.java)
            activity.startActivity(starter.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }

    /**
     * Each tag reuses its cached fragment or creates and stores one on first use; an unknown tag
     * returns without showing anything.
     */
    override fun switchFragmentByTag(tag: String) {
        val fragment: Fragment = when (tag) {
            "AccountFragment" -> accountFragment ?: V6AccountFragment().apply { accountFragment = this }
            "ChooseFragment" -> chooseFragment ?: V6ChooseFragment().apply { chooseFragment = this }
            "QuickFragment" -> quickFragment ?: V6QuickFragment().apply { quickFragment = this }
            "RegisterFragment" -> registerFragment ?: V6RegisterFragment().apply { registerFragment = this }
            "MobileFragment" -> mobileFragment ?: V6MobileFragment().apply { mobileFragment = this }
            "RecordFragment" -> recordFragment ?: V6RecordFragment().apply { recordFragment = this }
            else -> return
        }
        showFragment(fragment, tag)
    }

    override fun onBackPressed() {
        // With one page or none left, the default back handling applies.
        if (pageStack.isEmpty() || pageStack.size <= 1) {
            super.onBackPressed()
            return
        }

        // The page being left is reset (inputs cleared or list collapsed), so it starts clean when
        // shown again.
        when (pageStack.last()) {
            "AccountFragment" -> accountFragment?.clearInputs()
            "RegisterFragment" -> registerFragment?.clearInputs()
            "MobileFragment" -> mobileFragment?.clearCaptchaInput()
            "QuickFragment" -> quickFragment?.collapseAccountList()
        }

        pageStack.removeLast()
        switchFragmentByTag(pageStack.last())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initAutoLogin()
        // initAutoLogin has already read pendingFlag, so the reset must stay after it.
        SdkLoginInfo.instance.pendingFlag = false
    }

    private fun initAutoLogin() {
        // Auto-login runs only for a stored user while pendingFlag is false; otherwise the first
        // page is chosen directly.
        if (userInfo != null && !SdkLoginInfo.instance.pendingFlag) {
            // Any earlier dialog is closed before a new one replaces the reference.
            autoLoginDialog?.dismiss()

            // The close callback marks dismissed, cancels the countdown job and drops the dialog
            // reference.
            autoLoginDialog = AutoLoginDialog(this, ResUtils.getResId(this, "AutoLoginDialogStyle", "style")) { dialog ->
                dismissed.compareAndSet(false, true)
                autoLoginJob?.cancel()
                dialog.dismiss()
                autoLoginDialog = null
            }.apply { show() }

            autoLoginDialog?.let { dialog ->
                val switchButton = dialog.switchButton
                // The switch button ignores repeat taps for 1000 ms.
                switchButton.setOnClickListener(DebouncedClickListener(switchButton, 1000, this, dialog))

                // The tick callback writes the remaining count into the dialog, for example
                // "(2s)".
                autoLoginJob = countDown(2, {
                    dialog.accountView.text = "(${it}s)"
                }, {
                    // If the switch button was tapped and the dialog was not closed by its
                    // callback, the choose page opens; in every other case the stored token is
                    // used to log in.
                    if (buttonClicked.get() && !dismissed.get()) {
                        switchFragmentByTag("ChooseFragment")
                    } else {
                        doAutoLogin()
                    }
                })

                // Returning here skips chooseInitialFragment, since the countdown decides the
                // page.
                return
            }
        } else {
            chooseInitialFragment()
        }
    }

    private fun chooseInitialFragment() {
        // A stored user goes to the quick page unless its loginType is 4, which falls through to
        // one-key or choose.
        if (userInfo != null && userInfo!!.loginType != 4) {
            switchFragmentByTag("QuickFragment")
            return
        }

        // One-key login is tried only when it is initialized and oneKeyLogin is positive.
        if (OneKeyLogin.getInitialized().get()
            && LoginManager.instance.config.oneKeyLogin > 0
        ) {
            doOneKeyLogin()
        } else {
            switchFragmentByTag("ChooseFragment")
        }
    }

    private fun doAutoLogin() {
        // The result callback closes the dialog; a non-zero code or empty result opens the choose
        // page, while success finishes the activity unless it is already finishing.
        viewModel.loginByToken(
            this,
            userInfo!!.loginToken,
            userInfo!!.loginType
        ) { code, result ->
            autoLoginDialog?.dismiss()
            if (code != 0 || TextUtils.isEmpty(result)) {
                switchFragmentByTag("ChooseFragment")
            } else {
                if (!isFinishing) {
                    finish()
                }
            }
        }
    }

    private fun doOneKeyLogin() {
        // Negative codes are ignored; code 1 opens the choose page and other non-negative codes
        // finish the activity, both after closing the one-key screen.
        OneKeyLogin.login(this, viewModel) { code, _ ->
            if (code >= 0) {
                OneKeyLogin.closeLogin()
                if (code == 1) {
                    switchFragmentByTag("ChooseFragment")
                } else {
                    finish()
                }
            }
        }
    }


    /**
     * Unlike the dialog's close callback, this listener sets buttonClicked but not dismissed, so a
     * countdown that still finishes would open the choose page.
     */
    class DebouncedClickListener(
        private val view: View,
        private val delay: Long,
        private val activity: V6LoginActivity,
        private val dialog: AutoLoginDialog
    ) : View.OnClickListener {

        class ClickEnabler(private val view: View) : Runnable {
            override fun run() {
                view.isClickable = true
            }
        }

        override fun onClick(v: View) {
            // The view stays unclickable until ClickEnabler runs after delay milliseconds.
            view.isClickable = false
            activity.buttonClicked.compareAndSet(false, true)
            activity.autoLoginJob?.cancel()
            dialog.dismiss()
            activity.autoLoginDialog = null
            view.postDelayed(ClickEnabler(view), delay)
        }
    }

    fun showLoginSuccessTips(msg: String, type: Int) {
        // Strings longer than 8 characters have indices 3 to 6 masked: "13812345678" becomes
        // "138****5678"; strings of 8 or fewer characters are shown unchanged.
        val account = msg.let {
            if (it.length > 8) {
                it.replaceRange(3, 7, "****")
            } else {
                it
            }
        }

        val toast = Toast.makeText(this, account, Toast.LENGTH_SHORT)
        val layout = View.inflate(this, ResUtils.getResId(this, "qs_v6_login_tips_dialog", "layout"), null)

        // set type picture
        val typeView: ImageView = layout.findViewById(ResUtils.getResId(this, "qs_v6_iv_type", "id"))
        // Type 2 shows the guest icon, 3 and 4 the mobile icon, and any other value the account
        // icon.
        val resId = when (type) {
            2 -> "qs_v6_guest_img"
            3, 4 -> "qs_v6_mobile_img"
            else -> "qs_v6_account_img"
        }
        typeView.setBackgroundResource(ResUtils.getResId(this, resId, "drawable"))

        // set account
        val accTextView: TextView = layout.findViewById(ResUtils.getResId(this, "qs_v6_tv_account", "id"))
        accTextView.text = account
        // The toast uses the inflated layout in place of its default view and appears at the top
        // of the screen.
        toast.setView(layout)
        toast.setGravity(Gravity.TOP, 0, 0)
        toast.show()
    }
}
