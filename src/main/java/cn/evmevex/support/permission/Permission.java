/*
 * Named permission groups to pass to PermissionKit.permission(String[]).
 */
package cn.evmevex.support.permission;

import android.Manifest;

public class Permission {

    public static class Group {
        public static final String[] STORAGE = new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
    }
}
