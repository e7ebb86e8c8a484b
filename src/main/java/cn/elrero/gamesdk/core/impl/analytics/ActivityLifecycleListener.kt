/*
 * Hooks an analytics channel gets from activities: initSdk reports whether setup ran; pause,
 * resume, destroy.
 */
package cn.elrero.gamesdk.core.impl.analytics

import android.app.Activity

interface ActivityLifecycleListener {
    fun onActivityPause(activity: Activity)

    fun initSdk(activity: Activity): Boolean

    fun onActivityDestroy(activity: Activity)

    fun onActivityResume(activity: Activity)
}
