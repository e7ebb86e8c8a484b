package cn.elrero.gamesdk.base.internal

import android.app.Application
import android.content.Context
import org.json.JSONException

/**
 * Channel hooks for Application setup; initApplication may throw JSONException.
 */
interface IApplication {

    /**
     * 初始化
     * @param application application
     */
    @Throws(JSONException::class)
    fun initApplication(application: Application)

    /**
     * 渠道application attachBaseContext
     * @param application 应用application
     * @param context     应用context
     */
    fun attachBaseContext(application: Application, context: Context)

}
