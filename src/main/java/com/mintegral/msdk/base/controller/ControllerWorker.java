package com.mintegral.msdk.base.controller;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs posted work, in order, on a thread of its own with its own Looper. Work posted before
 * that thread is ready waits in queue until dispatch hands it on.
 */
public final class ControllerWorker {
    final List<Runnable> queue = new ArrayList<>();
    private Handler handler;

    public ControllerWorker() {
        new Thread(new LooperRunnable(this)).start();
    }

    void init() {
        handler = new Handler(Looper.myLooper());
    }

    public void post(Runnable work) {
        synchronized (queue) {
            // Until dispatch has emptied the queue, new work joins it, behind what waits there.
            if (handler == null || !queue.isEmpty()) {
                queue.add(work);
                return;
            }
        }
        handler.post(work);
    }

    static void dispatch(ControllerWorker worker, List<Runnable> queue) {
        synchronized (queue) {
            for (Runnable work : queue) {
                worker.handler.post(work);
            }
            queue.clear();
        }
    }
}
