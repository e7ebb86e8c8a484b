/*
 * Reads device connectivity and SIM state through the shared AppContext.context. getNetworkType
 * reports the active network, and a Wi-Fi link counts as MOBILEWIFI when mobile data is also on
 * and CHANGE_NETWORK_STATE is granted. getCarrier maps the SIM operator code to a Carrier, and an
 * empty operator code is treated as no SIM.
 */
package app.core;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.lang.reflect.Method;

public class NetworkUtils {
    public static NetworkType getNetworkType() {
        // A null AppContext.context or any system error lands in the catch and gives UNKNOW.
        try {
            Context context = AppContext.context.getApplicationContext();
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info == null || !info.isAvailable()) {
                return NetworkType.UNKNOW;
            }
            int type = info.getType();
            if (type == ConnectivityManager.TYPE_WIFI) {
                // The PermissionUtils check runs first, so the reflective mobile-data probe is
                // skipped when CHANGE_NETWORK_STATE is missing.
                if (PermissionUtils.hasPermission(Manifest.permission.CHANGE_NETWORK_STATE) && isMobileDataEnabled()) {
                    return NetworkType.MOBILEWIFI;
                }
                return NetworkType.WIFI;
            } else if (type == ConnectivityManager.TYPE_MOBILE) {
                return NetworkType.MOBILE;
            }
        } catch (Exception ignored) {
        }
        return NetworkType.UNKNOW;
    }

    public static Carrier getCarrier() {
        Context context = AppContext.context;
        // A missing context gives UNKNOW rather than NOSIM, because there is no way to query the
        // SIM.
        if (context == null) {
            return Carrier.UNKNOW;
        }
        return carrierOf(context);
    }

    public static Carrier carrierOf(Context c) {
        if (!hasSim(c)) {
            return Carrier.NOSIM;
        }
        // getSimOperator returns the operator code as MCC followed by MNC, and codes not listed
        // below give UNKNOW.
        String operator = ((TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE)).getSimOperator();
        if (!TextUtils.isEmpty(operator)) {
            switch (operator) {
                case "46000":
                case "46002":
                case "46007":
                case "46004":
                    return Carrier.CMCC;
                case "46001":
                case "46006":
                case "46009":
                    return Carrier.CUCC;
                case "46003":
                case "46005":
                case "46011":
                    return Carrier.CTCC;
            }
        }
        return Carrier.UNKNOW;
    }

    public static boolean hasSim(Context c) {
        // An empty SIM operator code is taken to mean no usable SIM.
        return !TextUtils.isEmpty(((TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE)).getSimOperator());
    }

    // Reads the hidden ConnectivityManager#getMobileDataEnabled via reflection; any failure counts as disabled.
    public static boolean isMobileDataEnabled() {
        try {
            Context context = AppContext.context;
            Method method = ConnectivityManager.class.getDeclaredMethod("getMobileDataEnabled");
            method.setAccessible(true);
            return (Boolean) method.invoke(context.getSystemService(Context.CONNECTIVITY_SERVICE));
        } catch (Throwable e) {
            return false;
        }
    }
}
