// Stand-in for Huawei HMS base (ResourceLoaderUtil): keeps the context HMS loads resources from.
package com.huawei.hms.utils

import android.content.Context

object ResourceLoaderUtil {
    var context: Context? = null

    @JvmStatic
    fun setmContext(context: Context) {
        this.context = context
    }
}
