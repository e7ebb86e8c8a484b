package cn.elrero.gamesdk.base.internal

import android.app.Activity
import cn.elrero.gamesdk.base.entity.QSChargeInfo
import org.json.JSONException

/**
 * Creates a channel order for the charge and returns it as a string; may throw JSONException.
 */
interface IOrder {

    /**
     * 渠道下单请求
     * @param activity   上下文
     * @param chargeInfo 充值info
     * @return string
     */
    @Throws(JSONException::class)
    fun createOrder(activity: Activity, chargeInfo: QSChargeInfo): String

}
