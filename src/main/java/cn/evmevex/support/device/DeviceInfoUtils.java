/*
 * Reads hardware and settings identifiers and the network state from system services. Each method
 * guards against a missing permission, a null service and a null value. None of the methods keeps
 * state, and every id falls back to "" so callers can concatenate or compare without null checks.
 */
package cn.evmevex.support.device;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * Device identifiers and state. Each id is "" when the device does not give it.
 */
public class DeviceInfoUtils {

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImei(Context context) {
        // Checking the runtime permission first avoids a SecurityException on the common denied
        // path. The catch below still covers devices where holding the permission is not enough.
        if (context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A device without telephony can give a null manager or a null id, and both become "".
            String imei = tm == null ? null : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (SecurityException e) {
            // Android 10 and later give the IMEI to system apps only.
            return "";
        }
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidDeviceId(Context context) {
        // ANDROID_ID needs no permission; from Android 8 it differs per app signing key and per
        // user.
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getMacAddress(Context context) {
        try {
            // WifiManager is taken from the application context, because obtaining it through an
            // activity context can keep that activity alive on older versions.
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wm == null ? null : wm.getConnectionInfo();
            // From Android 6 the platform hands back a fixed placeholder address here instead of
            // the hardware one, and this method passes it on unchanged.
            String mac = info == null ? null : info.getMacAddress();
            return mac == null ? "" : mac;
        } catch (SecurityException e) {
            return "";
        }
    }

    @SuppressLint("MissingPermission")
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, getActiveNetworkInfo gives null, which counts as not connected.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
