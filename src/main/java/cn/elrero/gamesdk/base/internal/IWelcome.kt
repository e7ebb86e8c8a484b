package cn.elrero.gamesdk.base.internal

import android.app.Activity

/**
 * Sets up the welcome activity; the outcome arrives through the callback.
 */
interface IWelcome {

    /**
     * init
     *
     * @param activity 上下文
     * @param callback 回调
     */
    fun initWelcomeActivity(activity: Activity, callback: IImplCallback)

}
