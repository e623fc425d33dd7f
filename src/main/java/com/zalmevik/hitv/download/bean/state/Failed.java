package com.zalmevik.hitv.download.bean.state;

import com.zalmevik.hitv.download.bean.DownloadTask;

/**
 * Stopped by an error; the task's error code says which.
 */
public class Failed extends TaskState {
    public Failed() {
        super(DownloadTask.STATUSFAIL);
    }
}
