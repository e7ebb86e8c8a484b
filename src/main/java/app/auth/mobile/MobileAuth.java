/*
 * Drives a lazily created client through three steps: pre-login, login and one-click login. Each
 * step turns the client's JSON reply into an AuthResultHandler callback on the main thread. Each
 * public call logs its input, passes the client a callback, and sends the reply to a parse method.
 * That method treats resultCode 103000 as success and writes the results into SdkConfig.
 * preLoginAndLogin chains pre-login and login using the mobile id and key from SdkConfig. Parse
 * failures map to 90011 for JSON errors and 99999 for anything else.
 */
package app.auth.mobile;

import app.core.AppContext;
import app.core.AuthException;
import app.core.AuthResultHandler;
import app.core.Logger;
import app.core.MainThread;

import app.SdkConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 移动能力
 */
public class MobileAuth {
    /**
     * Shared by all calls. volatile, together with the synchronized getClient, makes sure the
     * client is created once and seen by every thread.
     */
    public static volatile g.a sdkClient;

    /**
     * Read only when the client is first built; values at or below zero fall back to 8.
     */
    public static int timeoutSeconds = 8;

    /**
     * Synchronized so concurrent first calls build a single client. The timeout is applied only at
     * creation, so calling setTimeoutSeconds later leaves the existing client unchanged.
     */
    public static synchronized g.a getClient() {
        if (sdkClient != null) {
            return sdkClient;
        }

        sdkClient = g.a.p(AppContext.context);
        // For example, 0 or -3 becomes 8 and is passed on as 8000, while 15 is passed on as 15000.
        int second = timeoutSeconds <= 0 ? 8 : timeoutSeconds;
        sdkClient.d(second * 1000L);
        return sdkClient;
    }

    /**
     * Not validated here; getClient replaces non-positive values.
     */
    public static void setTimeoutSeconds(int seconds) {
        MobileAuth.timeoutSeconds = seconds;
    }


    /**
     * 加速预登录
     */
    public static void preLogin(String appId, String appKey, final AuthResultHandler callback) {
        Logger.i(getTag(), "移动PreLogin输入", appId, appKey);
        // The int argument of the reply is ignored; only the JSON object is parsed.
        getClient().n(appId, appKey, new g.b_2() {
            @Override
            public void a(int i, JSONObject jsonObject) {
                Logger.i(getTag(), "移动PreLogin输出", jsonObject);
                parseResult(jsonObject, callback);
            }
        });
    }

    /**
     * 一键登录预取号
     */
    public static void login(String appId, String appKey, final AuthResultHandler callback) {
        Logger.i(getTag(), "移动Login输入", appId, appKey);
        getClient().q(appId, appKey, new g.b_2() {
            @Override
            public void a(int i, JSONObject jsonObject) {
                Logger.i(getTag(), "移动Login输出", jsonObject);
                parseLoginResult(jsonObject, callback);
            }
        }, -1);
    }


    /**
     * 一键登录接口
     */
    public static void oneClickLogin(final AuthResultHandler callback) {
        // The arguments come prebuilt from SdkConfig rather than from parameters.
        String inputArgs = SdkConfig.getOneClickLoginArgs();
        Logger.i(getTag(), "移动OneClickLogin输入", inputArgs);
        getClient().m(inputArgs, new g.b_2() {
            @Override
            public void a(int i, JSONObject jsonObject) {
                Logger.i(getTag(), "移动OneClickLogin输出", jsonObject);
                parseOneClickResult(jsonObject, callback);
            }
        });
    }

    public static void parseResult(JSONObject response, AuthResultHandler callback) {
        parsePreLoginResult(response, callback);
    }

