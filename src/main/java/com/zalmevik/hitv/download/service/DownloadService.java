/*
 * Declares the manager's contract, whose same-named calls DownloadThread makes: progress saves per
 * part, a failure status with error code 9, and on completion finishDownloadDbProcess followed by
 * reportDownloadFinish. Several calls share their shape with DbService methods, and each report
 * method matches a DownloadListener callback.
 */
package com.zalmevik.hitv.download.service;

import com.zalmevik.hitv.download.bean.DownloadContext;
import com.zalmevik.hitv.download.bean.DownloadTask;
import com.zalmevik.hitv.download.bean.PrepareDownloadListener;

import java.util.List;

/**
 * The download manager: starts, pauses, cancels and deletes download tasks, keeps them in the
 * DownloadContext and the database, and reports what happens to them.
 */
public interface DownloadService {
    DownloadContext getDownloadContext();

    DownloadTask getFinishedDownloadTaskByPackNameAndVersionCode(String packName, String appVersion);

    DownloadTask getDownloadTaskByTaskId(String taskId);

    /**
     * startPos selects the part; DownloadThread passes the part's begin and its bytes done, e.g. a
     * part starting at 0 with 1048576 bytes written gives (taskId, 0, 1048576).
     */
    void updateDownloadingThreadSize(long taskId, long startPos, long downloadSize);

    /**
     * DownloadThread calls this with STATUSFAIL, error code 9 and a null endDate.
     */
    void updateDownloadStatus(long taskId, int downloadStatus, Integer errorCode, Long endDate);

    void updateAllDownloadStatus(DownloadTask task);

    void updateDownloadApkVersion(long taskId, String versionCode);

    boolean deleteDownloadTask(long taskId);

    void deleteDownloadingThreadByTaskId(long taskId);

    boolean insertDownloadingThread(DownloadTask downloadTask);

    /**
     * DownloadThread calls this after setting the task FINISHED and before reporting the finish,
     * while holding the task's lock.
     */
    void finishDownloadDbProcess(long taskId);

    void reportDownloadStart(DownloadTask downloadTask);

    void reportDownloadResume(DownloadTask downloadTask);

    void reportDownloadPause(DownloadTask downloadTask);

    void reportDownloadCancel(DownloadTask downloadTask);

    void reportDownloadFinish(DownloadTask downloadTask);

    void reportDownloadFailed(DownloadTask downloadTask);

    void reportDownloadProgress(DownloadTask downloadTask);

    void reportDownloadInstallFinish(DownloadTask downloadTask);

    void reportDownloadPatching(DownloadTask downloadTask);

    void initDownloadTask();

    void clearDownloadTaskForExitAppStore();

    int doDownloadTask(DownloadTask task);

    /**
     * DownloadThread calls onPrepared on its PrepareDownloadListener right after reporting the
     * finish.
     */
    int prepareDoDownloadTask(DownloadTask task, PrepareDownloadListener prepareDownloadListener);

    int checkCreateSpaceAvailable(DownloadTask task);

    void startAllDownloadTask();

    void startBatchDownloadTask(List<DownloadTask> updateAppList);

    void pauseDownloadTask(DownloadTask task);

    void pauseAllDownloadTask();

    void pauseAllUpgradeDownloadTask();

    void cancelDownloadTask(DownloadTask task);

    void CancelAllDownloadTask();

    void CancelAllUpgradeDownloadTask();

    void deleteDownloadTask(DownloadTask task);

    void deleteAllDownloadTask();

    void deleteAllUpgradeDownloadTask();

    void deleteDownloadTaskAfterInstall(String packName, String apkVersion);
}
