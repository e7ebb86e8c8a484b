// Stand-in for the Kuaishou game SDK init listener (KwaiInitListener).
package com.kwai.sdk.combus.init

interface KwaiInitListener {
    fun onSuccess(channel: String?)
    fun onError(msg: String?)
}
