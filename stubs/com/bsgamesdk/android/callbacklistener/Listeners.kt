// Stand-in for the Bilibili game SDK callback listeners (com.bsgamesdk.android.callbacklistener).
package com.bsgamesdk.android.callbacklistener

import android.os.Bundle

class BSGameSdkError(val errorCode: Int, val errorMessage: String)

interface InitCallbackListener {
    fun onSuccess()
    fun onFailed()
}

interface CallbackListener {
    fun onSuccess(data: Bundle)
    fun onFailed(error: BSGameSdkError)
    fun onError(error: BSGameSdkError)
}

interface OrderCallbackListener {
    fun onSuccess(outTradeNo: String, bsTradeNo: String)
    fun onFailed(outTradeNo: String, error: BSGameSdkError)
    fun onError(outTradeNo: String, error: BSGameSdkError)
}

fun interface AccountCallBackListener {
    fun onAccountInvalid()
}

fun interface ExitCallbackListener {
    fun onExit()
}
