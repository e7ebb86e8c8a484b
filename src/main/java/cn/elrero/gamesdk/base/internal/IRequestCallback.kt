/*
 * Receives the outcome of a request as one ResultInfo.
 */
package cn.elrero.gamesdk.base.internal

import cn.elrero.gamesdk.base.entity.ResultInfo

interface IRequestCallback {

    /**
     * 请求回调
     * @param resultInfo 返回值
     */
    fun onResponse(resultInfo: ResultInfo)

}
