/*
 * Picks the server environment number from the manifest's debuggable flag alone, so the build type
 * is the only switch.
 */
package cn.evmevex.support;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * Which server environment the app talks to: 1 (test) for a debuggable build, 3 (production)
 * otherwise.
 */
public class HostModelUtils {

    public static int getHostModel(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0 ? 1 : 3;
    }
}
