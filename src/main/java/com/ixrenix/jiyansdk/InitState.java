/*
 * Init phases; exp is one mutable field per constant, shared process-wide.
 */
package com.ixrenix.jiyansdk;

import com.ixrenix.jiyansdk.utils.JiYanException;

/**
 * Where the one-click init stands. FAILED carries the error of the last init in exp.
 */
public enum InitState {
    SUCCESSED,
    FAILED,
    INITING;

    public JiYanException exp;
}
