// Stand-in for the MMKV key-value store (com.tencent:mmkv, whose native library cannot load here):
// each store is a properties file under the root directory, written through on every change.
package com.tencent.mmkv

import android.content.Context
import java.io.File
import java.util.Properties

class MMKV private constructor(private val file: File) {

    private val values = Properties().apply {
        if (file.exists()) file.inputStream().use { load(it) }
    }

    fun encode(key: String, value: Boolean): Boolean = put(key, value.toString())

    fun encode(key: String, value: String?): Boolean =
        if (value == null) { removeValueForKey(key); true } else put(key, value)

    fun getBoolean(key: String, defaultValue: Boolean): Boolean =
        values.getProperty(key)?.toBoolean() ?: defaultValue

    fun decodeString(key: String): String? = values.getProperty(key)

    fun decodeString(key: String, defaultValue: String?): String? = values.getProperty(key) ?: defaultValue

    fun allKeys(): Array<String>? = synchronized(this) { values.stringPropertyNames().toTypedArray() }

    fun removeValueForKey(key: String) {
        synchronized(this) {
            values.remove(key)
            save()
        }
    }

    private fun put(key: String, value: String): Boolean = synchronized(this) {
        values.setProperty(key, value)
        save()
    }

    private fun save(): Boolean = try {
        file.parentFile?.mkdirs()
        file.outputStream().use { values.store(it, null) }
        true
    } catch (e: Exception) {
        false
    }

    companion object {
        private var rootDir: File? = null
        private val stores = HashMap<String, MMKV>()

        /** Sets the directory of all stores; returns it. */
        @JvmStatic
        fun initialize(context: Context, rootDir: String, logLevel: MMKVLogLevel): String {
            // The log level argument is ignored here, unlike MMKV, which applies it to its native
            // logging during initialize.
            this.rootDir = File(rootDir).apply { mkdirs() }
            synchronized(stores) { stores.clear() }
            return rootDir
        }

        /** The store named [mmapID]; one instance per name. */
        @JvmStatic
        fun mmkvWithID(mmapID: String): MMKV {
            val dir = rootDir ?: throw IllegalStateException("MMKV.initialize has not run")
            return synchronized(stores) { stores.getOrPut(mmapID) { MMKV(File(dir, "$mmapID.properties")) } }
        }
    }
}
