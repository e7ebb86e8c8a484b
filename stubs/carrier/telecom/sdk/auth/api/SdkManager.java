// Stand-in: the telecom carrier's one-click login SDK: pre-login answers an access code, the
// masked number of the device's line and its validity in seconds; login answers a new access code
// and an auth code made from the inputs. Answers come on a gateway thread; result 0 is success.
package carrier.telecom.sdk.auth.api;

import android.content.Context;
import android.text.TextUtils;

import carrier.Gateway;
import carrier.telecom.sdk.auth.config.TimeoutConfig;

import org.json.JSONObject;

public class SdkManager {
    private static final SdkManager instance = new SdkManager();
    private Context context;
    private String appId = "";
    private String appKey = "";
    private String preLoginCode = "";

    public static SdkManager getInstance() {
        return instance;
    }

    public void init(Context context, String appId, String appKey, boolean debug) {
        this.context = context.getApplicationContext();
        this.appId = appId;
        this.appKey = appKey;
    }

    /**
     * config is ignored here, so no timeout ever ends a request, unlike the carrier SDK, which
     * applies these timeouts to its network calls.
     */
    public void requestPreLogin(TimeoutConfig config, final SdkCallback callback) {
        Gateway.answer(new Runnable() {
            public void run() {
                String number = context == null ? "" : Gateway.number(context);
                JSONObject data = new JSONObject();
                try {
                    if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
                        callback.onResult(result(-64, "app not valid", null));
                        return;
                    }
                    if (TextUtils.isEmpty(number)) {
                        callback.onResult(result(-10001, "gateway gives no number", null));
                        return;
                    }
                    preLoginCode = Gateway.token(appId, appKey, number);
                    data.put("accessCode", preLoginCode);
                    data.put("number", Gateway.mask(number));
                    data.put("expiredTime", 600);
                } catch (Exception ignored) {
                }
                callback.onResult(result(0, "success", data));
            }
        });
    }

    public void requestLogin(TimeoutConfig config, final SdkCallback callback) {
        Gateway.answer(new Runnable() {
            public void run() {
                if (TextUtils.isEmpty(preLoginCode)) {
                    callback.onResult(result(-8003, "no pre-login", null));
                    return;
                }
                JSONObject data = new JSONObject();
                try {
                    data.put("accessCode", Gateway.token(appId, preLoginCode));
                    data.put("authCode", Gateway.token(appKey, preLoginCode));
                } catch (Exception ignored) {
                }
                preLoginCode = "";
                callback.onResult(result(0, "success", data));
            }
        });
    }

    private static String result(int code, String msg, JSONObject data) {
        JSONObject r = new JSONObject();
        try {
            r.put("result", code);
            r.put("msg", msg);
            r.put("data", data);
        } catch (Exception ignored) {
        }
        return r.toString();
    }
}
