package cn.elrero.gamesdk.base.internal

import android.app.Activity
import org.json.JSONException

/**
 * Verifies the channel login response string; may throw JSONException.
 */
interface ILoginVerify {

    /**
     * login 验证
     * @param activity         上下文
     * @param channelLoginResp info
     */
    @Throws(JSONException::class)
    fun onLoginVerify(activity: Activity, channelLoginResp: String)

}
