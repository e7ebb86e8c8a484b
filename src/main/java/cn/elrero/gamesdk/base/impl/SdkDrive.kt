/*
 * Declares native entry points from the qsgamesdk library. The init block loads that library the
 * first time this object is used, before any external call runs.
 */
package cn.elrero.gamesdk.base.impl

import android.content.Context

object SdkDrive {

    init {
        System.loadLibrary("qsgamesdk")
    }

    /**
     * 初始化
     */
    external fun initNativeDrive(context: Context, enableReadIds: Boolean)

    external fun setClientSignature(signature: String)
    
    /**
     * 设置参数
     */
    external fun setParams(key: String, value: String)

    /**
     * 获取参数
     */
    external fun getParams(key: String): String

    /**
     * 调用sdk requests
     */
    external fun invokeSdkRequest(context: Context, params: String, isInit: Boolean): String

}
