/*
 * Keeps one lazily created shared instance that owns five MMKV stores, for UUID, user, order,
 * agreement and permission data. init must run before any store is read, because the properties
 * are lateinit and reading one earlier throws. init roots MMKV in an sdk_info folder under the
 * app's external files directory.
 */
package cn.elrero.gamesdk.base.utils

import android.content.Context
import com.tencent.mmkv.MMKV
import com.tencent.mmkv.MMKVLogLevel
import java.util.Locale
import kotlin.jvm.JvmStatic

class MMKVUtils private constructor() {

    lateinit var uuidKV: MMKV
    lateinit var userKV: MMKV
    lateinit var orderKV: MMKV
    lateinit var agreementKV: MMKV
    lateinit var permissionKV: MMKV

    fun init(context: Context) {
        val rootDir: String = String.format(
            Locale.getDefault(),
            "%s/sdk_info",
            context.getExternalFilesDir("")!!.absolutePath
        )
        MMKV.initialize(context, rootDir, MMKVLogLevel.LevelInfo)
        uuidKV = MMKV.mmkvWithID("uuid_info")
        userKV = MMKV.mmkvWithID("user_info")
        orderKV = MMKV.mmkvWithID("order_info")
        agreementKV = MMKV.mmkvWithID("agreement_info")
        permissionKV = MMKV.mmkvWithID("permission_info")
    }

    companion object {
        @JvmStatic
        val instance: MMKVUtils
            get() {
                return MMKVUtilsHolder.INSTANCE
            }

        private object MMKVUtilsHolder {
            /**
             * The nested holder object is loaded only when instance is first read, giving lazy,
             * thread-safe creation through class initialization.
             */
            val INSTANCE: MMKVUtils = MMKVUtils()
        }
    }


}
