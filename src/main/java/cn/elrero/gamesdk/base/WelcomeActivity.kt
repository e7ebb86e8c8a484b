/*
 * Runs the launch screen. It shows the agreement dialog, then steps through SDK initialization, an
 * optional permission request and a fading splash image, and finally starts the game's own
 * activity. Each step is posted as a message to a WelcomeHandler on the main looper, which calls
 * back into this activity's internal methods. The order is: agreement result, then MSG_INIT_ID,
 * then animation start, then animation finish, then launch. The agreed flag set by the dialog
 * callback is read later in initWelcome, and exitOnDestroy, set for dialog code 4, makes onDestroy
 * end the process.
 */
package cn.elrero.gamesdk.base

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.os.Looper
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.LinearLayout
import cn.elrero.gamesdk.base.utils.Logger
import cn.evmevex.support.AppUtils
import cn.evmevex.support.ResUtils
import cn.evmevex.support.permission.PermissionKit
import kotlin.system.exitProcess

/**
 * 启动Activity, 展示闪屏，执行初始化
 */
class WelcomeActivity : Activity() {
    private var exitOnDestroy = false
    private var agreed = false
    /**
     * Created on first use and bound to the main looper, so every step it dispatches runs on the
     * UI thread, whatever thread posted the message.
     */
    private val handler by lazy {
        WelcomeHandler(this@WelcomeActivity, Looper.getMainLooper())
    }

    private val skipPermission: Boolean
        get() = true

    /**
     * 动态权限授权
     */
    private fun requestPermissions() {
        if (!skipPermission) {
            PermissionKit.enablePermissionDialog = false
            QSGameSdk.instance.requestSdkPermission(this) { state, _ ->
                if (state == 1) {
                    handler.sendEmptyMessageDelayed(WelcomeHandler.MSG_START_WELCOME_ANIM_ID, 400)
                }
            }
        } else {
            // The 400 ms delay before the animation starts is the same delay that initWelcome uses
            // on its other branch.
            handler.sendEmptyMessageDelayed(WelcomeHandler.MSG_START_WELCOME_ANIM_ID, 400)
        }
    }

    private fun showWelcomeView(animation: Animation) {
        // Picks the landscape or portrait splash drawable by the current orientation; a result of
        // 0 is treated as no splash image.
        val welcomeRes = ResUtils.getResId(this, if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) "qsgame_welcome_land" else "qsgame_welcome", "drawable")
        // Without an image the animation is skipped, and the game is launched at once through the
        // finish message.
        if (welcomeRes == 0) {
            handler.sendEmptyMessage(WelcomeHandler.MSG_ANIM_FINISH_ID)
            return
        }

        val rootContainer = LinearLayout(this)
        rootContainer.setBackgroundResource(welcomeRes)
        // The animation is attached, not started explicitly, so it plays once the view is drawn;
        // its end listener is what triggers the game launch.
        rootContainer.animation = animation
        setContentView(rootContainer)
    }

    /**
     * 启动游戏
     * 拉起action为包名的Activity，请在游戏AndroidManifest.xml中注册该Activity，并添加action的intent-filter标签属性
     */
    internal fun launchGame() {
        val action = packageName
        Logger.i("goGameActivity -> action = $action")
        // The intent is implicit; if no activity declares this action, startActivity throws
        // ActivityNotFoundException and finish is not reached.
        startActivity(Intent(action))
        finish()
    }

    /**
     * 启动测试游戏
     * 拉起action为：包名+"-labs-game"的Activity，请在游戏AndroidManifest.xml中注册该Activity，并添加Action的intent-filter标签属性
     */
    internal fun launchLabsGame() {
        val action = "$packageName-labs-game"
        Logger.i("goLabsGameActivity -> action = $action")
        startActivity(Intent(action))
        finish()
    }

    /**
     *  欢迎界面动画启动
     */
    internal fun startWelcomeAnimation() {
        // Fades from 30% to full opacity over 1.5 s; the game launch waits for onAnimationEnd
        // below.
        val animation = AlphaAnimation(0.3f, 1.0f)
        // 持续时长
        animation.duration = 1500
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {}
            override fun onAnimationEnd(animation: Animation?) {
                this@WelcomeActivity.handler.sendEmptyMessage(WelcomeHandler.MSG_ANIM_FINISH_ID)
            }

            override fun onAnimationRepeat(animation: Animation?) {}
        })
        showWelcomeView(animation)
    }

    /**
     * 执行SDK初始化
     */
    internal fun initWelcome() {
        QSGameSdk.instance.initWelcomeActivity(this) { state, _ ->
            if (state == 0 && agreed) {
                requestPermissions()
            } else {
                handler.sendEmptyMessageDelayed(WelcomeHandler.MSG_START_WELCOME_ANIM_ID, 400)
            }
        }
    }

    /**
     * 调用协议对话框
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        QSGameSdk.instance.callAgreementDialog(this, object : ICallback {
            override fun onResult(code: Int, result: String) {
                Logger.d("callAgreementDialog onResult, code: $code, result:$result")
                // Codes 0 and 2 set agreed and code 1 clears it. Codes 0 to 3 (3 only when not
                // redirected) fall through to MSG_INIT_ID below. Code 4 finishes the activity, and
                // any other code stops the flow here with nothing posted.
                when (code) {
                    0, 2 -> {
                        agreed = true
                    }

                    1 -> {
                        agreed = false
                    }

                    3 -> {
                        agreed = false
                        // 已安装相关包时启动测试游戏，否则继续初始化
                        if (AppUtils.isPackageInstalled(this@WelcomeActivity, "com.ss.android.lark")) {
                            handler.sendEmptyMessage(WelcomeHandler.MSG_LAUNCH_LABS_GAME)
                            return
                        }
                    }

                    4 -> { // 结束当前Activity，并在onDestroy中退出进程
                        // onDestroy reads this flag after finish(), so the process exits only once
                        // the activity is torn down.
                        exitOnDestroy = true
                        finish()
                        return
                    }

                    else -> return
                }
                handler.sendEmptyMessage(WelcomeHandler.MSG_INIT_ID)
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        if (exitOnDestroy) {
            exitProcess(0)
        }
    }

    companion object
}
