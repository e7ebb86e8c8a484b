/*
 * Carries out report sending, decryption and device-info requests by delegating each to static
 * Helper methods; decrypt also converts the input text to bytes through ByteCodec and the result
 * back to text.
 */
package app.report;

import android.content.Context;

import cn.com.chinatelecom.account.api.Helper;

import app.codec.ByteCodec;

public class ReportServiceImpl implements ReportService {

    public String sendReport(Context context, String appId, String namespace, String token, long retryStart, boolean isDelay, String message) {
        // The sixth argument is always false here; only isDelay varies with the caller.
        return Helper.dnepah(context, appId, namespace, token, retryStart, false, isDelay, message);
    }

    public String decrypt(String content, String version) {
        try {
            byte[] encryptBytes = ByteCodec.toBytes(content);
            byte[] clearBytes = Helper.dnepmret(encryptBytes, version);
            // A null result from Helper and any thrown error both yield an empty string.
            if (clearBytes == null) {
                return "";
            }
            // The bytes are decoded with the platform default charset.
            return new String(clearBytes);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return "";
    }

    public String buildDeviceInfo(boolean isEncode) {
        return Helper.cepahsul(isEncode);
    }

}
