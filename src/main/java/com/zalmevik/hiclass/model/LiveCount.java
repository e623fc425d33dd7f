/*
 * Mutable holder for three counts: finished, ongoing and ready. Each has a getter and a setter. It
 * does not extend CommonResult, and all counts start at 0.
 */
package com.zalmevik.hiclass.model;

public class LiveCount {
    private int finishedCount;
    private int ongoingCount;
    private int readyCount;

    public int getFinishedCount() {
        return finishedCount;
    }

    public int getOngoingCount() {
        return ongoingCount;
    }

    public int getReadyCount() {
        return readyCount;
    }

    public void setFinishedCount(int finishedCount) {
        this.finishedCount = finishedCount;
    }

    public void setOngoingCount(int ongoingCount) {
        this.ongoingCount = ongoingCount;
    }

    public void setReadyCount(int readyCount) {
        this.readyCount = readyCount;
    }
}
