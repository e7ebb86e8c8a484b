/*
 * Timer task that holds the activity, view and saved listener and, when it fires on the Timer
 * thread, posts a RestoreClickRunnable to the activity's UI thread, because views are changed only
 * from that thread.
 */
package app.ui;

import android.app.Activity;
import android.view.View;

import java.util.TimerTask;

public class RestoreClickTask extends TimerTask {

    public final Activity activity;
    public final View view;
    public final View.OnClickListener listener;


    /**
     * The PrivacySpan argument is accepted but not stored.
     */
    public RestoreClickTask(PrivacySpan privacySpan, Activity activity, View view, View.OnClickListener onClickListener) {
        this.activity = activity;
        this.view = view;
        this.listener = onClickListener;
    }

    @Override
    public void run() {
        activity.runOnUiThread(new RestoreClickRunnable(this));
    }
}
