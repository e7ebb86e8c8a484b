/*
 * Thin wrappers over android.util.Log gated by one process-wide switch.
 */
package cn.evmevex.support.hawkeye;

import android.util.Log;

/**
 * Logcat output; debug and info lines only while DEBUG is on, errors always.
 */
public class LogUtils {

    /**
     * Public, static and mutable: any caller can flip it at run time, and the change reaches every
     * class that logs through here.
     */
    public static boolean DEBUG = false;

    public static void d(String tag, Object msg) {
        if (DEBUG) {
            // String.valueOf accepts any object, and a null msg logs as "null".
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, Object msg) {
        if (DEBUG) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, Object msg) {
        Log.e(tag, String.valueOf(msg));
    }

    /** A message handed over from elsewhere, logged as debug under the tag "LogHandler". */
    public static void logHandler(String msg) {
        // Goes through d, so it stays silent unless DEBUG is on.
        d("LogHandler", msg);
    }
}
