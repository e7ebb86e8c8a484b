package app.report;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * SharePreference保存数据管理类
 */
public final class PreferenceStore {

    /**
     * 设置int值
     *
     * @param context           上下文
     * @param key               key
     * @param value             value
     */
    public static void putInt(Context context, String key, int value) {
        // A null context or an empty key makes every method here a no-op: it writes nothing and
        // returns the default or false. Exceptions are printed and swallowed.
        if (context != null && !TextUtils.isEmpty(key)) {
            try {
                SharedPreferences p = getPreferences(context);
                // commit() writes synchronously on the calling thread; its result is dropped here,
                // while putLong returns it.
                p.edit().putInt(key, value).commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static SharedPreferences getPreferences(Context context) {
        // All values share one private preferences file, so keys must be unique across callers.
        return context.getSharedPreferences(getPreferencesName(), Context.MODE_PRIVATE);
    }

    public static String getPreferencesName() {
        return "ct_account_api_sdk";
    }

    /**
     * 设置String值
     *
     * @param context           上下文
     * @param key               key
     * @param value             value
     */
    public static void putString(Context context, String key, String value) {
        if (context != null && !TextUtils.isEmpty(key)) {
            try {
                SharedPreferences p = getPreferences(context);
                p.edit().putString(key, value).commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 设置long值
     *
     * @param context           上下文
     * @param key               key
     * @param value             value
     */
    public static boolean putLong(Context context, String key, long value) {
        if (context != null && !TextUtils.isEmpty(key)) {
            try {
                SharedPreferences p = getPreferences(context);
                // Returns the result of commit(): false if the write did not succeed.
                return p.edit().putLong(key, value).commit();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * 获取int值
     *
     * @param context    上下文
     * @param key        key
     * @param defaultVal 默认值
     */
    public static int getInt(Context context, String key, int defaultVal) {
        if (context != null && !TextUtils.isEmpty(key)) {
            try {
                SharedPreferences p = getPreferences(context);
                // getInt throws ClassCastException if the key holds another type; it is caught
                // here and the default is returned.
                return p.getInt(key, defaultVal);
            } catch (Exception e) {
                e.printStackTrace();
                return defaultVal;
            }
        } else {
            return defaultVal;
        }
    }

    /**
     * 获取long值
     *
     * @param context    上下文
     * @param key        key
     * @param defaultVal 默认值
     */
    public static long getLong(Context context, String key, long defaultVal) {
        if (context != null && !TextUtils.isEmpty(key)) {
            try {
                SharedPreferences p = getPreferences(context);
                return p.getLong(key, defaultVal);
            } catch (Exception e) {
                e.printStackTrace();
                return defaultVal;
            }
        } else {
            return defaultVal;
        }
    }

    /**
     * 获取String值
     *
     * @param context    上下文
     * @param key        key
     * @param defaultVal 默认值
     */
    public static String getString(Context context, String key, String defaultVal) {
        if (context != null && !TextUtils.isEmpty(key)) {
            try {
                SharedPreferences p = getPreferences(context);
                // A missing key returns defaultVal, which may itself be null.
                return p.getString(key, defaultVal);
            } catch (Exception e) {
                e.printStackTrace();
                return defaultVal;
            }
        } else {
            return defaultVal;
        }
    }
}
