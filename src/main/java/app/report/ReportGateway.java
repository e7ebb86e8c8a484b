/*
 * Exposes the report service through static methods that cast the shared impl to ReportServiceImpl
 * and forward to it, so impl must hold that class or every call fails with a ClassCastException.
 */
package app.report;

import android.content.Context;

public class ReportGateway {

    public static ReportService impl = new ReportServiceImpl();

    public static String getDeviceInfo() {
        // true asks for the encoded form; getDeviceInfoRaw passes false.
        return ((ReportServiceImpl)impl).buildDeviceInfo(true);
    }

    public static String sendReport(Context context, String appId, String namespace, String token, long retryStart, String message) {
        // Passes isDelay as true; sendReportNow is the same call with false.
        return ((ReportServiceImpl)impl).sendReport(context, appId, namespace, token, retryStart, true, message);
    }

    public static String decrypt(String content, String version) {
        return ((ReportServiceImpl)impl).decrypt(content, version);
    }

    public static String getDeviceInfoRaw() {
        return ((ReportServiceImpl)impl).buildDeviceInfo(false);
    }

    public static String sendReportNow(Context context, String appId, String namespace, String token, long retryStart, String message) {
        return ((ReportServiceImpl)impl).sendReport(context, appId, namespace, token, retryStart, false, message);
    }
}
