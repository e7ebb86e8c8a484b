package cn.elrero.gamesdk.base.internal

import android.app.Activity
import org.json.JSONException

/**
 * Receives the channel configuration as a string; parsing errors surface as JSONException.
 */
interface IConfig {

    /**
     * 渠道配置
     * @param activity activity
     * @param config 配置信息
     */
    @Throws(JSONException::class)
    fun installConfig(activity: Activity, config: String)

}
