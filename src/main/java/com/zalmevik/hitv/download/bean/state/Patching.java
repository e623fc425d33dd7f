package com.zalmevik.hitv.download.bean.state;

import com.zalmevik.hitv.download.bean.DownloadTask;

/**
 * A patch was downloaded and is being applied.
 */
public class Patching extends TaskState {
    public Patching() {
        super(DownloadTask.STATUSPATCHING);
    }
}
