// Stand-in for Huawei HMS base (HuaweiMobileServicesUtil): keeps the application it is given.
package com.huawei.hms.api

import android.app.Application

object HuaweiMobileServicesUtil {
    var app: Application? = null

    @JvmStatic
    fun setApplication(application: Application) {
        app = application
    }
}
