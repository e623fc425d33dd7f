package com.zalmevik.hitv.download.bean.state;

import com.zalmevik.hitv.download.bean.DownloadTask;

/**
 * Stopped by the user; its parts keep what was downloaded.
 */
public class Pause extends TaskState {
    public Pause() {
        super(DownloadTask.STATUSPENDING);
    }
}
