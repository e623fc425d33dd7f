package com.zalmevik.hitv.download.bean.state;

import com.zalmevik.hitv.download.bean.DownloadTask;

/**
 * Its threads are downloading; leaving the state ends the speed measurement.
 */
public class Downloading extends TaskState {
    public Downloading() {
        super(DownloadTask.STATUSDOWNLOADING);
    }

    @Override
    public void destory(DownloadTask task) {
        task.setSpeed(0L);
    }
}
