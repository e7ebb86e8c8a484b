/*
 * Reports whether this app's own package holds a permission; AppContext.context must be set first,
 * or a NullPointerException is thrown.
 */
package app.core;

import android.content.Context;
import android.content.pm.PackageManager;

public class PermissionUtils {
    public static boolean hasPermission(String permission) {
        Context context = AppContext.context;
        return context.getPackageManager().checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
    }
}
