// Stand-in for the UC Gism attribution SDK's settings.
package com.gism.sdk

import android.app.Application

class GismConfig private constructor(val appId: String, val appName: String, val appChannel: String) {

    class Builder internal constructor() {
        private var appId = ""
        private var appName = ""
        private var appChannel = ""

        fun appID(appId: String) = apply { this.appId = appId }

        fun appName(appName: String) = apply { this.appName = appName }

        fun appChannel(appChannel: String) = apply { this.appChannel = appChannel }

        fun build() = GismConfig(appId, appName, appChannel)
    }

    companion object {
        @JvmStatic
        fun newBuilder(application: Application) = Builder()
    }
}
