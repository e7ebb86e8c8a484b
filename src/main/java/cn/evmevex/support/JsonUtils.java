/*
 * Guards org.json reads: has() is also true for a key stored as JSONObject.NULL, which isNull
 * catches.
 */
package cn.evmevex.support;

import org.json.JSONObject;

public class JsonUtils {

    /**
     * True when the object holds the key with a non-null value, so that getString/getInt can follow.
     * A null object holds no key.
     */
    public static boolean hasJsonKey(JSONObject json, String key) {
        return json != null && json.has(key) && !json.isNull(key);
    }
}
