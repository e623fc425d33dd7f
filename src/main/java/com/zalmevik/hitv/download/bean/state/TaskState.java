package com.zalmevik.hitv.download.bean.state;

import com.zalmevik.hitv.download.bean.DownloadTask;

import java.io.Serializable;

/**
 * The state of a download task, with the value stored for it in the database (DOWNLOADSTATUS).
 * init runs when a task enters the state and destory when it leaves it (see
 * DownloadTask.setState).
 */
public abstract class TaskState implements Serializable {
    private static final long serialVersionUID = 1L;

    private final int stateValue;

    protected TaskState(int stateValue) {
        this.stateValue = stateValue;
    }

    public int getStateValue() {
        return stateValue;
    }

    public void init(DownloadTask task) {
    }

    public void destory(DownloadTask task) {
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" + stateValue + ")";
    }
}
