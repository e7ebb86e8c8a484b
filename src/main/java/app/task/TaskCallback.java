/*
 * Redeclares run only so that TaskScheduler can take a named task type.
 */
package app.task;

/**
 * 后台任务: a Runnable handed to TaskScheduler.
 */
public interface TaskCallback extends Runnable {
    @Override
    void run();
}
