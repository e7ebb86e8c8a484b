package app.util;

import cn.elrero.gamesdk.base.utils.Logger;

import com.cynevo.fumoBridge.FumoBridge;

/**
 * 错误记录器
 *
 */
public class ErrorReporter {
    /**
     * While this is null, errors go only to the local Logger and nothing is sent remotely.
     */
    public static FumoBridge bridge = null;

    public static void setBridge(FumoBridge bridge) {
        ErrorReporter.bridge = bridge;
    }

    /**
     * Debug日志
     */
    public static void logDebug() {
    }

    /**
     * Info日志
     */
    public static void logInfo() {
    }

    /**
     * Error日志带tag标记
     */
    public static void logErrorWithTag(String tag, Object o) {
        if (bridge != null) {
            String message = "";
            // An Exception sends its stack trace; any other value is sent as its text.
            if (!(o instanceof Exception)) {
                message += o;
            } else {
                Exception ep = (Exception) o;
                StackTraceElement[] trace = ep.getStackTrace();

                if (trace != null) {
                    for (int i = 0; i < trace.length; i++) {
                        // Frames are appended with no separator between them.
                        message += trace[i].toString();
                    }
                }

                if (ep.getCause() != null) {
                    // Only the cause's message is added, not its stack trace.
                    message += "\nCause:" + ep.getCause().getMessage();
                }
            }

            bridge.sendError(tag, message);
        }

        // Local logging happens whether or not a bridge is set.
        Logger.e(tag, o);
    }

    /**
     * Error日志
     */
    public static void logError(Object o) {
        if (bridge != null) {
            String message = "";
            // An Exception sends its stack trace; any other value, such as a string, a number or a
            // boolean, is sent as its text.
            if (!(o instanceof Exception)) {
                message += o;
            } else {
                Exception ep = (Exception) o;
                StackTraceElement[] trace = ep.getStackTrace();

                if (trace != null) {
                    for (int i = 0; i < trace.length; i++) {
                        message += trace[i].toString();
                    }
                }

                if (ep.getCause() != null) {
                    message += "\nCause:" + ep.getCause().getMessage();
                }
            }

            // This overload sends no tag.
            bridge.sendError(message);
        }

        Logger.e(o);
    }
}
