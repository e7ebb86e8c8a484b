/*
 * i and e only choose android.util.Log's INFO or ERROR priority, then pass the tag, format and
 * arguments on to print.
 */
package app.core;

import android.util.Log;

public class Logger {
    public static void i(String tag, String format, Object... args) {
        print(tag, Log.INFO, format, args);
    }

    public static void e(String tag, String format, Object... args) {
        print(tag, Log.ERROR, format, args);
    }

    /**
     * The body is empty, so i and e write nothing, though callers still build the arguments.
     */
    public static void print(String tag, int level, String format, Object... args) {
    }
}
