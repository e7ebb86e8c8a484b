/*
 * Stand-in for the MSA device-identifier SDK's listener (see com.bun.miitmdid.core.MdidSdkHelper).
 */
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener {

    /** Whether the device gives ids, and the supplier that holds them (null when it does not). */
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
