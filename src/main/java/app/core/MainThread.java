/*
 * Runs Task callbacks on the Android main thread and catches any exception they throw. runOnMain
 * runs the task at once when the caller is already on the main looper and otherwise posts it.
 * Exceptions are printed and never reach the caller.
 */
package app.core;

import android.os.Handler;
import android.os.Looper;

public class MainThread {
    public static Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void runInline(Task task) {
        runSafely(task);
    }

    public static void runOnMain(final Task task) {
        // Direct run on the main looper keeps the task synchronous instead of deferring it behind
        // queued messages.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runSafely(task);
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                runInline(task);
            }
        });
    }

    public static void runSafely(Task task) {
        try {
            task.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface Task {
        void execute();
    }
}
