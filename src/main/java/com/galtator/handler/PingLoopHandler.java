/*
 * Runs on the main looper and, for any message, starts a new PingTask on the current task's
 * context and config, so the next attempt carries the run's counters forward.
 */
package com.galtator.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Starts the next attempt of a pingTest run when its PingTask asks for one.
 */
public class PingLoopHandler extends Handler {

    private final PingTask task;

    public PingLoopHandler(PingTask task) {
        super(Looper.getMainLooper());
        this.task = task;
    }

    @Override
    public void handleMessage(Message msg) {
        // An AsyncTask runs only once, so each attempt gets a new PingTask on the same config.
        new PingTask(task.mContext, task.config).execute();
    }
}
