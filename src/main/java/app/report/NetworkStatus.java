/*
 * Reports the active network's type, cached after the first lookup, and gives a connectivity check
 * that is never cached. init clears the cache so that a network change is seen. Both lookups go
 * through activeNetwork, which turns any failure into null.
 */
package app.report;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态: the active network's type name for the report entries, and whether it is connected.
 */
public class NetworkStatus {
    public static String cachedType;

    /**
     * 重新读取网络类型: clears the cached type so that the next getNetworkType reads it again.
     */
    public static synchronized void init() {
        cachedType = null;
    }

    /**
     * @return "WIFI", "MOBILE" or the system's name of the active network; "NONE" without one
     */
    public static synchronized String getNetworkType(Context context) {
        if (cachedType == null) {
            NetworkInfo info = activeNetwork(context);
            // Example: with no active network the cache holds "NONE" until init runs, even if
            // Wi-Fi connects later.
            cachedType = info == null ? "NONE" : info.getTypeName();
        }
        return cachedType;
    }

    public static boolean isConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    private static NetworkInfo activeNetwork(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A null context, a missing permission or a null manager throws inside this try, and
            // callers then see no network.
            return cm.getActiveNetworkInfo();
        } catch (Exception e) {
            return null;
        }
    }
}
