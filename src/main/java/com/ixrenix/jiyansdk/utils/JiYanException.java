/*
 * Error contract holding a code and a message, both as strings.
 */
package com.ixrenix.jiyansdk.utils;

/**
 * The error the login screen and the game read; app.core.AuthException is the one the carrier
 * helpers raise.
 */
public interface JiYanException {
    String getCode();

    String getMsg();
}
