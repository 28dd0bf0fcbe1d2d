/*
 * Robolectric tests for TaskScheduler's three ways of running work: a one-shot delay, fixed-rate
 * repetition that is stopped by passing the same Runnable, and a serial queue. Each test hands
 * plain runnables to the static scheduler and waits on a CountDownLatch capped at five seconds, so
 * a task that never runs fails the test instead of hanging it.
 */
package bark.cleaner.concurrent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)

public class TaskSchedulerTest {

    @Test
    public void delayedTaskWaitsItsDelay() throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        final long start = System.nanoTime();
        final long[] ranAfter = new long[1];
        TaskScheduler.schedule(200, new Runnable() {
            @Override
            public void run() {
                ranAfter[0] = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start);
                done.countDown();
            }
        });
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // Allows 10 ms under the requested 200 ms for timer granularity; a task run without its
        // delay would land far below that.
        assertTrue(ranAfter[0] >= 190);
    }

    @Test
    public void repeatingTaskRepeatsUntilRemovedAndIsNotDoubledWhenAddedAgain() throws Exception {
        final AtomicInteger runs = new AtomicInteger();
        final CountDownLatch three = new CountDownLatch(3);
        Runnable task = new Runnable() {
            @Override
            public void run() {
                runs.incrementAndGet();
                three.countDown();
            }
        };
        // The same Runnable is scheduled with both fixed-rate variants; the second call is
        // expected to replace the first, not add a second schedule.
        TaskScheduler.scheduleTaskAtFixedRateIgnoringTaskRunningTime(0, 50, task);
        TaskScheduler.scheduleTaskAtFixedRateIncludingTaskRunningTime(0, 50, task);
        assertTrue(three.await(5, TimeUnit.SECONDS));
        TaskScheduler.removeScheduledTask(task);
        // Lets a run already under way at removal finish before the count is sampled.
        Thread.sleep(100);
        int afterRemoval = runs.get();
        // No further run may happen in the next 300 ms, six periods at 50 ms.
        Thread.sleep(300);
        assertEquals(afterRemoval, runs.get());
        // one schedule replaced the other: about 300 ms at 50 ms, not twice that
        assertTrue(afterRemoval < 12);
    }

    @Test
    public void queuedTasksRunOneAtATimeInOrder() throws Exception {
        final List<Integer> order = Collections.synchronizedList(new ArrayList<Integer>());
        final CountDownLatch done = new CountDownLatch(20);
        for (int i = 0; i < 20; i++) {
            final int n = i;
            TaskScheduler.scheduleInQueue(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Even-numbered tasks sleep 5 ms, so if tasks ran in parallel the odd ones
                        // would tend to finish first and break the order check.
                        Thread.sleep(n % 2 == 0 ? 5 : 0);
                    } catch (InterruptedException ignored) {
                    }
                    order.add(n);
                    done.countDown();
                }
            });
        }
        assertTrue(done.await(5, TimeUnit.SECONDS));
        for (int i = 0; i < 20; i++) {
            assertEquals(i, (int) order.get(i));
        }
    }
}
