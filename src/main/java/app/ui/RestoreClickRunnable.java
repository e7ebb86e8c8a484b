/*
 * Runs on the UI thread to put the saved click listener back on the view, skipping that step when
 * the activity is destroyed or finishing.
 */
package app.ui;

public class RestoreClickRunnable implements Runnable {

    public final RestoreClickTask task;

    public RestoreClickRunnable(RestoreClickTask restoreClickTask) {
        this.task = restoreClickTask;
    }

    @Override
    public void run() {
        if (!task.activity.isDestroyed() && !task.activity.isFinishing()) {
            task.view.setOnClickListener(task.listener);
        }
    }
}
