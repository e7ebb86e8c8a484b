/*
 * Decodes Base64 text with the platform codec; malformed input makes Base64.decode throw
 * IllegalArgumentException.
 */
package cn.evmevex.support.encryption;

import android.util.Base64;

public class Base64Utils {

    /** Standard Base64 (line breaks allowed) to bytes. */
    public static byte[] decode(String str) {
        return Base64.decode(str, Base64.DEFAULT);
    }
}
