/*
 * Sets up the SDK's app credentials in one of two ways. Real values supplied by the caller are
 * checked and stored in SdkConfig directly. If all three values equal the placeholder, device and
 * network checks run first, then the credentials are fetched over HTTP: runPreCheck, then
 * handleResponse, then parseResponse, which stores them. Each path ends in postCallback, which
 * reports on the main thread with null data, so a null exception means success. On success
 * SdkConfig holds the credentials and the carrier name.
 */
package app.auth.init;

import android.content.Context;
import android.text.TextUtils;

import app.core.AppContext;
import app.core.AuthException;
import app.core.AuthResultHandler;
import app.core.Carrier;
import app.core.HttpCallback;
import app.core.HttpUtils;
import app.core.Logger;
import app.core.MainThread;
import app.core.NetworkType;
import app.core.NetworkUtils;

import app.SdkConfig;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 即验Init能力
 */
public class JiyanInit {

    /**
     * 检查初始化信息
     */

    public static void initWithCredentials(String appId, String appKey, String appSecret, final AuthResultHandler resultHandler) {
        // All three values must equal the placeholder. If only one or two match, the values are
        // treated as real credentials and validated below.
        boolean isDefault = "DEFAULT_APP_INFO".equals(appId)
                && "DEFAULT_APP_INFO".equals(appKey)
                && "DEFAULT_APP_INFO".equals(appSecret);
        if (isDefault) {
            runPreCheck(resultHandler);
            return;
        }
        // appId is checked first, so an empty appId with an empty key and secret gives 90007, not
        // 90006. Either appKey or appSecret may be empty on its own; only both empty is rejected.
        if (TextUtils.isEmpty(appId)) {
            AuthException exception = new AuthException("90007", "", "appId不能为空");
            Logger.e("com.ixrenix.jiyansdk.jiyan.AuthHelper", "即验Init检查", exception);
            postCallback(null, exception, resultHandler);
            return;
        } else if (TextUtils.isEmpty(appKey) && TextUtils.isEmpty(appSecret)) {
            AuthException exception = new AuthException("90006", "", "appKey和appSecret不能同时为空");
            Logger.e("com.ixrenix.jiyansdk.jiyan.AuthHelper", "即验Init检查", exception);
            postCallback(null, exception, resultHandler);
            return;
        }
        // No carrier or network checks run on this path, so the carrier name is stored whatever
        // its value.
        SdkConfig.setAppId(appId);
        SdkConfig.setAppKey(appKey);
        SdkConfig.setAppSecret(appSecret);
        Carrier carrier = NetworkUtils.getCarrier();
        SdkConfig.setCarrier(Carrier.toName(carrier));
        // Success is reported as null data with a null exception.
        postCallback(null, null, resultHandler);


    }

    /**
     * 运行前置检查条件
     */
    public static void runPreCheck(final AuthResultHandler resultHandler) {
        try {

            // An empty name fails with 90003. This includes the "" that getPackageName returns
            // when the lookup throws.
            final String packageName = getPackageName(AppContext.context);
            if (TextUtils.isEmpty(packageName)) {
                AuthException exception = new AuthException("90003");
                Logger.e("com.ixrenix.jiyansdk.jiyan.AuthHelper", "即验Init检查", exception);
                postCallback(null, exception, resultHandler);
                return;
            }
            Carrier carrier = NetworkUtils.getCarrier();
            // The checks run in order: carrier, then unknown network, then Wi-Fi. The first
            // failure decides the code, so a device with no SIM on Wi-Fi gets 10004, not 10003.
            if ((carrier == Carrier.UNKNOW) || (carrier == Carrier.NOSIM)) {
                AuthException exception = new AuthException("10004");
                Logger.e("com.ixrenix.jiyansdk.jiyan.AuthHelper", "即验Init检查", exception);
                postCallback(null, exception, resultHandler);
                return;
            }
            NetworkType networkType = NetworkUtils.getNetworkType();
            if (networkType == NetworkType.UNKNOW) {
                AuthException exception = new AuthException("10001");
                Logger.e("com.ixrenix.jiyansdk.jiyan.AuthHelper", "即验Init检查", exception);
                postCallback(null, exception, resultHandler);
                return;
            }
            if (networkType == NetworkType.WIFI) {
                AuthException exception = new AuthException("10003");
                Logger.e("com.ixrenix.jiyansdk.jiyan.AuthHelper", "即验Init检查", exception);
                postCallback(null, exception, resultHandler);
                return;
            }
            // Reached only when every device check passes; a failed check returns before SdkConfig
            // is reset.
            SdkConfig.reset();

            String carrierName = Carrier.toName(carrier);
            Map<String, String> params = new HashMap<>();
            params.put("packageName", packageName);
            params.put("type", "0");
            params.put("carrier", carrierName);
            params.put("sdkVersion", getSdkVersion());
            JSONObject inputArgs = new JSONObject(params);

            Logger.i("com.ixrenix.jiyansdk.jiyan.AuthHelper", "即验Init输入", inputArgs);

            Map<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json;charset=utf-8");
            // The system property jiyan.init.url overrides the built-in endpoint. Both callbacks
            // go to handleResponse; a transport error passes an empty body together with the
            // exception.
            HttpUtils.post(headers, System.getProperty("jiyan.init.url", "https://www.auth-service.example/ytx-api/v1.0.0/loginToken/getApp"), inputArgs.toString(), new HttpCallback() {
                @Override
                public void onSuccess(String response) {
                    handleResponse(response, null, resultHandler);
                }

                @Override
                public void onError(Exception e) {
                    handleResponse("", e, resultHandler);
                }
            });


        } catch (Exception exp) {
            // Any exception thrown while building or sending the request is reported with an empty
            // code and the exception's message.
            AuthException exception = new AuthException("", exp.getMessage(), "");
            Logger.e("com.ixrenix.jiyansdk.jiyan.AuthHelper", "即验Init检查异常", exception);
            postCallback(null, exception, resultHandler);
        }
    }

