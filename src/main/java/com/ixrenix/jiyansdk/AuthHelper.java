/*
 * Static entry points for one-click login. Init runs two asynchronous steps: JiyanInit gets
 * credentials, and on success preLogin runs. Either outcome ends in initDone, which publishes
 * SUCCESSED or FAILED to InitStateObserver. preLogin and oneClickLogin pick the carrier helper
 * from SdkConfig.getInitOp(). Every result reaches the caller through deliver, which swallows
 * exceptions thrown by the caller's callback. The login activity and its callback sit in static
 * fields filled through the setters below.
 */
package com.ixrenix.jiyansdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.ixrenix.jiyansdk.ui.LoginActivity;
import com.ixrenix.jiyansdk.ui.LoginActivityCallback;
import com.ixrenix.jiyansdk.utils.CompletionCallback;
import com.ixrenix.jiyansdk.utils.JiYanException;

import app.SdkConfig;
import app.auth.UnicomAuth;
import app.auth.init.JiyanInit;
import app.auth.mobile.MobileAuth;
import app.core.AppContext;
import app.core.AuthException;
import app.core.AuthResultHandler;
import auth.telecom.TelecomAuthHelper;

/**
 * One-click login: the init (app info, then the carrier's pre-login), pre-login and login routed to
 * the helper of the SIM's carrier, and the login screen with its callback.
 */
public class AuthHelper {
    /**
     * Static, so it holds the last activity set until replaced, and closeLoginActivity finishes
     * that one.
     */
    private static Activity loginActivity;
    private static LoginActivityCallback loginActivityCall;

    /**
     * Sets the shared app context, then runs the init.
     */
    public static void initJiYanSDK(Application application, CompletionCallback callback) {
        // The one-argument overload leaves AppContext.context as it is.
        AppContext.context = application;
        initJiYanSDK(callback);
    }

    /**
     * Fetches the app info for the SIM's carrier and pre-fetches the masked number; the state goes
     * INITING, then SUCCESSED or FAILED with the error.
     */
    public static void initJiYanSDK(final CompletionCallback callback) {
        AuthException.ensureInit();
        // INITING is published before the asynchronous work starts, so observers see it even if
        // the handler runs at once.
        InitStateObserver.setState(InitState.INITING);
        // All three credential arguments are the same literal string.
        JiyanInit.initWithCredentials("DEFAULT_APP_INFO", "DEFAULT_APP_INFO", "DEFAULT_APP_INFO", new AuthResultHandler() {
            @Override
            public <T> void handler(T result, AuthException e) {
                // A credential failure skips pre-login and ends init as FAILED.
                if (e != null) {
                    initDone(null, e, callback);
                    return;
                }
                preLogin(new CompletionCallback() {
                    @Override
                    public <R> void handler(R r, JiYanException exception) {
                        // Every error reaching here came through toHandler as an AuthException, so
                        // the cast holds; a null error means success.
                        initDone(r, (AuthException) exception, callback);
                    }
                });
            }
        });
    }

    private static <T> void initDone(T result, AuthException e, CompletionCallback callback) {
        // The error is stored on the enum constant itself, so it is shared and overwritten by the
        // next init that ends in the same state.
        InitState state = e == null ? InitState.SUCCESSED : InitState.FAILED;
        state.exp = e;
        // The caller's callback runs before the state changes, so state observers hear of the
        // outcome after the caller does.
        deliver(result, e, callback);
        InitStateObserver.setState(state);
    }

    public static void preLogin(CompletionCallback callback) {
        AuthResultHandler handler = toHandler(callback);
        // The op must equal "mobile", "unicom" or "telecom" exactly; any other value fails at once
        // with code "90001".
        switch (SdkConfig.getInitOp()) {
            case "mobile":
                // Unlike the other two carriers, the "mobile" case goes through preLoginAndLogin.
                MobileAuth.preLoginAndLogin(handler);
                break;
            case "unicom":
                UnicomAuth.preLogin(handler);
                break;
            case "telecom":
                TelecomAuthHelper.preLogin(handler);
                break;
            default:
                // This error reaches the callback synchronously, on the caller's thread.
                handler.handler(null, new AuthException("90001"));
        }
    }

    public static void oneClickLogin(CompletionCallback callback) {
        AuthResultHandler handler = toHandler(callback);
        switch (SdkConfig.getInitOp()) {
            case "mobile":
                MobileAuth.oneClickLogin(handler);
                break;
            case "unicom":
                UnicomAuth.oneClickLogin(handler);
                break;
            case "telecom":
                TelecomAuthHelper.oneClickLogin(handler);
                break;
            default:
                handler.handler(null, new AuthException("90001"));
        }
    }

    /**
     * Hands the carrier helpers' AuthException on as the JiYanException the callers read.
     */
    private static AuthResultHandler toHandler(final CompletionCallback callback) {
        return new AuthResultHandler() {
            @Override
            public <T> void handler(T result, AuthException e) {
                deliver(result, e, callback);
            }
        };
    }

    /**
     * Exceptions thrown by the callback are printed and dropped, so they never travel back into a
     * carrier helper or the init steps.
     */
    private static <T> void deliver(T result, AuthException e, CompletionCallback callback) {
        try {
            callback.handler(result, e);
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    public static void startLoginActivity(Activity activity, Bundle options, LoginActivityCallback callback) {
        // The callback is stored before the activity starts, so getLoginActivityCall returns it
        // once the screen is up.
        loginActivityCall = callback;
        activity.startActivity(new Intent(activity, LoginActivity.class), options);
    }

    public static void closeLoginActivity() {
        // Does nothing when no activity was set; a finished one stays in the field until
        // setLoginActivity replaces it.
        if (loginActivity != null) {
            loginActivity.finish();
        }
    }

    public static void setLoginActivity(Activity activity) {
        loginActivity = activity;
    }

    public static void setLoginActivityCall(LoginActivityCallback callback) {
        loginActivityCall = callback;
    }

    public static LoginActivityCallback getLoginActivityCall() {
        return loginActivityCall;
    }

    public static String getSDKVersion() {
        return JiyanInit.getSdkVersion();
    }
}
