package com.mintegral.msdk.base.controller;

import android.os.Looper;

final class LooperRunnable implements Runnable {
    final ControllerWorker worker;

    LooperRunnable(ControllerWorker worker) {
        this.worker = worker;
    }

    @Override
    public final void run() {
        // Runs on a dedicated thread that gets its own message loop
        Looper.prepare();
        this.worker.init();
        ControllerWorker.dispatch(this.worker, this.worker.queue);
        // Blocks until the looper quits, so init and dispatch must run before this call.
        Looper.loop();
    }
}
