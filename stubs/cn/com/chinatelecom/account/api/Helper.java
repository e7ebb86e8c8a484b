// Stand-in for the carrier (telecom) account SDK's native-backed Helper: builds the report request
// text from its inputs, gives back the content as it came (no key here) and describes the device.
package cn.com.chinatelecom.account.api;

import android.content.Context;
import android.os.Build;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public class Helper {

    /**
     * The request text for a report: its inputs as JSON.
     */
    public static String dnepah(Context context, String appId, String namespace, String token, long retryStart,
                                boolean encrypt, boolean isDelay, String message) {
        try {
            return new JSONObject().put("appId", appId).put("namespace", namespace).put("token", token)
                    .put("retryStart", retryStart).put("encrypt", encrypt).put("delay", isDelay)
                    .put("message", message).toString();
        } catch (JSONException e) {
            return "";
        }
    }

    /**
     * The server content, unchanged: this stand-in holds no key.
     */
    public static byte[] dnepmret(byte[] content, String version) {
        return content;
    }

    /**
     * Device description (brand, model, OS version); Base64 of it when encode is set.
     */
    public static String cepahsul(boolean encode) {
        String info;
        try {
            info = new JSONObject().put("brand", Build.BRAND).put("model", Build.MODEL)
                    .put("os", Build.VERSION.RELEASE).toString();
        } catch (JSONException e) {
            info = "";
        }
        return encode ? Base64.encodeToString(info.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP) : info;
    }
}
