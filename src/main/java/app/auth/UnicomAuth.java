/*
 * Runs a carrier one-click login in two stages that share state through SdkConfig. preLogin sets
 * up the SDK once, asks it for a pre-login, and sends either callback through handleResult into
 * parseResult. parseResult stores the access code, fakeMobile and expiry, then answers the handler
 * on the main thread. oneClickLogin must follow a successful pre-login: it makes no SDK call, but
 * hands out the stored access code and clears it.
 */
package app.auth;

import org.json.JSONException;
import org.json.JSONObject;

import app.SdkConfig;
import app.core.AppContext;
import app.core.AuthException;
import app.core.AuthResultHandler;
import app.core.Logger;
import app.core.MainThread;

public class UnicomAuth {


    /**
     * Pre-login timeout passed to the SDK call. setTimeout maps values of 0 or less back to 8.
     */
    public static int timeout = 8;
    /**
     * Written only inside the synchronized init; volatile makes the flag visible to threads that
     * read it without the lock.
     */
    public static volatile boolean initialized;

    /**
     * Used as the log tag by every Logger call in this class.
     */
    public static String className() {
        return "com.ixrenix.jiyansdk.unicom.AuthHelper";
    }


    /**
     * Delivers the result and error on the main thread. Callers pass either a result with a null
     * error, or null with an error.
     */
    public static <T> void notifyHandler(final T r, final AuthException e, final AuthResultHandler handler) {
        MainThread.runOnMain(new MainThread.Task() {
            @Override
            public void execute() {
                handler.handler(r, e);
            }
        });
    }

    /**
     * Runs setup once per process. initialized is set before the setup calls, so a setup that
     * throws is not retried.
     */
    public static synchronized void init() {
        if (initialized) {
            return;
        }
        initialized = true;
        // These setup calls read AppContext.context and SdkConfig's client id and client info, so
        // those must be filled before the first preLogin.
        r.a.a(AppContext.context, SdkConfig.getClientId(), SdkConfig.getClientInfo());
        r.a.d(false);
        r.a.f(false);
    }

    /**
     * Initializes if needed, then requests a pre-login. Both callbacks log a summary and go
     * through handleResult, where code 0 means success.
     */
    public static void preLogin(final AuthResultHandler handler) {
        Logger.i(UnicomAuth.className(), "\u8054\u901a" + "PreLogin" + "\u8f93\u5165", SdkConfig.getAppId(), SdkConfig.getClientInfo());
        // On the first call, setup runs before the request; later calls return at the flag check.
        UnicomAuth.init();
        // timeout is read when this call is made, so setTimeout affects only later pre-logins.
        n.a.m(AppContext.context).k(timeout, new h0.a<Object>() {
            // a labels its summary as a failure and passes no response object, so on a non-zero
            // code only status, msg and the summary reach the handler.
            public void a(int code, int status, String msg, String seq) {
                // r is a log summary, not a sequence id. It is passed as seq and ends up inside
                // the AuthException.
                String r = "failure  \ncode:   " + code + "   \nstatus: " + status + "  \nmsg\uff1a" + msg + "  \nseq\uff1a" + seq;
                Logger.i(UnicomAuth.className(), "\u8054\u901a" + "PreLogin" + "\u8f93\u51fa", r);
                UnicomAuth.handleResult(code, msg, status, null, r, handler);
            }

            // b passes the response object on, and parseResult reads it as JSON text when code is
            // 0.
            public void b(int code, String msg, int status, Object res, String seq) {
                String r = "success: \ncode:" + code + "   \nstatus:" + status + "   \nmsg:" + msg + "    \nresponse: " + res + "    \nseq: " + seq;
                Logger.i(UnicomAuth.className(), "\u8054\u901a" + "PreLogin" + "\u8f93\u51fa", r);
                UnicomAuth.handleResult(code, msg, status, res, r, handler);
            }
        });
    }

    /**
     * Both preLogin callbacks enter here, and everything is forwarded to parseResult unchanged.
     */
    public static void handleResult(int code, String msg, int status, Object res, String seq, AuthResultHandler handler) {
        parseResult(code, msg, status, res, seq, handler);
    }

    /**
     * On code 0, res must be a JSON string. accessCode, fakeMobile and exp are stored in
     * SdkConfig. Missing keys give "" or 0.
     */
    public static void parseResult(int code, String msg, int status, Object res, String seq, AuthResultHandler handler) {
        try {
            if (code == 0) {
                // A non-string res fails the cast and is reported as 99999. Malformed JSON is
                // reported as 90011.
                JSONObject response = new JSONObject((String) res);
                // Example: {"accessCode":"abc","exp":600} stores "abc", an empty fakeMobile and
                // 600.
                String accessCode = response.optString("accessCode");
                String fakeMobile = response.optString("fakeMobile");
                long exp = response.optLong("exp");
                SdkConfig.setAccessCode(accessCode);
                SdkConfig.setFakeMobile(fakeMobile);
                SdkConfig.setExpireTime(exp);
                // The setters run first, so getPreLoginResult reads the state that was just
                // stored.
                UnicomAuth.notifyHandler(SdkConfig.getPreLoginResult(), null, handler);
            } else {
                // The error code is built from status, not code.
                UnicomAuth.notifyHandler(null, new AuthException("" + status, msg, seq), handler);
            }
        } catch (Exception e) {
            // Besides the cast and JSON cases, an exception thrown by the SdkConfig setters or by
            // getPreLoginResult also ends here, as 99999.
            AuthException ae;
            if (e instanceof JSONException) {
                ae = new AuthException("90011", e.getMessage(), seq);
            } else {
                ae = new AuthException("99999", e.getMessage(), seq);
            }
            // The handler is answered before the error is logged.
            UnicomAuth.notifyHandler(null, ae, handler);
            Logger.e(UnicomAuth.className(), "\u8054\u901a" + "PreLogin" + "\u7ed3\u679c\u89e3\u6790\u5f02\u5e38", ae);
        }
    }

    /**
     * The access code is single use: it is read, then cleared along with its expiry, before being
     * sent to the handler.
     */
    public static void oneClickLogin(AuthResultHandler handler) {
        String clazzName = UnicomAuth.className();

        Logger.i(clazzName, "\u8054\u901a" + "OneClickLogin" + "\u8f93\u5165", "");
        String token = SdkConfig.getAccessCode();
        // Because the code is cleared right after the read, a second call without a new pre-login
        // hands out an empty string.
        SdkConfig.setAccessCode("");
        SdkConfig.setExpireTime(0L);
        Logger.i(clazzName, "\u8054\u901a" + "OneClickLogin" + "\u8f93\u51fa", token);
        // The token goes to the handler as the result, with no error, even when it is empty.
        UnicomAuth.notifyHandler(token, null, handler);
    }

    /**
     * Not synchronized; a value set while a pre-login is running takes effect on the next
     * preLogin.
     */
    public static void setTimeout(int timeout) {
        // For example, 0 or -3 gives 8, and 15 stays 15.
        UnicomAuth.timeout = timeout <= 0 ? 8 : timeout;
    }
}
