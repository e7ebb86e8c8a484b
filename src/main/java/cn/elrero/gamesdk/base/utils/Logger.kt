/*
 * Routes debug, error and info log calls either to Zap or to LogUtils, picked by one shared flag
 * that starts false. Until initZap runs, every message goes to LogUtils; once initZap finishes,
 * all later calls go to Zap. The one-argument overloads pass the default tag "sample_game" to the
 * two-argument versions.
 */
package cn.elrero.gamesdk.base.utils

import android.app.Application
import cn.evmevex.support.hawkeye.LogUtils
import com.dolin.zap.Zap
import com.dolin.zap.entity.Config
import com.dolin.zap.entity.Level
import kotlin.jvm.JvmStatic

object Logger {

    private var zapEnabled: Boolean = false

    @JvmStatic
    fun d(any: Any?) {
        d("sample_game", any)
    }

    @JvmStatic
    fun d(tag: String, any: Any?) {
        // The flag is read on every call, so the switch applies to messages logged after initZap,
        // with no restart needed.
        if (zapEnabled) {
            Zap.d(tag, any)
        } else {
            LogUtils.d(tag, any)
        }
    }

    @JvmStatic
    fun e(any: Any?) {
        e("sample_game", any)
    }

    @JvmStatic
    fun e(tag: String, any: Any?) {
        if (zapEnabled) {
            Zap.e(tag, any)
        } else {
            LogUtils.e(tag, any)
        }
    }

    @JvmStatic
    fun i(any: Any?) {
        i("sample_game", any)
    }

    @JvmStatic
    fun i(tag: String, any: Any?) {
        if (zapEnabled) {
            Zap.i(tag, any)
        } else {
            LogUtils.i(tag, any)
        }
    }

    @JvmStatic
    fun initZap(application: Application) {
        // Logcat output follows the LogUtils debug switch, while file recording stays at DEBUG
        // either way, so recorded files can hold more detail than logcat shows.
        val logcatLevel = if (LogUtils.DEBUG) {
            Level.DEBUG
        } else {
            Level.INFO
        }
        val config = Config.Builder().setLogcatLevel(logcatLevel)
            .setRecordEnable(true)
            .setRecordLevel(Level.DEBUG)
            .setCompressEnable(true)
            .setOverdueDay(3)
            .setFileSizeLimitDay(10)
            .create()
        Zap.initialize(application, config)
        // Set only after Zap.initialize returns, so if initialization throws, logging stays on
        // LogUtils.
        zapEnabled = true
    }

    @JvmStatic
    fun logHandler(msg: String) {
        LogUtils.logHandler(msg)
    }
}
