/*
 * Hosts the login flow in one activity whose layout supplies a single container, and swaps
 * fragments identified by string tags through showFragment, which keeps a tag stack and the
 * current tag in step with the fragment manager. onCreate needs LoginManager's config and callback
 * already set, because it builds the shared LoginViewModel from them and loads the last stored
 * session. Touch dispatch hides the soft keyboard when a press lands outside a focused EditText.
 * Each resume reapplies sticky immersive mode.
 */
package cn.elrero.gamesdk.core.impl.login

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import cn.elrero.gamesdk.core.entity.Session
import cn.elrero.gamesdk.core.utils.LoginSessionStore
import cn.evmevex.support.ResUtils
import java.util.LinkedList

/**
 * 登录管理框架
 */
abstract class BaseLoginActivity : FragmentActivity() {

    //界面的容器
    private lateinit var container: FrameLayout

    /** 容器ID **/
    private var containerId = 0
    /** 当前登录用户信息 **/
    protected var userInfo: Session? = null
        private set

    /** 登录框架公共ViewModel **/
    lateinit var viewModel: LoginViewModel

    /** 页面栈对象 **/
    protected val pageStack = LinkedList<String>()

    /** 当前界面Tag **/
    private var currentTag: String = ""

    /**
     * 判断焦点是否在EditText外
     * 如果焦点在edittext之外则需要隐藏键盘
     *
     * @return true - 焦点在edittext之外
     */
    private fun isOutsideEditText(v: View, event: MotionEvent) = if (v is EditText) {
        // The EditText's location in the window is compared with the event's x and y as the
        // activity receives them, and a press exactly on an edge counts as outside.
        val l = intArrayOf(0, 0)
        v.getLocationInWindow(l)
        val left = l[0]
        val top = l[1]
        val bottom = top + v.height
        val right = left + v.width
        event.x <= left || event.x >= right
                || event.y <= top || event.y >= bottom
    } else {
        // Focus on anything other than an EditText reports false, so the keyboard is left alone.
        false
    }

    /**
     * A new tag is pushed. If the tag is already on the stack but not on top, only the top entry
     * is dropped: [A, B] showing A gives [A], while [A, B, C] showing A gives [A, B]. The previous
     * fragment is hidden rather than removed, so its state survives. A fragment already added
     * under the tag is shown again instead of adding the passed instance.
     */
    protected fun showFragment(fragment: Fragment, tag: String) {
        if (pageStack.contains(tag)) {
            if (pageStack.size > 1 && pageStack.last != tag) {
                pageStack.removeLast()
            }
        } else {
            pageStack.add(tag)
        }

        val trans = supportFragmentManager.beginTransaction()

        trans.setCustomAnimations(
            ResUtils.getResId(this, "qs_core_fragment_push_anim", "anim"),
            ResUtils.getResId(this, "qs_core_fragment_popup_anim", "anim")
        )

        //隐藏当前Fragment
        supportFragmentManager.findFragmentByTag(currentTag)?.let {
            if (tag != currentTag) {
                // These lifecycle callbacks are called by hand because hide and show do not run
                // them; when the same tag is shown again, the fragment is not hidden.
                it.onPause()
                trans.hide(it)
            }
        }

        //获取需要显示的Fragment
        supportFragmentManager.findFragmentByTag(tag)?.let {
            it.onResume()
            trans.show(it)
        } ?: trans.add(containerId, fragment, tag)

        currentTag = tag
        // This allows a commit after the state has been saved, at the cost that the change can be
        // lost if the activity is restored.
        trans.commitAllowingStateLoss()
    }

    /**
     * 隐藏导航栏和状态栏，开启粘性沉浸模式
     */
    protected open fun setImmersiveMode() {
        var option = window.decorView.systemUiVisibility
        // 已处于粘性沉浸模式时不重复设置
        if (option or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY != option) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                option = option or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION //隐藏导航栏
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                option = option or View.SYSTEM_UI_FLAG_FULLSCREEN //全屏
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                option = option or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY //粘性模式
            }
            window.decorView.systemUiVisibility = option
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_DOWN) {   //把操作放在用户点击的时候
            val view = currentFocus
            if (view != null && isOutsideEditText(view, ev)) {
                (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                    .hideSoftInputFromWindow(view.windowToken, 0) //强制隐藏键盘
            }
            return super.dispatchTouchEvent(ev) //必不可少，否则所有的组件都不会有TouchEvent了
        }

        // Other actions follow the default activity path: the window hierarchy gets the event
        // first, and the activity's own onTouchEvent runs only if nothing consumed it.
        return if (window.superDispatchTouchEvent(ev)) {
            true
        } else {
            onTouchEvent(ev)
            //必不可少，否则所有的组件都不会有TouchEvent了
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (LoginManager.instance.config.isLandscape) {
            window.setSoftInputMode(38)
        }

        setContentView(ResUtils.getResId(this, "qs_core_login", "layout"))

        container = findViewById(ResUtils.getResId(this, "qs_core_login_container", "id"))
        // The same resource id is kept as containerId, which the fragment transactions in
        // showFragment use.
        containerId = ResUtils.getResId(this, "qs_core_login_container", "id")

        // Both values are lateinit in LoginManager, so opening this activity before
        // LoginManager.login has run throws here.
        viewModel = LoginViewModel(LoginManager.instance.config, LoginManager.instance.callback)
        // userInfo is nullable and has a private setter, so this load is the only place it is
        // assigned.
        userInfo = LoginSessionStore.getLastSession()
    }

    override fun onResume() {
        super.onResume()
        // Immersive mode is reapplied on every resume, not just once in onCreate.
        setImmersiveMode()//自定义全屏界面
    }

    /**
     * 需要子类实现的方法
     * 根据标签切换到对应的Fragment上
     */
    abstract fun switchFragmentByTag(tag: String)

    companion object {
        // These page names serve as both pageStack entries and fragment manager tags in
        // showFragment.
        const val PAGE_MOBILE = "MobileFragment"//手机登录界面
        const val PAGE_ACCOUNT = "AccountFragment"//账号登录框架
        const val PAGE_CHOOSE = "ChooseFragment"//游戏选择页面
        const val PAGE_QUICK = "QuickFragment"//一键式登录框架
        const val PAGE_REGISTER = "RegisterFragment"//注册框架
        const val PAGE_RECORD = "RecordFragment"//记录窗口
    }
}
