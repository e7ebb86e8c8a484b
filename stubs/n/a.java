// Stand-in: the pre-login of the unicom carrier's one-click login SDK (obfuscated names): answers
// on a gateway thread with an access code made from the inputs, the masked number of the device's
// line and an expiry (epoch ms), or with a failure status.
package n;

import android.content.Context;
import android.text.TextUtils;

import carrier.Gateway;

import org.json.JSONObject;

public class a {
    private static a instance;
    private final Context context;

    private a(Context context) {
        this.context = context;
    }

    public static synchronized a m(Context context) {
        if (instance == null) {
            instance = new a(context.getApplicationContext());
        }
        return instance;
    }

    public void k(final int timeoutSeconds, final h0.a<Object> listener) {
        Gateway.answer(new Runnable() {
            public void run() {
                String seq = Gateway.token(r.a.clientId, "seq").substring(0, 16);
                String number = Gateway.number(context);
                if (TextUtils.isEmpty(r.a.clientId) || TextUtils.isEmpty(r.a.clientInfo)) {
                    listener.a(1, 302, "app not valid", seq);
                    return;
                }
                if (TextUtils.isEmpty(number)) {
                    listener.a(1, 3012, "gateway gives no number", seq);
                    return;
                }
                JSONObject res = new JSONObject();
                try {
                    res.put("accessCode", Gateway.token(r.a.clientId, r.a.clientInfo, number));
                    res.put("fakeMobile", Gateway.mask(number));
                    res.put("exp", System.currentTimeMillis() + 600 * 1000L);
                } catch (Exception ignored) {
                }
                listener.b(0, "success", 0, res.toString(), seq);
            }
        });
    }
}
