// Stand-in for the carrier login SDK's client base class (com.sdk.base.BaseClient): keeps what it is
// given for the subclass.
package com.sdk.base;

import android.content.Context;

import com.sdk.callback.CallBack;
import com.sdk.mobile.config.MobileConfig;

import java.util.List;

public class BaseClient<T> {
    protected final Context context;
    protected final CallBack<T> callBack;
    protected final List<String> callerInfoList;
    protected final MobileConfig config;

    public BaseClient(Context context, CallBack<T> callBack, List<String> callerInfoList, MobileConfig config) {
        this.context = context;
        this.callBack = callBack;
        this.callerInfoList = callerInfoList;
        this.config = config;
    }
}
