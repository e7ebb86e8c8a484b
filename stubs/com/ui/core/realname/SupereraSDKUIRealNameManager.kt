// Stand-in for the Jodo (superera) UI SDK guide page (SupereraSDKUIRealNameManager): the player
// agrees on the guide page, or refuses when a test sets refuse.
package com.ui.core.realname

import android.app.Activity
import com.ui.core.CommonListener

class SupereraSDKUIRealNameManager private constructor() {
    /** Set by a test: the player refuses on the guide page. */
    var refuse = false

    fun showGuidPageView(activity: Activity, listener: CommonListener<Any?, Any?>) {
        if (refuse) listener.failed("refused") else listener.success(null)
    }

    companion object {
        private val manager = SupereraSDKUIRealNameManager()

        @JvmStatic
        fun getInstance() = manager
    }
}
