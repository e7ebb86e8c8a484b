// Stand-in for the iQiyi QiLin attribution SDK: keeps what it is told in `calls`.
package com.iqiyi.qilin.trans

import android.app.Activity
import org.json.JSONObject

/**
 * Nothing is sent here, unlike the real SDK, which uploads these events.
 */
object QiLinTrans {
    /** Each call as "name args", in order. */
    val calls = mutableListOf<String>()

    fun setDebug(level: TransParam.LogLevel, enable: Boolean, tag: String) { calls.add("setDebug $level $enable") }

    fun init(activity: Activity, appId: String, appChannel: String, oaid: String, log: (String) -> Unit) {
        calls.add("init $appId $appChannel $oaid")
        log("init $appId")
    }

    fun uploadTrans(event: String) { calls.add("uploadTrans $event") }

    fun uploadTrans(event: String, data: JSONObject) { calls.add("uploadTrans $event $data") }

    fun onResume() { calls.add("onResume") }

    fun onDestroy() { calls.add("onDestroy") }
}
