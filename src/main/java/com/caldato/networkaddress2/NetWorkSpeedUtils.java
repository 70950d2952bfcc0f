/*
 * Measures download speed by polling TrafficStats on the main looper. startShowNetSpeed records a
 * baseline of received bytes and time, then schedules task. task calls showNetSpeed each second
 * and reposts itself until stopTask removes it. showNetSpeed turns the bytes since the last sample
 * into a speed and moves the baseline forward, so each report covers only the last interval.
 */
package com.caldato.networkaddress2;

import android.content.Context;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

/**
 * Samples the device's received bytes once a second and sends the handler the speed since the
 * previous sample: a Message with what 100 and the speed as text, for example "12 kb/s".
 */
public class NetWorkSpeedUtils {

    private final Handler mHandler;

    private final Handler timer;

    private long lastTotalRxBytes;

    private long lastTimeStamp;

    private final Runnable task = new Runnable() {
        @Override
        public void run() {
            showNetSpeed();
            // Reposting after each report keeps the loop running; removing the pending post in
            // stopTask is the only thing that ends it.
            timer.postDelayed(this, 1000);
        }
    };

    public NetWorkSpeedUtils(Context context, Handler handler) {
        mHandler = handler;
        // The timer runs on the main looper, so the baseline fields are read and written on the
        // main thread only.
        timer = new Handler(context.getMainLooper());
    }

    public void startShowNetSpeed() {
        // The baseline must be set before the first tick, or the first speed would count every
        // byte received since boot.
        lastTotalRxBytes = TrafficStats.getTotalRxBytes();
        lastTimeStamp = SystemClock.elapsedRealtime();
        timer.postDelayed(task, 1000);
    }

    public void stopTask() {
        timer.removeCallbacks(task);
    }

    private void showNetSpeed() {
        long nowTotalRxBytes = TrafficStats.getTotalRxBytes();
        long nowTimeStamp = SystemClock.elapsedRealtime();
        // For example, 12288 bytes over 1000 ms gives 12288 * 1000 / 1000 / 1024 = 12. Integer
        // division truncates, so fewer than 1024 bytes a second shows as 0.
        long speed = (nowTotalRxBytes - lastTotalRxBytes) * 1000 / (nowTimeStamp - lastTimeStamp) / 1024;
        lastTotalRxBytes = nowTotalRxBytes;
        lastTimeStamp = nowTimeStamp;

        Message msg = mHandler.obtainMessage();
        msg.what = 100;
        msg.obj = speed + " kb/s";
        mHandler.sendMessage(msg);
    }
}
