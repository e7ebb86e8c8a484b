/*
 * Drives the SdkManager pre-login and one-click login, parses each JSON reply and reports the
 * outcome to an AuthResultHandler. preLogin initialises SdkManager with the app id and key from
 * SdkConfig before it requests pre-login; it is the only method here that calls init. Each reply
 * arrives in SdkCallback.onResult, is logged and then parsed. Parsed values are stored in
 * SdkConfig, and the handler receives either a value or an AuthException, never both, through
 * MainThread.runOnMain. timeoutConfig is shared by both requests and is replaced by setTimeout.
 */
package auth.telecom;

import android.text.TextUtils;

import carrier.telecom.sdk.auth.config.TimeoutConfig;

import carrier.telecom.sdk.auth.api.SdkCallback;
import carrier.telecom.sdk.auth.api.SdkManager;

import app.SdkConfig;

import app.core.AppContext;
import app.core.AuthException;
import app.core.AuthResultHandler;
import app.core.Logger;
import app.core.MainThread;

import org.json.JSONException;
import org.json.JSONObject;

public class TelecomAuthHelper {

    /**
     * Three millisecond values, 5000, 5000 and 10000 at start; setTimeout restores exactly these
     * for a non-positive input.
     */
    public static TimeoutConfig timeoutConfig = new TimeoutConfig(5000, 5000, 10000);
    public static Boolean debugEnabled = Boolean.FALSE;

    public static String getAuthClassName() {
        // Fixed class-name string used here as the log tag.
        return "com.ixrenix.jiyansdk.telecom.AuthHelper";
    }

    public static void handlePreLoginResult(String result, final AuthResultHandler callback) {
        parsePreLoginResponse(result, callback);
    }

    /**
     * Generic so that any value type can pass; the handler call is wrapped in a MainThread.Task
     * and handed to MainThread.runOnMain.
     */
    public static <T> void notifyOnMainThread(final T callbackValue, final AuthException callbackError, final AuthResultHandler callback) {
        MainThread.runOnMain(new MainThread.Task() {
            @Override
            public void execute() {
                callback.handler(callbackValue, callbackError);
            }
        });
    }

    public static void oneClickLogin(final AuthResultHandler callback) {
        Logger.i(getAuthClassName(), "电信OneClickLogin输入", SdkConfig.getLoginParams());

        SdkManager.getInstance().requestLogin(timeoutConfig, new SdkCallback() {
            @Override
            public void onResult(String result) {
                Logger.i(getAuthClassName(), "电信OneClickLogin输出", result);
                parseOneClickResponse(result, callback);
            }
        });
    }

    public static void parsePreLoginResponse(String responseBody, final AuthResultHandler callback) {
        JSONObject jsonResponse = null;
        AuthException callbackError = null;
        try {
            jsonResponse = new JSONObject(responseBody);
            String msg = jsonResponse.optString("msg");
            int result = jsonResponse.optInt("result");
            // The error code is the numeric result as text, so result 2 gives code "2"; the raw
            // body is kept as the third argument.
            if (result == 0) {
                // A success reply without a data object leaves data null, so the next line throws
                // NullPointerException and the catch reports code 99999.
                JSONObject data = jsonResponse.optJSONObject("data");
                String accessCode = data.optString("accessCode");
                String number = data.optString("number");
                int expiredTime = data.optInt("expiredTime");
                SdkConfig.setAccessCode(accessCode);
                SdkConfig.setPhoneNumber(number);
                // A missing expiredTime reads as 0 and is stored as the string "0".
                SdkConfig.setExpiredTime(String.valueOf(expiredTime));
                notifyOnMainThread(SdkConfig.getPreLoginInfo(), null, callback);
            } else {
                callbackError = new AuthException("" + result, msg, responseBody);
                notifyOnMainThread(null, callbackError, callback);
            }
        } catch (Exception e) {
            // Malformed JSON maps to 90011 and any other exception to 99999; both keep the raw
            // body.
            if (e instanceof JSONException) {
                callbackError = new AuthException("90011", e.getMessage(), responseBody);
            } else {
                callbackError = new AuthException("99999", e.getMessage(), responseBody);
            }
            notifyOnMainThread(null, callbackError, callback);
        } finally {
            // Every failure path in this method sets callbackError before reaching here, so each
            // one is logged.
            if (callbackError != null) {
                Logger.e(getAuthClassName(), "电信PreLogin结果解析异常", callbackError);
            }
        }
    }

    public static void parseOneClickResponse(String responseBody, final AuthResultHandler callback) {
        JSONObject jsonResponse = null;
        AuthException callbackError = null;
        try {
            jsonResponse = new JSONObject(responseBody);
            String msg = jsonResponse.optString("msg");
            int result = jsonResponse.optInt("result");
            // This error is built inline and callbackError stays null, so the finally block does
            // not log it.
            if (result != 0) {
                notifyOnMainThread(null, new AuthException("" + result, msg, jsonResponse.toString()), callback);
                return;
            }
            JSONObject data = jsonResponse.optJSONObject("data");
            String accessCode = data.optString("accessCode");
            String authCode = data.optString("authCode");
            // Both codes must be non-empty. optString yields an empty string for a missing key,
            // which sends the reply to the error branch with result 0.
            if (!TextUtils.isEmpty(accessCode) && !TextUtils.isEmpty(authCode)) {
                SdkConfig.setLoginAccessCode(accessCode);
                SdkConfig.setAuthCode(authCode);
                // After saving the new pair, this clears the pre-login expiry and access code that
                // parsePreLoginResponse stored.
                SdkConfig.setExpiredTime("");
                SdkConfig.setAccessCode("");
                notifyOnMainThread(accessCode, null, callback);
            } else {
                callbackError = new AuthException("" + result, msg, responseBody);
                notifyOnMainThread(null, callbackError, callback);
            }
        } catch (Exception e) {
            if (e instanceof JSONException) {
                callbackError = new AuthException("90011", e.getMessage(), responseBody);
            } else {
                callbackError = new AuthException("99999", e.getMessage(), responseBody);
            }
            notifyOnMainThread(null, callbackError, callback);
        } finally {
            if (callbackError != null) {
                Logger.e(getAuthClassName(), "电信OneClickLogin结果解析异常", callbackError);
            }
        }
    }

    public static void preLogin(final AuthResultHandler callback) {
        String appId = SdkConfig.getAppId();
        String appKey = SdkConfig.getAppKey();
        Logger.i(getAuthClassName(), "电信PreLogin输入", appId, appKey);
        // init runs on every preLogin with the context from AppContext; the pre-login request then
        // uses the current timeoutConfig.
        SdkManager.getInstance().init(AppContext.context, appId, appKey, false);
        SdkManager.getInstance().requestPreLogin(timeoutConfig, new SdkCallback() {
            @Override
            public void onResult(String result) {
                Logger.i(getAuthClassName(), "电信PreLogin输出", result);
                handlePreLoginResult(result, callback);
            }
        });
    }

    public static void setTimeout(int timeout) {
        if (timeout <= 0) {
            timeoutConfig = new TimeoutConfig(5000, 5000, 10000);
            return;
        }
        // Input is in whole seconds: 3 gives 3000, 3000 and (3*2+1)*1000 = 7000 ms. The int
        // arithmetic overflows once timeout exceeds 1073741, where (2n+1)*1000 passes
        // Integer.MAX_VALUE.
        timeoutConfig = new TimeoutConfig(timeout * 1000, timeout * 1000, (timeout * 2 + 1) * 1000);
    }
}
