/*
 * Static helpers that report device details: MAC address and IMEI come from DeviceInfoUtils given
 * a Context, while brand and model are read from android.os.Build.
 */
package app.util;

import android.content.Context;
import android.os.Build;

import cn.evmevex.support.device.DeviceInfoUtils;

public class DeviceInfo {
    public static String getMacAddress(Context context) {
        return DeviceInfoUtils.getMacAddress(context);
    }

    public static String getImei(Context context) {
        return DeviceInfoUtils.getImei(context);
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getModel() {
        return Build.MODEL;
    }
}
