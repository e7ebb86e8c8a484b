// Stand-in for the Jodo (superera) UI SDK login page (SupereraSDKUILoginManager): the page answers
// with a session token made from the package name; switchAccount is the player tapping "switch
// account" on it.
package com.ui.core.login

import android.app.Activity
import com.ui.core.CommonLoginListener

class SupereraSDKUILoginAccessToken(val sessionToken: String)

class SupereraSDKUILoginManager private constructor() {
    private var listener: CommonLoginListener? = null

    fun showCommonLoginView(activity: Activity, listener: CommonLoginListener) {
        this.listener = listener
        listener.onLoginSuccess(SupereraSDKUILoginAccessToken("st-" + Integer.toHexString(activity.packageName.hashCode())))
    }

    /** The player taps "switch account" on the SDK's page. */
    fun switchAccount() {
        listener?.onSwitchCount()
    }

    companion object {
        private val manager = SupereraSDKUILoginManager()

        @JvmStatic
        fun getInstance() = manager
    }
}
