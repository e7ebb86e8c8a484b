/*
 * Reads an on/off debug switch from a bundled properties file through
 * PropertiesUtils.getValue4Properties.
 */
package cn.evmevex.support.hawkeye;

import android.content.Context;

import cn.evmevex.support.PropertiesUtils;

public class OwnDebugUtils {

    /**
     * True when the key of assets/dir/file says "true" or "1"; false when it is absent or the file
     * cannot be read.
     */
    public static boolean isOwnDebug(Context context, String file, String dir, String key) {
        try {
            String value = PropertiesUtils.getValue4Properties(context, file, dir, key);
            // Only "true" in any case, or exactly "1", turns the switch on.
            return "true".equalsIgnoreCase(value) || "1".equals(value);
        } catch (Exception e) {
            return false;
        }
    }
}
