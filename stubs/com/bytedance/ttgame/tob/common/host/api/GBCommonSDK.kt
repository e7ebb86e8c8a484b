// Stand-in for the Douyin union SDK host (GBCommonSDK): init succeeds once onCreate has run;
// getService hands out the one union service.
package com.bytedance.ttgame.tob.common.host.api

import android.app.Activity
import android.app.Application
import com.bytedance.ttgame.tob.common.host.api.callback.InitCallback
import com.bytedance.ttgame.tob.optional.union.api.IUnionService
import com.bytedance.ttgame.tob.optional.union.api.UnionService

object GBCommonSDK {
    var application: Application? = null
    var currentGameActivity: Activity? = null
    val unionService = UnionService()

    @JvmStatic
    fun onCreate(application: Application) {
        this.application = application
    }

    @JvmStatic
    fun init(activity: Activity, callback: InitCallback) {
        if (application == null) callback.onFailed(-1, "GBCommonSDK.onCreate not called")
        else callback.onSuccess()
    }

    @JvmStatic
    fun setGameActivity(activity: Activity) {
        currentGameActivity = activity
    }

    @JvmStatic
    fun <T> getService(clazz: Class<T>): T? =
        if (clazz == IUnionService::class.java) clazz.cast(unionService) else null
}
