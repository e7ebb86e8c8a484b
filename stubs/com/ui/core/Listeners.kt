// Stand-in for the Jodo (superera) UI SDK listeners (CommonListener, CommonLoginListener).
package com.ui.core

import com.ui.core.login.SupereraSDKUILoginAccessToken

interface CommonListener<A, B> {
    fun success(result: A)
    fun failed(error: B)
}

interface CommonLoginListener {
    fun onLoginSuccess(data: SupereraSDKUILoginAccessToken)
    fun onReaNameSuccess()
    fun onSwitchCount()
}
