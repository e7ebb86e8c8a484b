// Stand-in: the client of the mobile carrier's one-click login SDK (obfuscated names): pre-login,
// number fetch (masked number of the device's line) and login (a token made from the inputs),
// answered through the listener on a gateway thread. resultCode 103000 is success.
package g;

import android.content.Context;
import android.text.TextUtils;

import carrier.Gateway;

import org.json.JSONObject;

public class a {
    private static a client;
    private final Context context;
    private long timeoutMillis = 8000;
    private String number = "";

    private a(Context context) {
        this.context = context;
    }

    public static synchronized a p(Context context) {
        if (client == null) {
            client = new a(context.getApplicationContext());
        }
        return client;
    }

    public void d(long timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    /** Pre-login: the app must be known and the line must give its number. */
    public void n(final String appId, final String appKey, final b_2 listener) {
        Gateway.answer(new Runnable() {
            public void run() {
                listener.a(0, check(appId, appKey));
            }
        });
    }

    /** Number fetch: the masked number of the line. */
    public void q(final String appId, final String appKey, final b_2 listener, int type) {
        Gateway.answer(new Runnable() {
            public void run() {
                JSONObject r = check(appId, appKey);
                try {
                    if (r.getInt("resultCode") == 103000) {
                        number = Gateway.number(context);
                        r.put("securityphone", Gateway.mask(number));
                    }
                } catch (Exception ignored) {
                }
                listener.a(0, r);
            }
        });
    }

    /** Login: a token for the app and the number fetched before. */
    public void m(final String args, final b_2 listener) {
        Gateway.answer(new Runnable() {
            public void run() {
                JSONObject r = new JSONObject();
                try {
                    JSONObject in = new JSONObject(args);
                    r = TextUtils.isEmpty(number) ? result(103111, "no number fetched") : check(in.optString("appId"), in.optString("appKey"));
                    if (r.getInt("resultCode") == 103000) {
                        r.put("token", Gateway.token(in.optString("appId"), number));
                        number = "";
                    }
                } catch (Exception e) {
                    r = result(102507, e.getMessage());
                }
                listener.a(0, r);
            }
        });
    }

    private JSONObject check(String appId, String appKey) {
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
            return result(103101, "app not valid");
        }
        if (TextUtils.isEmpty(Gateway.number(context))) {
            return result(103111, "gateway gives no number");
        }
        return result(103000, "success");
    }

    private static JSONObject result(int code, String desc) {
        JSONObject r = new JSONObject();
        try {
            r.put("resultCode", code);
            r.put("desc", desc);
        } catch (Exception ignored) {
        }
        return r;
    }
}
