package com.zalmevik.hiclass.download;

/** Progress of one course download, by its download task id, for the screen that shows it. */
public interface CourseDownloadListener {
    void reportDownloadWaiting(long taskId);

    void reportDownloadResume(long taskId);

    void reportDownloadPause(long taskId);

    void reportDownloadCancel(long taskId);

    void reportDownloadFinish(long taskId);

    /** progress in percent, 0 to 100. */
    void reportDownloadProgress(long taskId, int progress);
}
