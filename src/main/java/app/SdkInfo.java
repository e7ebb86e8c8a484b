/*
 * Holds the SDK version; VERSION is a compile-time constant, so Java callers inline its text.
 */
package app;

/**
 * 本SDK的版本信息, read by ReportEntry into the "sv" field of each report.
 */
public class SdkInfo {
    public static final String VERSION = "1.0";

    public static String getVersion() {
        return VERSION;
    }
}
