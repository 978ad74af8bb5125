/*
 * Checks that ControllerWorker runs posted work in posting order on one thread that is not the
 * caller's, both for work posted while its looper thread starts and for work posted after. Each
 * task records its number and its thread, then releases a semaphore, so the test waits for a known
 * count of finished tasks.
 */
package com.mintegral.msdk.base.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ControllerWorkerTest {
    /**
     * Synchronized because tasks append on the worker thread while the test thread reads the list
     * afterwards.
     */
    private final List<Integer> ran = Collections.synchronizedList(new ArrayList<Integer>());
    private final Set<Thread> threads = ConcurrentHashMap.newKeySet();
    /**
     * Starts at 0; each finished task adds one permit, so tryAcquire(n) waits until n more tasks
     * ran.
     */
    private final Semaphore done = new Semaphore(0);

    private void post(ControllerWorker worker, final int n) {
        worker.post(new Runnable() {
            @Override
            public void run() {
                ran.add(n);
                threads.add(Thread.currentThread());
                done.release();
            }
        });
    }

    @Test
    public void workRunsInOrderOnTheWorkersOwnThread() throws Exception {
        List<Integer> posted = new ArrayList<>();
        // at once, mostly before the worker's thread is ready
        ControllerWorker worker = new ControllerWorker();
        for (int i = 0; i < 1000; i++) {
            post(worker, i);
            posted.add(i);
        }
        // All 1000 tasks have run once this returns, so dispatch has emptied the queue and the
        // next ten go straight to the handler.
        assertTrue(done.tryAcquire(1000, 10, TimeUnit.SECONDS));
        // later, once it is
        for (int i = 1000; i < 1010; i++) {
            post(worker, i);
            posted.add(i);
        }
        assertTrue(done.tryAcquire(10, 10, TimeUnit.SECONDS));

        // Equal lists show that no task was lost, repeated or reordered across the queued and
        // direct paths.
        assertEquals(posted, ran);
        // Every task ran on the same thread.
        assertEquals(1, threads.size());
        assertNotSame(Thread.currentThread(), threads.iterator().next());
    }
}
