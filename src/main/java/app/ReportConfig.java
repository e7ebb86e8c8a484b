/*
 * Two static fields with no locking or checks, so a flush reads whatever values were last
 * assigned.
 */
package app;

import android.content.Context;

/**
 * 日志上报配置: the app id written into each ReportEntry and the context that the delayed flush of
 * ReportManager (and RecordCache) writes with. Set by the SDK's caller before reports are queued;
 * while appContext is null a flush writes nothing.
 */
public class ReportConfig {
    public static String appId;
    public static Context appContext;
}
