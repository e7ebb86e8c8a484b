// Stand-in for Huawei AppGallery Connect core (agconnect-core): reads and keeps the app's
// agconnect-services.json.
package com.huawei.agconnect

import android.content.Context
import org.json.JSONObject
import java.io.InputStream

enum class AGCRoutePolicy { UNKNOWN, CHINA, GERMANY, RUSSIA, SINGAPORE }

class AGConnectOptionsBuilder {
    var routePolicy: AGCRoutePolicy = AGCRoutePolicy.UNKNOWN
    var inputStream: InputStream? = null

    fun setRoutePolicy(policy: AGCRoutePolicy): AGConnectOptionsBuilder = apply { routePolicy = policy }

    fun setInputStream(stream: InputStream): AGConnectOptionsBuilder = apply { inputStream = stream }
}

class AGConnectInstance private constructor(val context: Context, val routePolicy: AGCRoutePolicy, val config: JSONObject) {
    companion object {
        /** The instance made by initialize, or null before it. */
        var instance: AGConnectInstance? = null

        /** Parses the services file given to the builder; a file that is not JSON throws. */
        @JvmStatic
        fun initialize(context: Context, builder: AGConnectOptionsBuilder) {
            val text = builder.inputStream?.bufferedReader()?.use { it.readText() } ?: "{}"
            instance = AGConnectInstance(context.applicationContext, builder.routePolicy, JSONObject(text))
        }
    }
}
