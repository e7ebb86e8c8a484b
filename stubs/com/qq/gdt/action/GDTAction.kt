// Stand-in for the Tencent GDT user-action analytics SDK: keeps what it is told in `calls`.
package com.qq.gdt.action

import android.content.Context
import org.json.JSONObject

/**
 * Nothing is sent here, unlike the real SDK, which uploads logged actions.
 */
object GDTAction {
    /** Each call as "name args", in order. */
    val calls = mutableListOf<String>()

    /** The controller the app set; asked whether the phone state may be read. */
    var privateController: PrivateController? = null
        private set

    fun init(context: Context, userActionSetId: String, appSecretKey: String) {
        calls.add("init $userActionSetId $appSecretKey phoneState=${privateController?.isCanUsePhoneState()}")
    }

    fun logAction(action: String) { calls.add("logAction $action") }

    fun logAction(action: String, data: JSONObject) { calls.add("logAction $action $data") }

    fun setPrivateController(controller: PrivateController) { privateController = controller }
}
