// Stand-in for the Jodo (superera) SDK core (SupereraSDKCore, SupereraSDKCallback): init succeeds
// with an app version and fails without one; the lifecycle events it is told are kept.
package com.superera.core

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.superera.authcore.info.SupereraSDKInitResult
import com.superera.core.info.SupereraSDKConfiguration
import com.superera.core.info.SupereraSDKError

interface SupereraSDKCallback<T> {
    fun success(result: T)
    fun failure(error: SupereraSDKError?)
}

class SupereraSDKCore private constructor() {
    var initialized = false

    /** Lifecycle events received, oldest first ("create", "start", "result 1 2", …). */
    val events = mutableListOf<String>()

    fun SDKInit(activity: Activity, config: SupereraSDKConfiguration, callback: SupereraSDKCallback<SupereraSDKInitResult?>) {
        if (config.appVersion.isEmpty()) {
            callback.failure(SupereraSDKError(-1, "no app version"))
            return
        }
        initialized = true
        callback.success(SupereraSDKInitResult(config.appVersion))
    }

    fun onActivityCreate(activity: Activity, savedInstanceState: Bundle?) { events.add("create") }
    fun onActivityStart(activity: Activity) { events.add("start") }
    fun onActivityResume(activity: Activity) { events.add("resume") }
    fun onActivityRestart(activity: Activity) { events.add("restart") }
    fun onActivityPause(activity: Activity) { events.add("pause") }
    fun onActivityStop(activity: Activity) { events.add("stop") }
    fun onActivityDestroy(activity: Activity) { events.add("destroy") }
    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) { events.add("result $requestCode $resultCode") }
    fun onActivityNewIntent(activity: Activity, intent: Intent?) { events.add("newIntent") }

    companion object {
        private val core = SupereraSDKCore()

        @JvmStatic
        fun getInstance() = core
    }
}
