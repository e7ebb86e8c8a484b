/*
 * A lazily created singleton that keeps an initialized flag: initialize sets it, and getEntry
 * returns the entry name only after that. login passes the call to QSCoreSdk and relays its
 * callback.
 */
package cn.elrero.gamesdk.impl.login.extend

import android.app.Activity

import cn.elrero.gamesdk.base.ICallback
import cn.elrero.gamesdk.core.QSCoreSdk

/**
 * Douyin authorization login of channel "10": the official core's login screens, with Douyin
 * authorization offered as their third-party login entry. One instance per process.
 */
class DouYinShouQuanManager private constructor() {

    /**
     * Set by initialize, after the core's own initialization; the entry is offered only then.
     */
    private var initialized = false

    fun initialize(activity: Activity) {
        // Nothing clears the flag, so calling this again has no further effect.
        initialized = true
    }

    /**
     * The third-party login entry handed to the core as "thirdLoginEntry": "douyin" once
     * initialized, else null, which leaves the key out of the config.
     */
    fun getEntry(activity: Activity): Any? = if (initialized) ENTRY_DOUYIN else null

    /**
     * Hands the login over to the core; its code and result reach the caller unchanged.
     */
    fun login(activity: Activity, callback: ICallback) {
        // The core's ICallback is a different type from the caller's, so an adapter object
        // forwards each result.
        QSCoreSdk.getInstance().login(activity, object : cn.elrero.gamesdk.core.ICallback {
            override fun onResult(code: Int, result: String) {
                callback.onResult(code, result)
            }
        })
    }

    companion object {
        private const val ENTRY_DOUYIN = "douyin"

        /**
         * The default lazy is synchronized, so the first getInstance builds exactly one instance,
         * even across threads.
         */
        private val sharedInstance by lazy { DouYinShouQuanManager() }

        @JvmStatic
        fun getInstance(): DouYinShouQuanManager = sharedInstance
    }
}
