/*
 * Keeps process-wide SDK state in one shared instance: init data, the logged-in open id and game
 * token, the channel login response, and screen orientation.
 */
package cn.elrero.gamesdk.base.entity

import cn.elrero.gamesdk.base.entity.bean.InitBean
import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic
import org.json.JSONObject

class SdkBackgroundInfo private constructor() {

    @JvmField
    var initBean: InitBean? = null
    @JvmField
    var openId: String = ""
    @JvmField
    var gameToken: String = ""
    @JvmField
    var channelLoginResp: String = ""
    @JvmField
    var isLandscape: Boolean = true

    /**
     * Clears only the three login fields; initBean and isLandscape are kept.
     */
    fun resetLoginInfo() {
        openId = ""
        gameToken = ""
        channelLoginResp = ""
    }

    fun toJsonString(): String {
        val jsonObject = JSONObject()
        jsonObject.put("open_id", openId)
        jsonObject.put("game_token", gameToken)
        return jsonObject.toString()
    }

    companion object {
        @JvmStatic
        fun getInstance(): SdkBackgroundInfo {
            return SdkBackgroundInfoHolder.sharedInstance
        }
    }


    /**
     * Kotlin builds this object on first access, so the shared instance is created when
     * getInstance is first called.
     */
    private object SdkBackgroundInfoHolder {
        val sharedInstance: SdkBackgroundInfo = SdkBackgroundInfo()
    }
}
