// Stand-in for the Baidu user-action (OCPC) analytics SDK: keeps what it is told in `calls`.
package com.baidu.mobads.action

import android.app.Application
import android.content.Context
import org.json.JSONObject

object BaiduAction {
    /** Each call as "name args", in order. */
    val calls = mutableListOf<String>()

    fun enableClip(enable: Boolean) { calls.add("enableClip $enable") }

    fun setPrintLog(enable: Boolean) { calls.add("setPrintLog $enable") }

    fun disenableMiit(disable: Boolean) { calls.add("disenableMiit $disable") }

    /**
     * application is ignored here; the Baidu SDK starts its reporting with it.
     */
    fun init(application: Application, sdkId: Long, sdkKey: String) { calls.add("init $sdkId $sdkKey") }

    fun setActivateInterval(context: Context, days: Int) { calls.add("setActivateInterval $days") }

    fun logAction(action: String) { calls.add("logAction $action") }

    fun logAction(action: String, data: JSONObject) { calls.add("logAction $action $data") }

    fun setOaid(oaid: String) { calls.add("setOaid $oaid") }

    fun setPrivacyStatus(status: Int) { calls.add("setPrivacyStatus $status") }
}
