/*
 * Shows short toasts from any thread, posting to the main looper when called from another one.
 */
package cn.evmevex.support.hawkeye;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtils {

    /** A short toast, shown on the main thread whatever thread calls. */
    public static void toastInfo(final Context context, final String msg) {
        // On the main thread the toast is shown at once instead of waiting behind a posted
        // message.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        } else {
            // context and msg are final so the runnable can capture them; the toast appears after
            // the main thread's current work finishes.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
