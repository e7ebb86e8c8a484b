package cn.elrero.gamesdk.base.msa

import android.content.Context
import android.os.Handler
import android.os.Looper

/**
 * Reads the device's anonymous ids (OAID) and keeps the OAID for the server requests.
 *
 * The ids come from the phone maker's MSA service. This build bundles no MSA provider, so a lookup
 * answers code -1 with no ids and the OAID stays empty; the requests then carry an empty oaid.
 */
class MsaDeviceIdsHandler {

    /**
     * Looks the ids up and answers once, on the main thread, with (code, message, ids): code 0 and
     * the ids (key "oaid") when read, else a negative code and null.
     */
    fun getOaid(context: Context, callback: (Int, String, MutableMap<String?, String?>?) -> Unit) {
        val ids = readIds(context)
        Handler(Looper.getMainLooper()).post {
            if (ids == null) {
                callback.invoke(-1, "no MSA provider on this device", null)
            } else {
                oaid = ids["oaid"] ?: ""
                callback.invoke(0, "ids read", ids)
            }
        }
    }

    /** The ids of the MSA provider; null when there is none. */
    private fun readIds(context: Context): MutableMap<String?, String?>? = null

    companion object {
        /** The OAID last read; empty until a lookup succeeds. */
        @JvmField
        var oaid: String = ""

        fun getOaid(): String = oaid
    }
}
