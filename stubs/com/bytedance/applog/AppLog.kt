// Stand-in for ByteDance's AppLog analytics SDK: keeps what it is told in `calls`.
package com.bytedance.applog

import android.app.Activity
import android.content.Context
import org.json.JSONObject

object AppLog {
    /** Each call as "name args", in order. */
    val calls = mutableListOf<String>()

    /**
     * context, activity and the other InitConfig settings are ignored here; only appId and appName
     * are recorded.
     */
    fun init(context: Context, config: InitConfig, activity: Activity) { calls.add("init ${config.appId} ${config.appName}") }

    fun onEventV3(event: String, params: JSONObject) { calls.add("onEventV3 $event $params") }

    fun onPause(context: Context) { calls.add("onPause") }

    fun onResume(context: Context) { calls.add("onResume") }

    fun setUserUniqueID(id: String) { calls.add("setUserUniqueID $id") }

    fun setEncryptAndCompress(enable: Boolean) { calls.add("setEncryptAndCompress $enable") }
}
