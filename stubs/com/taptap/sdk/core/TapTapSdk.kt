// Stand-in for the TapTap SDK core (TapTapSdk, TapTapSdkOptions, TapTapLanguage): keeps the
// options it was started with.
package com.taptap.sdk.core

import android.content.Context

enum class TapTapLanguage { AUTO, ZH_HANS, EN }

class TapTapSdkOptions(
    val clientId: String,
    val clientToken: String,
    val region: Int,
    val enableLog: Boolean = false,
    val preferredLanguage: TapTapLanguage = TapTapLanguage.AUTO
)

object TapTapSdk {
    var options: TapTapSdkOptions? = null

    @JvmStatic
    fun init(context: Context, options: TapTapSdkOptions) {
        this.options = options
    }
}
