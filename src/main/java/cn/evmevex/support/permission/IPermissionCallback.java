/*
 * Callback contract for PermissionKit.request. A request with both grants and refusals gets
 * onGranted first, then onDenied.
 */
package cn.evmevex.support.permission;

import java.util.List;

/**
 * Result of one PermissionKit request: onGranted and/or onDenied, then always onProxyFinish.
 */
public interface IPermissionCallback {

    /** @param allGranted true when every requested permission is granted */
    void onGranted(List<String> permissions, boolean allGranted);

    /** @param neverAsk true when a denied permission will not be asked for again by the system */
    void onDenied(List<String> permissions, boolean neverAsk);

    /**
     * Comes last on every path, so it is the place to release anything held for the request.
     */
    void onProxyFinish();
}
