/*
 * Asks the MSA SDK for the OAID and answers one callback, with whichever comes first: the SDK
 * listener or a failing init code. The companion's oaid is updated on the main thread just before
 * a successful callback runs.
 */
package cn.elrero.gamesdk.base.msa

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.bun.miitmdid.core.ErrorCode
import com.bun.miitmdid.core.MdidSdkHelper
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Reads the device's anonymous ids (OAID) through the MSA device-identifier SDK and keeps the OAID
 * for the server requests.
 */
class MsaDeviceIdsHandler {

    /**
     * Looks the ids up and answers once, on the main thread, with (code, message, ids): code 0 and
     * the ids (key "oaid") when read, else a negative code and null.
     */
    fun getOaid(context: Context, callback: (Int, String, MutableMap<String?, String?>?) -> Unit) {
        // InitSdk may both return a bad code and call the listener, so this flag lets only the
        // first answer through.
        val answered = AtomicBoolean(false)
        val answer = { code: Int, msg: String, ids: MutableMap<String?, String?>? ->
            if (answered.compareAndSet(false, true)) {
                Handler(Looper.getMainLooper()).post {
                    // Only a non-null map updates oaid, so a failure keeps the last OAID read.
                    ids?.let { oaid = it["oaid"] ?: "" }
                    callback.invoke(code, msg, ids)
                }
            }
        }
        val code = MdidSdkHelper.InitSdk(context, false) { isSupport, supplier ->
            val id = supplier?.oaid
            if (isSupport && !id.isNullOrEmpty()) {
                answer(0, "ids read", mutableMapOf<String?, String?>("oaid" to id))
            } else {
                answer(-1, "the device gives no OAID", null)
            }
        }
        // For any code other than OK or DELAY, the answer is sent here with -2; if the listener
        // fired first, this answer is dropped.
        if (code != ErrorCode.INIT_INFO_RESULT_OK && code != ErrorCode.INIT_INFO_RESULT_DELAY) {
            answer(-2, "MSA InitSdk code $code", null)
        }
    }

    companion object {
        /** The OAID last read; empty until a lookup succeeds. */
        @JvmField
        var oaid: String = ""
    }
}
