/*
 * Supplies a background executor that wraps the injected one in a SerialExecutor, so submitted
 * tasks run one at a time in order, and a main-thread executor that posts to a Handler on the main
 * Looper.
 */
package app.work.executor;

import android.os.Handler;
import android.os.Looper;

import androidx.work.impl.utils.SerialExecutor;

import java.util.concurrent.Executor;

public class WorkTaskExecutor implements TaskExecutor {
    private final Handler mainThreadHandler = new Handler(Looper.getMainLooper());
    /**
     * Executor view of postToMainThread, for callers that need an Executor rather than a Handler.
     */
    private final Executor mainThreadExecutor = new Executor() {
        @Override
        public void execute(Runnable runnable) {
            postToMainThread(runnable);
        }
    };
    private final Executor backgroundExecutor;

    public WorkTaskExecutor(Executor executor) {
        this.backgroundExecutor = new SerialExecutor(executor);
    }

    @Override
    public Executor getBackgroundExecutor() {
        return this.backgroundExecutor;
    }

    @Override
    public Executor getMainThreadExecutor() {
        return this.mainThreadExecutor;
    }

    @Override
    public void executeOnBackgroundThread(Runnable runnable) {
        this.backgroundExecutor.execute(runnable);
    }

    public void postToMainThread(Runnable runnable) {
        // Post only enqueues, so the runnable runs later even when this is called on the main
        // thread.
        this.mainThreadHandler.post(runnable);
    }
}
