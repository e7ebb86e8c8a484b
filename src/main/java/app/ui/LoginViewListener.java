/*
 * Callbacks a login view raises: the close and switch-account taps, a finished one-click login
 * with its token, and an AuthException.
 */
package app.ui;

import app.core.AuthException;

public interface LoginViewListener {

    void clickedCloseButton();

    void clickedSwitchAccountButton();

    void oneClickLoginCompletion(String token);

    void  aExceptionOccurred(AuthException e);
}
