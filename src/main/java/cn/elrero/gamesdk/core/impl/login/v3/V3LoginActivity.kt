/*
 * Runs the v3 SDK login screen, which picks how to start on creation: a two-second auto-login
 * countdown when a saved user exists, else one-key login or a fragment page. Fragments are made
 * lazily, kept in fields, and shown through the base class's showFragment, whose page stack drives
 * back navigation. The auto-login dialog's switch button sets a cancel flag and stops the
 * countdown job, and the countdown's finish handler reads that flag to choose the choose page over
 * a token login. pendingFlag must be read by initAutoLogin before onCreate clears it.
 */
package cn.elrero.gamesdk.core.impl.login.v3

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.TextView
import android.widget.Toast

import cn.elrero.gamesdk.core.entity.SdkLoginInfo
import cn.elrero.gamesdk.core.ext.countDown
import cn.elrero.gamesdk.core.impl.login.BaseLoginActivity
import cn.elrero.gamesdk.core.impl.login.LoginManager
import cn.elrero.gamesdk.core.impl.login.OneKeyLogin
import cn.elrero.gamesdk.core.impl.login.v3.fragment.V3AccountFragment
import cn.elrero.gamesdk.core.impl.login.v3.fragment.V3ChooseFragment
import cn.elrero.gamesdk.core.impl.login.v3.fragment.V3MobileFragment
import cn.elrero.gamesdk.core.impl.login.v3.fragment.V3QuickFragment
import cn.elrero.gamesdk.core.impl.login.v3.fragment.V3RecordFragment
import cn.elrero.gamesdk.core.impl.login.v3.fragment.V3RegisterFragment
import cn.elrero.gamesdk.core.impl.login.v3.widget.AutoLoginDialog
import cn.evmevex.support.ResUtils

import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.Job

class V3LoginActivity : BaseLoginActivity() {

    private var quickFragment: V3QuickFragment? = null
    private var chooseFragment: V3ChooseFragment? = null
    private var accountFragment: V3AccountFragment? = null
    private var registerFragment: V3RegisterFragment? = null
    private var mobileFragment: V3MobileFragment? = null
    private var recordFragment: V3RecordFragment? = null

    private var autoLoginDialog: AutoLoginDialog? = null
    /**
     * Set once by the dialog's switch button and read when the countdown finishes; atomic so the
     * click and the countdown callback see the same value.
     */
    private val autoLoginCancelled = AtomicBoolean(false)

    private var autoLoginJob: Job? = null

    override fun onBackPressed() {
        // Only with two or more pages is the top page popped; its inputs or account list are
        // cleared first, so they start empty if it is shown again, and the new top page is shown.
        // With one page the base class handles back.
        if (pageStack.isNotEmpty() && pageStack.size > 1) {
            when (pageStack.last()) {
                "RegisterFragment" -> registerFragment?.clearInputs()
                "QuickFragment" -> quickFragment?.hideAccountList()
                "MobileFragment" -> mobileFragment?.clearInputs()
                "AccountFragment" -> accountFragment?.clearInputs()
            }
            pageStack.removeLast()
            val lastPageName = pageStack.last()
            switchFragmentByTag(lastPageName)
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initAutoLogin()
        // Cleared after initAutoLogin has read it, so the flag affects only this launch.
        SdkLoginInfo.instance.pendingFlag = false
    }

    private fun initAutoLogin() {
        // The auto-login countdown runs only when a saved user exists and the pending flag (set
        // by a logout from the after-login notice) is not set. Otherwise the normal first page is
        // chosen.
        if (userInfo != null && !SdkLoginInfo.instance.pendingFlag) {
            autoLoginDialog?.dismiss()
            autoLoginDialog = AutoLoginDialog(this, ResUtils.getResId(this, "AutoLoginDialogStyle", "style"))
            autoLoginDialog?.show()
            autoLoginDialog?.apply {
                switchButton.apply {
                    // Cancels the pending auto login; the button is re-enabled after 1s
                    setOnClickListener {
                        isClickable = false
                        autoLoginCancelled.compareAndSet(false, true)
                        autoLoginJob?.cancel()
                        dismiss()
                        autoLoginDialog = null
                        postDelayed({ isClickable = true }, 1000)
                    }
                }
                // Counts down from 2 and shows the seconds left, e.g. "(2s)", in accountText.
                autoLoginJob = countDown(2, { accountText.text = "($it" + "s)" },
                    onFinish = {
                        if (autoLoginCancelled.get()) {
                            switchFragmentByTag("ChooseFragment")
                        } else {
                            doAutoLogin()
                        }
                    })
            }
        } else {
            showInitialFragment()
        }
    }

    private fun doAutoLogin() {
        // The !! relies on this only running from the countdown, which starts only when userInfo
        // is non-null.
        val token = userInfo!!.loginToken
        viewModel.loginByToken(this, token, userInfo!!.loginType) { code, tips ->
            autoLoginDialog?.dismiss()
            // Success needs both code 0 and non-empty tips; any other result falls back to the
            // choose page.
            if (code == 0 && !TextUtils.isEmpty(tips)) {
                if (!isFinishing) {
                    finish()
                }
            } else {
                switchFragmentByTag("ChooseFragment")
            }
        }
    }

    private fun showInitialFragment() {
        // Login type 4 is treated like having no saved user, so it never gets the quick page.
        if (userInfo == null || userInfo?.loginType == 4) {
            // One-key login needs the SDK to be initialized and a positive oneKeyLogin config
            // value.
            if (OneKeyLogin.getInitialized().get() && LoginManager.instance.config.oneKeyLogin > 0) {
                doOneKeyLogin()
            } else {
                switchFragmentByTag("ChooseFragment")
            }
        } else {
            switchFragmentByTag("QuickFragment")
        }
    }

    private fun doOneKeyLogin() {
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

    fun showLoginSuccessTips(msg: String) {
        var tips = msg
        // Only text longer than 8 characters is masked: indices 3 to 6 are replaced, so
        // "13812345678" becomes "138****5678".
        if (tips.length > 8) {
            tips = tips.replaceRange(3, 7, "****")
        }
        val toast = Toast.makeText(this, tips, Toast.LENGTH_SHORT)
        val view = View.inflate(this, ResUtils.getResId(this, "qs_v3_login_tips", "layout"), null)
        view.findViewById<TextView>(ResUtils.getResId(this, "qs_v3_tv_account", "id")).text = tips
        toast.view = view
        // Shown near the top, offset 150 pixels down.
        toast.setGravity(Gravity.TOP, 0, 150)
        toast.show()
    }

    override fun switchFragmentByTag(tag: String) {
        // Each fragment is made once and reused; an unknown tag returns without showing anything.
        val fragment: Fragment = when (tag) {
            "ChooseFragment" -> chooseFragment ?: V3ChooseFragment().also { chooseFragment = it }
            "QuickFragment" -> quickFragment ?: V3QuickFragment().also { quickFragment = it }
            "RecordFragment" -> recordFragment ?: V3RecordFragment().also { recordFragment = it }
            "MobileFragment" -> mobileFragment ?: V3MobileFragment().also { mobileFragment = it }
            "AccountFragment" -> accountFragment ?: V3AccountFragment().also { accountFragment = it }
            "RegisterFragment" -> registerFragment ?: V3RegisterFragment().also { registerFragment = it }
            else -> return
        }
        showFragment(fragment, tag)
    }

    companion object {
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, V3LoginActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }
}
