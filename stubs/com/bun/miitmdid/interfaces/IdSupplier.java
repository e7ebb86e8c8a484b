/*
 * Stand-in for the MSA device-identifier SDK's id holder (see com.bun.miitmdid.core.MdidSdkHelper).
 */
package com.bun.miitmdid.interfaces;

public interface IdSupplier {

    String getOAID();
}
