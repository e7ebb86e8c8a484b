/*
 * Single-method callback that hands over the downloaded logo as a Bitmap.
 */
package com.ixrenix.jiyansdk.ui;

import android.graphics.Bitmap;

/**
 * Receives the logo that CustomUIConfig.logoDownloadInterface fetched.
 */
public interface LogoDownloadCallback {
    void result(Bitmap bitmap);
}
