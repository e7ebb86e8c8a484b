package cn.elrero.gamesdk.base.internal

import android.app.Activity
import cn.elrero.gamesdk.base.entity.QSChargeInfo
import java.io.IOException
import org.json.JSONException

/**
 * Core contract each channel implements. Results of initialize, login, logout, charge and the exit
 * view arrive through IImplCallback; only version, name and hasExitView return directly.
 * initialize may throw IOException or JSONException.
 */
interface IChannel {

    /**
     * 获取渠道版本号
     * @return 渠道版本
     */
    fun getChannelVersion(): String

    /**
     * 获取渠道名称
     * @return 渠道名称
     */
    fun getChannelName(): String

    /**
     * SDK初始化
     * @param activity        上下文
     * @param isLandscape     是否横屏
     * @param callback        回调
     */
    @Throws(IOException::class, JSONException::class)
    fun initialize(activity: Activity, isLandscape: Boolean, callback: IImplCallback)

    /**
     * SDK登陆
     * @param activity 上下文
     * @param callback 回调
     */
    fun login(activity: Activity, callback: IImplCallback)

    /**
     * SDK登出
     * @param activity 上下文
     * @param callback 回调
     */
    fun logout(activity: Activity, callback: IImplCallback)

    /**
     * SDK充值
     * @param activity   上下文
     * @param chargeInfo info
     * @param callback   回调
     */
    fun charge(activity: Activity, chargeInfo: QSChargeInfo, callback: IImplCallback)

    /**
     * 是否有自己的退出界面
     * @param activity 上下文
     * @return result
     */
    fun hasExitView(activity: Activity): Boolean

    /**
     * 打开退出界面
     * @param activity 上下文
     * @param callback 回调
     */
    fun openExitView(activity: Activity, callback: IImplCallback)

    /**
     * 生命周期
     */
    fun onDestroy(activity: Activity)

}
