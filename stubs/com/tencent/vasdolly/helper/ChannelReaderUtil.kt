// Stand-in for VasDolly's channel reader (com.tencent.vasdolly:helper, not served): the APKs built
// here carry no channel block, so no channel is found.
package com.tencent.vasdolly.helper

import android.content.Context

object ChannelReaderUtil {
    fun getChannel(context: Context): String? = null
}
