/*
 * Forwards the carrier lookup for a context straight to NetworkUtils.carrierOf and adds nothing.
 */
package com.ixrenix.jiyansdk.utils;

import android.content.Context;

import app.core.Carrier;
import app.core.NetworkUtils;

/**
 * The SDK's name for app.core.NetworkUtils' carrier lookup.
 */
public class NetworkInfo {
    public static Carrier getOperatorType(Context context) {
        return NetworkUtils.carrierOf(context);
    }
}
