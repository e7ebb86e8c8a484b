// Stand-in for the OPPO game-center SDK callbacks (ApiCallback, GameExitCallback).
package com.nearme.game.sdk.callback

interface ApiCallback {
    fun onSuccess(resultMsg: String?)
    fun onFailure(resultMsg: String?, resultCode: Int)
}

fun interface GameExitCallback {
    fun exitGame()
}
