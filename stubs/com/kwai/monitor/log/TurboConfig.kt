// Stand-in for the Kuaishou TurboAgent attribution SDK's settings.
package com.kwai.monitor.log

import android.content.Context

class TurboConfig private constructor(val appId: String, val appName: String, val appChannel: String) {

    class TurboConfigBuilder private constructor() {
        private var appId = ""
        private var appName = ""
        private var appChannel = ""

        fun setAppId(appId: String) = apply { this.appId = appId }

        fun setAppName(appName: String) = apply { this.appName = appName }

        fun setAppChannel(appChannel: String) = apply { this.appChannel = appChannel }

        /**
         * Ignores its argument in this stub, whereas the real builder turns on SDK debug logging.
         */
        fun setEnableDebug(enable: Boolean) = this

        fun build() = TurboConfig(appId, appName, appChannel)

        companion object {
            @JvmStatic
            fun create(context: Context) = TurboConfigBuilder()
        }
    }
}
