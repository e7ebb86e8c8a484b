// Stand-in for ByteDance's AppLog analytics SDK's init settings.
package com.bytedance.applog

class InitConfig(val appId: String, val appName: String) {
    /** The SDK's log sink. */
    fun interface ILogger {
        fun log(msg: String, t: Throwable?)
    }

    var logger: ILogger? = null
        private set

    /**
     * These setters have empty bodies here, while the real InitConfig keeps each setting.
     */
    fun setUriConfig(config: Int) {}

    fun setEnablePlay(enable: Boolean) {}

    fun setImeiEnable(enable: Boolean) {}

    fun setMacEnable(enable: Boolean) {}

    fun setAndroidIdEnabled(enable: Boolean) {}

    fun setLogEnable(enable: Boolean) {}

    fun setLogger(logger: ILogger) { this.logger = logger }
}
