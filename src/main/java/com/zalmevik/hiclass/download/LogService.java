/*
 * Declares nine callbacks, one for each download engine event. Every one receives the DownloadTask
 * it concerns, so an implementation reads the task's state when the event fires.
 */
package com.zalmevik.hiclass.download;

import com.zalmevik.hitv.download.bean.DownloadTask;

/** Receives the download engine's events, which LogUtil forwards once it is set there. */
public interface LogService {
    void reportDownloadStart(DownloadTask downloadTask);

    void reportDownloadFailed(DownloadTask downloadTask);

    void reportDownloadFinish(DownloadTask downloadTask);

    void reportDownloadCancel(DownloadTask downloadTask);

    void reportDownloadPause(DownloadTask downloadTask);

    void reportDownloadResume(DownloadTask downloadTask);

    /**
     * No percentage is passed here, so the progress value has to be read from the task itself.
     */
    void reportDownloadProgress(DownloadTask downloadTask);

    void reportDownloadInstallFinish(DownloadTask downloadTask);

    void reportDownloadPatching(DownloadTask downloadTask);
}