    /**
     * 解析预登录结果
     */
    public static void parsePreLoginResult(JSONObject response, AuthResultHandler callback) {
        AuthException exception = null;
        try {
            // getInt throws JSONException when resultCode is missing or cannot be read as an int,
            // which leads to 90011.
            int resultCode = response.getInt("resultCode");
            // 103000 表示成功
            if (resultCode == 103000) {
                postCallback(null, null, callback);
                return;
            }
            // Any other code becomes the exception code, with the full JSON as message and detail;
            // for example, 102101 becomes "102101".
            exception = new AuthException(resultCode + "", response.toString(), response.toString());
            postCallback(null, exception, callback);
        } catch (Exception e) {
            if (e instanceof JSONException) {
                exception = new AuthException("90011", e.getMessage(), response.toString());
            } else {
                exception = new AuthException("99999", e.getMessage(), response.toString());
            }
            postCallback(null, exception, callback);

        } finally {
            // The finally block logs both non-success codes and parse failures. On success the
            // method returns with exception still null, so nothing is logged.
            if (exception != null) {
                Logger.e(getTag(), "移动PreLogin结果解析异常", exception);
            }
        }
    }

    /**
     * 解析Login结果
     */
    public static void parseLoginResult(JSONObject response, AuthResultHandler callback) {
        AuthException exception = null;
        try {
            int resultCode = response.getInt("resultCode");
            if (resultCode == 103000) {
                // getString throws when securityphone is missing, so a success code without that
                // field is reported as 90011 and nothing is stored.
                String securityPhone = response.getString("securityphone");
                SdkConfig.setSecurityPhone(securityPhone);
                // These values are written before getInnerToken is read for the callback data.
                SdkConfig.setAuthCode("");
                SdkConfig.setTimeout("600");
                postCallback(SdkConfig.getInnerToken(), null, callback);
                return;
            }
            exception = new AuthException(resultCode + "", response.toString(), response.toString());
            postCallback(null, exception, callback);
        } catch (Exception e) {
            if (e instanceof JSONException) {
                exception = new AuthException("90011", e.getMessage(), response.toString());
            } else {
                exception = new AuthException("99999", e.getMessage(), response.toString());
            }
            postCallback(null, exception, callback);

        } finally {
            if (exception != null) {
                Logger.e(getTag(), "移动Login结果解析异常", exception);
            }
        }
    }


    /**
     * 解析Oneclick结果
     */
    public static void parseOneClickResult(JSONObject response, AuthResultHandler callback) {
        AuthException exception = null;
        try {
            int resultCode = response.getInt("resultCode");
            if (resultCode == 103000) {
                // Unlike login, optString yields "" for a missing token, so success is still
                // reported with an empty token.
                String token = response.optString("token");
                SdkConfig.setToken(token);
                // The timeout is cleared here, whereas login sets it to "600".
                SdkConfig.setTimeout("");
                SdkConfig.setAuthCode("");
                postCallback(token, null, callback);
                return;
            }
            exception = new AuthException(resultCode + "", response.toString(), response.toString());
            postCallback(null, exception, callback);
        } catch (Exception e) {
            if (e instanceof JSONException) {
                exception = new AuthException("90011", e.getMessage(), response.toString());
            } else {
                exception = new AuthException("99999", e.getMessage(), response.toString());
            }
            postCallback(null, exception, callback);

        } finally {
            if (exception != null) {
                Logger.e(getTag(), "移动OneClickLogin结果解析异常", exception);
            }
        }
    }


    public static String getTag() {
        return "com.ixrenix.jiyansdk.mobile.AuthHelper";
    }

    /**
     * The data passed is null, the inner token, or the token string, depending on the caller.
     */
    public static <T> void postCallback(final T data, final AuthException exception, final AuthResultHandler callback) {
        MainThread.runOnMain(new MainThread.Task() {
            @Override
            public void execute() {
                callback.handler(data, exception);
            }
        });
    }

    /**
     * 即验免密登录接口
     */
    public static void preLoginAndLogin(final AuthResultHandler handler) {
        // Read once and captured, so login uses the same pair that preLogin used.
        final String appId = SdkConfig.getMobileAppId();
        final String appKey = SdkConfig.getMobileAppKey();
        preLogin(appId, appKey, new AuthResultHandler() {
            @Override
            public <T> void handler(T data, AuthException authException) {
                if (authException != null) {
                    // On failure the pre-login exception is forwarded and login is not attempted;
                    // data is null here because the pre-login parser always posts null data.
                    postCallback(data, authException, handler);
                } else {
                    // Runs from inside the main-thread callback; login's result, including the
                    // inner token, goes straight to the original handler.
                    login(appId, appKey, handler);
                }
            }
        });
    }
}
