/*
 * Stand-in for the MSA device-identifier SDK's answer codes of MdidSdkHelper.InitSdk (see MdidSdkHelper).
 */
package com.bun.miitmdid.core;

public final class ErrorCode {

    /** The ids were handed to the listener during the call. */
    public static final int INIT_INFO_RESULT_OK = 1008610;
    /** The device gives no ids. */
    public static final int INIT_ERROR_DEVICE_NOSUPPORT = 1008612;
    /** The listener gets the ids later. */
    public static final int INIT_INFO_RESULT_DELAY = 1008614;

    private ErrorCode() {
    }
}
