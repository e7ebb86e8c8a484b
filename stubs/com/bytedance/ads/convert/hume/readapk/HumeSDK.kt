// Stand-in for ByteDance's hume channel reader: the APKs built here carry no channel, so none is found.
package com.bytedance.ads.convert.hume.readapk

import android.content.Context

object HumeSDK {
    fun getChannel(context: Context): String? = null
}
