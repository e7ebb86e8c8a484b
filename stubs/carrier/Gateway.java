// Stand-in: the part the three carrier one-click SDK stand-ins (g.*, r.*/n.*/h0.*, carrier.telecom.sdk.*)
// share: the line's number as a carrier gateway sees it (the device's number, set in a run by
// Robolectric's ShadowTelephonyManager), masked, and tokens made from a request's inputs, so that
// the game server stand-in finds the same account for the same line.
package carrier;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.security.MessageDigest;

public class Gateway {

    /** The line's number, "" when the device gives none. */
    public static String number(Context context) {
        try {
            String n = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
            return n == null ? "" : n;
        } catch (SecurityException e) {
            return "";
        }
    }

    /** "13812345678" gives "138****5678". */
    public static String mask(String number) {
        return number.length() < 7 ? number : number.substring(0, 3) + "****" + number.substring(number.length() - 4);
    }

    /** A code made from the inputs (SHA-256, hex): the same line and app give the same code. */
    public static String token(String... inputs) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(String.join("|", inputs).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest()) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Gateways answer over the network: off the caller's thread. */
    public static void answer(Runnable r) {
        new Thread(r, "carrier-gateway").start();
    }
}
