/*
 * Events the login screen reports to its caller: an error, a completed one-click login with its
 * access code, and taps on the close and switch-account buttons.
 */
package com.ixrenix.jiyansdk.ui;

import com.ixrenix.jiyansdk.utils.JiYanException;

import org.json.JSONException;

public interface LoginActivityCallback {
    void aExceptionOccurred(JiYanException jyException);

    void oneClickLoginCompletion(String accessCode) throws JSONException;

    void clickedCloseButton();

    void clickedSwitchAccountButton();
}
