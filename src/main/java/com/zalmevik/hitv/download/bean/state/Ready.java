package com.zalmevik.hitv.download.bean.state;

import com.zalmevik.hitv.download.bean.DownloadTask;

/**
 * Created, not started (or waiting for its appointment time).
 */
public class Ready extends TaskState {
    public Ready() {
        super(DownloadTask.STATUSREADY);
    }
}
