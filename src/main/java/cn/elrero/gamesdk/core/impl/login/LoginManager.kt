/*
 * A process-wide singleton that opens the login screen chosen by the config's skin. It keeps that
 * config and the result callback for the login activity to read. It also sends a logout request
 * and maps the server's result to a code and message.
 */
package cn.elrero.gamesdk.core.impl.login

import android.app.Activity
import cn.elrero.gamesdk.base.entity.ResultInfo
import cn.elrero.gamesdk.base.internal.IRequestCallback
import cn.elrero.gamesdk.core.impl.login.v3.V3LoginActivity
import cn.elrero.gamesdk.core.impl.login.v4.V4LoginActivity
import cn.elrero.gamesdk.core.impl.login.v5.V5LoginActivity
import cn.elrero.gamesdk.core.impl.login.v6.V6LoginActivity
import cn.elrero.gamesdk.core.network.SdkRequest

/**
 * 登录逻辑管理器
 */
class LoginManager private constructor() {

    lateinit var config: LoginConfig

    lateinit var callback: ((Int, String) -> Unit)

    /**
     * 打开登录窗口
     *
     * @param activity 启动的宿主
     */
    fun login(activity: Activity, config: LoginConfig, callback: ((Int, String) -> Unit)) {

        // Both are stored before launch because BaseLoginActivity.onCreate reads them.
        this.config = config
        this.callback = callback

        // Skin 9 opens V4, 10 opens V5 and 11 opens V6; any other value, including the default 0,
        // opens V3.
        when (config.skin) {
            9 -> {
                V4LoginActivity.launch(activity)
            }
            10 -> {
                V5LoginActivity.start(activity)
            }
            11 -> {
                V6LoginActivity.start(activity)
            }
            else -> {
                V3LoginActivity.start(activity) //默认风格登录界面
            }
        }

    }

    /**
     * 通知服务端用户退出登录
     *
     * @param activity 回调所在的宿主
     * @param callback 登出的结果回调
     */
    fun logout(activity: Activity, callback: ((Int, String) -> Unit)) {

        // Logout leaves the stored config and callback untouched; its callback goes only to the
        // request.
        SdkRequest.instance.logout(activity, LogoutCallback(callback))
    }

    class LogoutCallback internal constructor(private val callback: ((Int, String) -> Unit)) : IRequestCallback {

        override fun onResponse(resultInfo: ResultInfo) {

            // Only code 0 counts as success and is passed on as 0; every other server code becomes
            // -1.
            if (resultInfo.code == 0) {
                callback.invoke(0, "账号登出成功")
            } else {
                callback.invoke(-1, "账号登出失败")
            }
        }

    }

    companion object {

        /**
         * The instance is created on first access under a lock, so every caller shares it and its
         * stored config.
         */
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { LoginManager() }
    }

}
