/*
 * Provides identifiers and checks: dash-free random UUID strings, a per-install device id kept in
 * memory and in preferences under "key_d_i_u", lowercase hex MD5, and a dotted IPv4 validator.
 * getDeviceId chains loadDeviceId, createDeviceId and saveDeviceId to produce the device id.
 */
package app.report;

import android.content.Context;
import android.text.TextUtils;

import java.security.MessageDigest;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * 设备工具类
 */
public class DeviceUtils {
    /**
     * An empty value means the id has not yet been loaded in this process.
     */
    public static String cachedDeviceId = "";
    public static final Pattern ipPattern = Pattern.compile("^(25[0-5]|2[0-4]\\d|[0-1]?\\d?\\d)(\\.(25[0-5]|2[0-4]\\d|[0-1]?\\d?\\d)){3}$");

    /**
     * 生成uuid
     */
    public static String generateUuid() {
        String uuid = UUID.randomUUID().toString();
        try {
            // The random UUID, the current time and Math.random are hashed into a name-based (MD5,
            // version 3) UUID; if that throws, the plain random UUID is kept.
            uuid = UUID.nameUUIDFromBytes((uuid + System.currentTimeMillis() + Math.random()).getBytes("utf8")).toString();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        if (!TextUtils.isEmpty(uuid)) {
            // Removing the four dashes leaves 32 hex characters.
            uuid = uuid.replace("-", "");
        }
        return uuid;
    }

    /**
     * 获取设备id
     */
    public static synchronized String getDeviceId(Context context) {
        // Lookup order: memory, then stored value, then a newly created id that is saved, so the
        // same id persists across runs. Synchronized, so threads on first use share one id.
        if (TextUtils.isEmpty(cachedDeviceId)) {
            cachedDeviceId = loadDeviceId(context);
            if (TextUtils.isEmpty(cachedDeviceId)) {
                cachedDeviceId = createDeviceId(context);
                saveDeviceId(context, cachedDeviceId);
            }
        }
        return cachedDeviceId;
    }

    /**
     * 保存设备id
     */
    public static void saveDeviceId(Context context, String deviceId) {
        // With a null context or an empty id nothing is stored, so a later process creates a fresh
        // id.
        if (TextUtils.isEmpty(deviceId) || context == null) {
            return;
        }
        PreferenceStore.putString(context, "key_d_i_u", deviceId);
    }

    /**
     * 是否是ip地址
     *
     * @param text 待验证的文字
     * @return 验证结果
     */
    public static boolean isIpAddress(String text) {
        boolean result = false;
        // A null argument returns false instead of throwing.
        if (text != null && ipPattern.matcher(text).matches()) {
            result = true;
        }
        return result;
    }

    /**
     * md5加密
     *
     * @param message 要加密的信息
     * @return 加密结果
     */
    public static String md5(String message) {
        char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        try {
            // getBytes() uses the platform default charset, so non-ASCII input hashes to different
            // values under different charsets.
            byte[] bytes = message.getBytes();
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(bytes);
            byte[] md = messageDigest.digest();
            int length = md.length;
            char[] str = new char[length * 2];
            int i = 0;
            int n = 0;
            while (i < length) {
                byte b = md[i];
                // >>> binds tighter than &, and the mask keeps only the high nibble after sign
                // extension; for byte 0xAB this writes 'a', and the next line writes 'b'.
                str[n++] = hexDigits[b >>> 4 & 0xf];
                str[n++] = hexDigits[b & 0xf];
                i++;
            }
            // A 16-byte digest yields a 32-character lowercase hex string.
            return new String(str);
        } catch (Exception e) {
            // Any exception, such as a null message, makes the method return null.
            return null;
        }
    }

    /**
     * 加载设备id
     *
     * @param context 上下文
     * @return 设备id
     */
    public static String loadDeviceId(Context context) {
        return PreferenceStore.getString(context, "key_d_i_u", "");
    }

    /**
     * 创建设备id
     *
     * @param context 上下文
     * @return 设备id
     */
    public static String createDeviceId(Context context) {
        // Hashes a random UUID with a fixed suffix into 32 hex characters; if md5 returns null or
        // empty, the id falls back to "default".
        String deviceId = md5(UUID.randomUUID().toString() + "default");
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = "default";
        }
        return deviceId;
    }

}
