/*
 * Runs the subclass's click handler, then makes the view unclickable for one second so that taps
 * in that window are ignored.
 */
package app.ui;

import android.os.CountDownTimer;
import android.view.View;

public abstract class DebouncedClickListener implements View.OnClickListener {

    public CountDownTimer debounceTimer;

    public abstract void onDebouncedClick(View v);

    @Override
    public void onClick(View v) {

        // Exceptions from the handler are printed and swallowed, so the view is still disabled and
        // re-enabled on schedule.
        try {
            onDebouncedClick(v);
        } catch (Exception e) {
            e.printStackTrace();
        }

        final View view = v;
        view.setClickable(false);
        // Cancelling an older timer stops it from re-enabling the view before the new second is
        // over.
        if (debounceTimer != null) {
            debounceTimer.cancel();
        }
        // One tick equal to the total length, so only onFinish acts: 1000 ms after the click the
        // view is clickable again.
        debounceTimer = new CountDownTimer(1000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                view.setClickable(true);
            }
        };
        debounceTimer.start();
    }
}
