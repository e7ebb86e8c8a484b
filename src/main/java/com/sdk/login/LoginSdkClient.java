package com.sdk.login;

import android.content.Context;

import com.sdk.base.BaseClient;
import com.sdk.callback.CallBack;
import com.sdk.debug.DebugFlags;
import com.sdk.mobile.config.MobileConfig;

import java.util.List;

/**
 * Client set up with a {@link MobileConfig}.
 */
public class LoginSdkClient<T> extends BaseClient<T> {
    /**
     * The value is used as given.
     */
    public static final String logTag = "a";

    static {
        // reading the flag initialises its class
        boolean out = DebugFlags.enabled;
    }

    /**
     * The listener goes to super before callerInfoList, and each client gets its own new
     * MobileConfig.
     */
    public LoginSdkClient(Context context, List<String> callerInfoList, CallBack<T> listener) {
		super(context, listener, callerInfoList, new MobileConfig());
    }

}
