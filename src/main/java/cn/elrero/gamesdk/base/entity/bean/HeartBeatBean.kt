/*
 * Parses a JSON status message into a bean holding a URL, a text message and an exit flag. toBean
 * fills only the fields whose keys are present and leaves the defaults otherwise. An empty input
 * gives null, and malformed JSON throws from the JSONObject constructor.
 */
package cn.elrero.gamesdk.base.entity.bean

import android.text.TextUtils
import cn.evmevex.support.JsonUtils
import cn.evmevex.support.encryption.Base64Utils
import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic
import org.json.JSONObject

/**
 * Function:防沉迷状态
 */
class HeartBeatBean {

    @JvmField
    var showUrl: String = ""
    @JvmField
    var showMsg: String = ""
    @JvmField
    var exit = 0

    override fun toString(): String {
        return "HeartBeatBean(showUrl='$showUrl', showMsg='$showMsg', exit=$exit)"
    }

    companion object {
        @JvmStatic
        fun toBean(json: String): HeartBeatBean? {
            if (TextUtils.isEmpty(json)) {
                return null
            }
            val heartBeatBean = HeartBeatBean()
            val jsonObject = JSONObject(json)
            if (JsonUtils.hasJsonKey(jsonObject, "showUrl")) {
                val sUrl = jsonObject.getString("showUrl")
                if (!TextUtils.isEmpty(sUrl)) {
                    // showUrl arrives Base64-encoded and is stored decoded, turned into a String
                    // with the platform default charset. An empty value keeps the "" default.
                    heartBeatBean.showUrl = String(Base64Utils.decode(sUrl))
                }
            }
            if (JsonUtils.hasJsonKey(jsonObject, "showMsg")) {
                heartBeatBean.showMsg = jsonObject.getString("showMsg")
            }
            // getInt throws JSONException if the value cannot be read as an integer; exit stays 0
            // when the key is absent.
            if (JsonUtils.hasJsonKey(jsonObject, "exit")) {
                heartBeatBean.exit = jsonObject.getInt("exit")
            }
            return heartBeatBean
        }
    }
}
