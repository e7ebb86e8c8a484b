// Stand-in: the set-up of the unicom carrier's one-click login SDK (obfuscated names): keeps the
// app's client id and info that n.a's pre-login checks.
package r;

import android.content.Context;

public class a {
    public static Context context;
    public static String clientId = "";
    public static String clientInfo = "";
    public static boolean debug;
    public static boolean log;

    public static void a(Context c, String id, String info) {
        context = c.getApplicationContext();
        clientId = id;
        clientInfo = info;
    }

    public static void d(boolean on) {
        debug = on;
    }

    public static void f(boolean on) {
        log = on;
    }
}
