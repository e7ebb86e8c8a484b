package cn.elrero.gamesdk.base.internal

import android.content.Context
import org.json.JSONException

/**
 * Reports a tracking event whose data string may fail JSON parsing.
 */
interface IEventCheck {

    /**
     * 事件埋点
     *
     * @param context 上下文
     * @param data    data
     */
    @Throws(JSONException::class)
    fun onEventCheck(context: Context, data: String)

}
