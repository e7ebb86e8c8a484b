/*
 * Link span that colors its text, optionally underlines it, and on click either hands its URL to a
 * ClickCallback or opens it with an ACTION_VIEW intent. When the clicked widget is a
 * PrivacyTextView inside an Activity, the view's own click listener is removed first. A Timer then
 * puts it back after one second through RestoreClickTask, which posts RestoreClickRunnable to the
 * UI thread.
 */
package app.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Browser;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.View;

import com.ixrenix.jiyansdk.ui.PrivacyTextView;

import java.util.Timer;

public class PrivacySpan extends URLSpan {

    public interface ClickCallback{
        void handler(String url);
    }

    public ClickCallback listener;

    /**
     * Integer.MAX_VALUE means using the paint's default link color instead.
     */
    public int color;
    public boolean underlined;

    public PrivacySpan(String url, int color, boolean underlined, ClickCallback callback) {
        super(url);
        this.listener = callback;
        this.color = color;
        this.underlined = underlined;
    }

    public void onClick(View widget) {

        if (widget instanceof PrivacyTextView && (widget.getContext()) instanceof Activity) {
            final Activity activity = (Activity) widget.getContext();
            final View.OnClickListener onClickListener = ((PrivacyTextView) widget).getOnClickListener();
            // The saved listener is restored later; for about a second a tap on the view reaches
            // no click listener.
            widget.setOnClickListener(null);

            Timer timer = new Timer();
            // The Timer runs the task on its own thread, so RestoreClickTask must move the restore
            // onto the UI thread.
            timer.schedule(new RestoreClickTask(this, activity, widget, onClickListener), 1 * 1000);
        }


        // A set callback fully replaces opening the URL.
        if (listener != null) {
            String url = getURL();
            listener.handler(url);
        } else {
            Uri uri = Uri.parse(getURL());
            Context context = widget.getContext();
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // The same intent URLSpan builds by default; on a device with no matching activity,
            // the failure is only logged as a warning.
            intent.putExtra(Browser.EXTRA_APPLICATION_ID, context.getPackageName());
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.w("URLSpan", "Actvity was not found for intent, " + intent.toString());
            }
        }
    }

    public void updateDrawState(TextPaint textPaint) {
        // For example, MAX_VALUE takes textPaint.linkColor, while any other value, 0 included, is
        // used as given.
        int color = this.color == Integer.MAX_VALUE ? textPaint.linkColor : this.color;
        textPaint.setColor(color);
        textPaint.setUnderlineText(underlined);
    }
}
