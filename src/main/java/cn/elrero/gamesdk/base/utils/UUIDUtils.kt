/*
 * Returns a stable device identifier, caching it in the UUID MMKV store under "unique_id" so later
 * calls skip the derivation. MMKVUtils must already be initialized before the first call.
 */
package cn.elrero.gamesdk.base.utils

import android.content.Context
import android.text.TextUtils
import cn.evmevex.support.device.DeviceInfoUtils
import java.io.UnsupportedEncodingException
import java.util.UUID
import kotlin.jvm.JvmStatic

object UUIDUtils {

    @JvmStatic
    fun getUUID(context: Context): String {
        var result: String? = MMKVUtils.instance.uuidKV.decodeString("unique_id", "")
        if (!TextUtils.isEmpty(result)) {
            return result!!
        }
        val androidDeviceId = DeviceInfoUtils.getAndroidDeviceId(context)
        val imei = DeviceInfoUtils.getImei(context)
        try {
            // Prefer the Android ID, then the IMEI, else fall back to a random UUID
            result = (if ("9774d56d682e549c" != androidDeviceId) {
                UUID.nameUUIDFromBytes(
                    androidDeviceId.toByteArray(charset("UTF-8"))
                )
            } else if ("0" != imei && !TextUtils.isEmpty(imei)) {
                UUID.nameUUIDFromBytes(
                    imei.toByteArray(charset("UTF-8"))
                )
            } else {
                UUID.randomUUID()
            }).toString()
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }

        // Saved before returning, so while the stored value remains, later calls return it and the
        // random branch is not reached again.
        MMKVUtils.instance.uuidKV.encode("unique_id", result)
        return result!!
    }

}
