/*
 * Stand-in for the MSA device-identifier SDK (the phone makers' OAID service, a vendor AAR that the
 * registries here do not serve): only the members MsaDeviceIdsHandler calls. It answers at once, with
 * the device's Android id as its OAID; a device without an Android id is not supported.
 */
package com.bun.miitmdid.core;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.bun.miitmdid.interfaces.IIdentifierListener;

public final class MdidSdkHelper {

    private MdidSdkHelper() {
    }

    /** Reads the ids and hands them to the listener; the answer is one of ErrorCode's codes. */
    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(androidId)) {
            return ErrorCode.INIT_ERROR_DEVICE_NOSUPPORT;
        }
        listener.OnSupport(true, () -> androidId);
        return ErrorCode.INIT_INFO_RESULT_OK;
    }
}
