// Stand-in for the Douyin union SDK (InitCallback): the answer of GBCommonSDK.init.
package com.bytedance.ttgame.tob.common.host.api.callback

interface InitCallback {
    fun onSuccess()
    fun onFailed(code: Int, msg: String?)
}
