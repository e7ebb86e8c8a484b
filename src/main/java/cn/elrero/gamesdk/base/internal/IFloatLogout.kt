package cn.elrero.gamesdk.base.internal

import android.app.Activity

/**
 * Registers a callback for logouts started from the in-game floating icon.
 */
interface IFloatLogout {

    /**
     * 游戏内浮标注销
     * @param activity  上下文
     * @param callback  回调
     */
    fun registerFloatLogoutCallback(activity: Activity, callback: IImplCallback)

}
