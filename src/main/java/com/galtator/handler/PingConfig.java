/*
 * Holds one pingTest run's settings and running totals. Every PingTask of the run gets this same
 * object, so the counters add up across attempts, and a setting changed between attempts reaches
 * the next one.
 */
package com.galtator.handler;

/**
 * Settings and counters of one pingTest run, shared by the PingTasks of its attempts.
 */
public class PingConfig {

    public String target;

    public String size;

    // Number of pings, and the wait for each reply in seconds, when JS gives none.
    public int loopCount = 4;

    public int timeout = 1;

    public int successTimes;

    public int failTimes;

    public int executedTimes;

    public String ttl;

    public double time;

    /**
     * Only successful replies add to sumTime, so the average divides it by successTimes.
     */
    public double sumTime;

    public double pingLoss;

    public String avgTime;

    public JSCallBack callback;
}
