/*
 * Declares one callback per task event, each handed the task itself, so a listener reads state,
 * speed and error code from it rather than from separate arguments.
 */
package com.zalmevik.hitv.download.bean;

/**
 * Told about each step of a download task.
 */
public interface DownloadListener {
    void reportDownloadStart(DownloadTask downloadTask);

    void reportDownloadResume(DownloadTask downloadTask);

    void reportDownloadProgress(DownloadTask downloadTask);

    void reportDownloadPause(DownloadTask downloadTask);

    void reportDownloadFinish(DownloadTask downloadTask);

    void reportDownloadInstallFinish(DownloadTask downloadTask);

    void reportDownloadFailed(DownloadTask downloadTask);

    void reportDownloadCancel(DownloadTask downloadTask);

    void reportDownloadPatching(DownloadTask downloadTask);

    void reportDownloadWaiting(DownloadTask downloadTask);
}