    public static void handleResponse(String response, Exception e, final AuthResultHandler resultHandler) {
        parseResponse(response, e, resultHandler);
    }

    /**
     * Asks the package manager for the app's own package. Any failure, including a null context,
     * returns "", which runPreCheck rejects.
     */
    public static String getPackageName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).packageName;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Sent as the sdkVersion field of the init request.
     */
    public static String getSdkVersion() {
        return "4.0.0";
    }

    /**
     * 解析初始化接口返回结果
     */
    public static void parseResponse(String response, Exception e, AuthResultHandler resultHandler) {
        // Logged before branching, so the raw body and any error are both recorded.
        Logger.i("com.ixrenix.jiyansdk.jiyan.AuthHelper", "即验Init输出", response, e);
        // A transport error takes priority and the body is ignored. Code 10002 carries the
        // exception message as both message and detail.
        if (e != null) {
            AuthException exception = new AuthException("10002", e.getMessage(), e.getMessage());
            Logger.e("com.ixrenix.jiyansdk.jiyan.AuthHelper", "即验Init检查结果解析异常", exception);
            postCallback(null, exception, resultHandler);
        } else {
            try {
                JSONObject json = new JSONObject(response);
                String code = json.optString("code");
                String msg = json.optString("msg");
                String created = json.optString("created");
                JSONObject data = json.optJSONObject("data");
                // Only the string "0" counts as success. optString returns "" for a missing code,
                // so a body without a code goes to the else branch with an empty code. If data is
                // absent, optJSONObject returns null, the read below throws, and the catch reports
                // 99999.
                if ("0".equals(code)) {
                    String appId = data.optString("appId");
                    String appKey = data.optString("appKey");
                    String appSecret = data.optString("appSecret");

                    boolean appIdEmpty = TextUtils.isEmpty(appId);
                    boolean appKeyEmpty = TextUtils.isEmpty(appKey);
                    boolean appSecretEmpty = TextUtils.isEmpty(appSecret);

                    // Same order as initWithCredentials: appId first, then key and secret
                    // together. Here the raw response is the detail text.
                    if (appIdEmpty) {
                        AuthException exception = new AuthException("90007", "", response);
                        postCallback(null, exception, resultHandler);
                    } else if (appKeyEmpty && appSecretEmpty) {
                        AuthException exception = new AuthException("90006", "", response);
                        postCallback(null, exception, resultHandler);
                    } else {
                        SdkConfig.setAppId(appId);
                        SdkConfig.setAppKey(appKey);
                        SdkConfig.setAppSecret(appSecret);
                        Carrier carrier = NetworkUtils.getCarrier();
                        SdkConfig.setCarrier(Carrier.toName(carrier));
                        postCallback(null, null, resultHandler);
                    }
                } else {
                    // The server's own code and msg are passed through, with the whole body as
                    // detail.
                    AuthException exception = new AuthException(code, msg, response);
                    postCallback(null, exception, resultHandler);
                }
            } catch (Exception exp) {
                AuthException exception;
                // A body that is not a JSON object raises JSONException and gives 90011; any other
                // runtime failure gives 99999.
                if (exp instanceof JSONException) {
                    exception = new AuthException("90011", exp.getMessage(), response);
                } else {
                    exception = new AuthException("99999", exp.getMessage(), response);
                }
                postCallback(null, exception, resultHandler);
                Logger.e("com.ixrenix.jiyansdk.jiyan.AuthHelper", "initJiYanSDK", exception);
            }
        }
    }

    /**
     * T lets a caller pass any data type; in this class the data is null on every call. The
     * handler is invoked from the posted task, not directly.
     */
    public static <T> void postCallback(final T data, final AuthException exception, final AuthResultHandler resultHandler) {
        MainThread.runOnMain(new MainThread.Task() {
            @Override
            public void execute() {
                resultHandler.handler(data, exception);
            }
        });
    }
}
