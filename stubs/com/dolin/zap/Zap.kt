// Stand-in for the Zap file logger (com.dolin.zap, not served by any registry): lines at or above the
// logcat level go to logcat; when recording is on, lines at or above the record level are appended
// to one file a day under <files dir>/zap, and files older than the overdue days are deleted.
package com.dolin.zap

import android.app.Application
import android.util.Log
import com.dolin.zap.entity.Config
import com.dolin.zap.entity.Level
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object Zap {

    private var config: Config? = null
    private var dir: File? = null

    @JvmStatic
    fun initialize(application: Application, config: Config) {
        this.config = config
        dir = File(application.filesDir, "zap").apply { mkdirs() }
        if (config.overdueDay > 0) {
            val limit = System.currentTimeMillis() - config.overdueDay * 86_400_000L
            dir?.listFiles()?.filter { it.lastModified() < limit }?.forEach { it.delete() }
        }
    }

    @JvmStatic
    fun d(tag: String, msg: Any?) = log(Level.DEBUG, tag, msg)

    @JvmStatic
    fun i(tag: String, msg: Any?) = log(Level.INFO, tag, msg)

    @JvmStatic
    fun e(tag: String, msg: Any?) = log(Level.ERROR, tag, msg)

    private fun log(level: Level, tag: String, msg: Any?) {
        val config = config ?: return
        val text = msg.toString()
        if (level >= config.logcatLevel) {
            when (level) {
                Level.DEBUG -> Log.d(tag, text)
                Level.INFO -> Log.i(tag, text)
                Level.ERROR -> Log.e(tag, text)
            }
        }
        val dir = dir
        if (config.recordEnable && level >= config.recordLevel && dir != null) {
            val now = Date()
            val day = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now)
            val time = SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(now)
            synchronized(this) {
                File(dir, "$day.log").appendText("$time $level/$tag: $text\n")
            }
        }
    }
}
