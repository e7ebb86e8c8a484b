/*
 * Keeps no state; each execute call hands its task straight to AsyncExecutor.runTask.
 */
package app.task;

import app.net.AsyncExecutor;

/**
 * 任务调度: runs each task on AsyncExecutor's single background thread.
 */
public class TaskScheduler {
    public void execute(TaskCallback task) {
        AsyncExecutor.runTask(task);
    }
}
