/*
 * Holds polling settings for rights queries: max times, delay, max timeout and interval, with
 * defaults substituted when they are read.
 */
package com.zalmevik.hiclass.model;

public class RightQueryPollPolicy {

    private int maxTimes;

    private int delay;

    private int maxTimeout;

    private int interval;

    private static final int DEFAULT_MAX_TIMES = 100;
    private static final int DEFAULT_MAX_TIMEOUT = 5;
    private static final int DEFAULT_DELAY = 0;
    private static final int DEFAULT_INTERVAL = 3;


    public int getMaxTimes() {
        // Zero or negative becomes 100 and is written back. maxTimeout falls back to 5 and
        // interval to 3 in the same way.
        if (maxTimes <= 0) {
            maxTimes = DEFAULT_MAX_TIMES;
        }
        return maxTimes;
    }

    public void setMaxTimes(int maxTimes) {
        this.maxTimes = maxTimes;
    }

    public int getDelay() {
        // No fallback here: whatever was set, negative included, comes back unchanged.
        return delay;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public int getMaxTimeout() {
        if (maxTimeout <= 0) {
            maxTimeout = DEFAULT_MAX_TIMEOUT;
        }
        return maxTimeout;
    }

    public void setMaxTimeout(int maxTimeout) {
        this.maxTimeout = maxTimeout;
    }

    public int getInterval() {
        if (interval <= 0) {
            interval = DEFAULT_INTERVAL;
        }
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }
}
