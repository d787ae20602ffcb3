/*
 * Checks WorkTaskExecutor's two paths: background tasks run one at a time and in submission order
 * even over a pool with spare threads, and main-thread tasks run on the main looper.
 */
package app.work.executor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class WorkTaskExecutorTest {

    @Test
    public void backgroundTasksRunOneAtATimeInOrder() throws Exception {
        // Four threads, so any one-at-a-time running must come from the executor, not the pool.
        ExecutorService pool = Executors.newFixedThreadPool(4);
        WorkTaskExecutor executor = new WorkTaskExecutor(pool);
        final List<Integer> order = Collections.synchronizedList(new ArrayList<Integer>());
        // running[0] counts tasks in progress and running[1] its peak; any overlap would lift the
        // peak to 2 or more.
        final int[] running = {0, 0};
        for (int i = 0; i < 5; i++) {
            final int n = i;
            executor.executeOnBackgroundThread(new Runnable() {
                @Override
                public void run() {
                    synchronized (running) {
                        running[1] = Math.max(running[1], ++running[0]);
                    }
                    try {
                        // The sleep widens the window in which a second task would start if the
                        // executor allowed it.
                        Thread.sleep(20);
                    } catch (InterruptedException ignored) {
                    }
                    order.add(n);
                    synchronized (running) {
                        running[0]--;
                    }
                }
            });
        }
        // Polls for up to 100 times 20 ms, two seconds, instead of guessing when five tasks of at
        // least 20 ms each are done.
        for (int i = 0; i < 100 && order.size() < 5; i++) {
            Thread.sleep(20);
        }
        assertEquals(Arrays.asList(0, 1, 2, 3, 4), order);
        assertEquals(1, running[1]);
        pool.shutdown();
        assertTrue(pool.awaitTermination(1, TimeUnit.SECONDS));
    }

    @Test
    public void mainThreadTasksRunOnTheMainLooper() {
        WorkTaskExecutor executor = new WorkTaskExecutor(Executors.newSingleThreadExecutor());
        final List<Looper> seen = new ArrayList<>();
        executor.getMainThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                seen.add(Looper.myLooper());
            }
        });
        // The posted task runs only when the main looper is idled here, and records the looper it
        // ran on.
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList(Looper.getMainLooper()), seen);
    }
}
