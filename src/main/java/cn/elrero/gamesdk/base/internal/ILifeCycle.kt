/*
 * Hooks that a channel implements so the host can forward each Activity event to it;
 * onActivityResult takes nullable codes, so implementations must handle null.
 */
package cn.elrero.gamesdk.base.internal

import android.app.Activity
import android.content.Intent

/**
 * Activity lifecycle forwards for the channels that need them; onDestroy is in IChannel.
 */
interface ILifeCycle {

    fun onStart(activity: Activity)

    fun onRestart(activity: Activity)

    fun onResume(activity: Activity)

    fun onPause(activity: Activity)

    fun onStop(activity: Activity)

    fun onNewIntent(activity: Activity, intent: Intent?)

    fun onActivityResult(activity: Activity, requestCode: Int?, resultCode: Int?, data: Intent?)
}
