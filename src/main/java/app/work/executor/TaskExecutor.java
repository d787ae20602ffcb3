/*
 * Callers either take one of the two Executors to submit to, or pass a Runnable straight to
 * executeOnBackgroundThread.
 */
package app.work.executor;

import java.util.concurrent.Executor;

/**
 * Runs work in the background and on the main thread.
 */
public interface TaskExecutor {
    Executor getBackgroundExecutor();

    Executor getMainThreadExecutor();

    void executeOnBackgroundThread(Runnable runnable);
}
