/*
 * Static helpers over the platform's package, activity and intent services, each self-contained
 * and holding no state. Lookups that can fail (process name, package info, version, label) return
 * "" or false instead of throwing. The two intent starters log ActivityNotFoundException instead
 * of passing it on, so callers need no try block. startExternalIntent builds on
 * parseExternalIntent, so whatever that method strips from an intent is stripped for both.
 */
package cn.evmevex.support;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;

import java.net.URISyntaxException;
import java.util.List;

public class AppUtils {

    /**
     * Name of the process this code runs in ("" when it cannot be found); the main process is
     * named after the package.
     */
    public static String getProcessName(Context context) {
        // Application.getProcessName exists from API 28 (P) and needs no walk over the process
        // list; an empty result still drops through to the scan below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String name = Application.getProcessName();
            if (!TextUtils.isEmpty(name)) {
                return name;
            }
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A null manager or a null list skips straight to the "" result.
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            int pid = Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                // Matching our own pid picks this process out of the list: with a pid of 1234, the
                // entry whose pid is 1234 gives the name. An entry with a null name is passed
                // over.
                if (info.pid == pid && info.processName != null) {
                    return info.processName;
                }
            }
        }
        return "";
    }

    /**
     * A page's intent URI as an intent that only a browsable app takes: no explicit component or
     * selector, and no URI permission grants.
     */
    public static Intent parseExternalIntent(String uri) throws URISyntaxException {
        Intent intent = Intent.parseUri(uri, Intent.URI_INTENT_SCHEME);
        // With this category added, startActivity only resolves activities whose intent filters
        // declare CATEGORY_BROWSABLE.
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        // Clearing the component and selector makes the system resolve the intent by its action,
        // data and categories. A URI therefore cannot name one exact activity or swap in another
        // intent through its selector.
        intent.setComponent(null);
        intent.setSelector(null);
        // Masks off just the four grant flags and keeps every other flag the URI carried.
        intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
        return intent;
    }

    /**
     * Starts a page's intent URI as {@link #parseExternalIntent} reads it. A URI that cannot be
     * parsed, or no app to open it, is only logged.
     */
    public static void startExternalIntent(Context context, String uri) {
        try {
            // Parse errors and a missing handler end in the catch below; any other runtime
            // exception from startActivity still propagates.
            context.startActivity(parseExternalIntent(uri));
        } catch (URISyntaxException | ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 在浏览器中打开 http 链接. No app to open it is only logged.
     */
    public static void openInBrowser(Context context, String url) {
        try {
            // Uri.parse does not validate, so a malformed URL surfaces only as
            // ActivityNotFoundException, or as whatever app claims the scheme.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * True when the package manager has an entry for the name. Flags 0 asks for no extra details,
     * and NameNotFoundException is the only outcome mapped to false.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The app's label, "" when it has none. */
    public static String getAppName(Context context) {
        // loadLabel resolves the label resource through the package manager; the null check guards
        // the toString call.
        CharSequence label = context.getApplicationInfo().loadLabel(context.getPackageManager());
        return label == null ? "" : label.toString();
    }

    public static String getVersionName(Context context) {
        try {
            // Our own package is always installed, so the catch only satisfies the checked
            // exception. A manifest without versionName yields null, which becomes "".
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
