package cn.elrero.gamesdk.base.internal

import android.app.Activity

/**
 * Registers a callback for the online exit check result.
 */
interface IAuthExit {

    /**
     * 联网退出认证
     * @param activity  上下文
     * @param callback  回调
     */
    fun registerAuthExitCallback(activity: Activity, callback: IImplCallback)

}
