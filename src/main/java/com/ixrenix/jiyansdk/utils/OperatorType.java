/*
 * Turns a Carrier into its name by calling Carrier.toName unchanged.
 */
package com.ixrenix.jiyansdk.utils;

import app.core.Carrier;

/**
 * The SDK's name for app.core.Carrier's names ("mobile", "unicom", "telecom").
 */
public class OperatorType {
    public static String getString(Carrier carrier) {
        return Carrier.toName(carrier);
    }
}
