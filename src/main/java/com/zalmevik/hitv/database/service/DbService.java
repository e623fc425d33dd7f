/*
 * Declares the persistence calls the download manager builds on: download task rows, the per-part
 * thread rows that hold each part's progress, and pending notify tasks. The interface keeps no
 * state of its own, so ordering and transaction rules belong to whatever implements it.
 */
package com.zalmevik.hitv.database.service;

import com.zalmevik.hitv.download.bean.DownloadTask;
import com.zalmevik.hitv.download.bean.Part;
import com.zalmevik.hitv.remoteservice.bean.NotifyTask;

import java.util.List;

/**
 * The download manager's SQLite store: tasks, their downloading threads (parts) and the
 * notifications still to be sent.
 */
public interface DbService {
    long insertDownloadTask(DownloadTask downloadTask);

    int insertDownloadTaskAndDownloadingThreads(DownloadTask downloadTask);

    boolean updateDownloadTaskInstallStaus(long taskId, int installStatus);

    /**
     * errorCode and endDate are boxed, so a caller can pass null for either, as the failure path
     * does for endDate.
     */
    boolean updateDownloadStatus(long taskId, int downloadStatus, Integer errorCode, Long endDate);

    boolean updateAllDownloadStatus(DownloadTask downloadTask);

    void updateDownloadingToPause();

    void updateFailTaskToPause();

    void realCloseDatabase();

    boolean updateDownloadTaskApkVersion(long taskId, String apkVersion);

    boolean updateDownloadTaskSavePath(long taskId, String savePath);

    void deleteDownloadingThreadAndDownloadTask(long taskId);

    int deleteDownloadTask(long taskId);

    int deleteDownloadTask();

    void finishDownloadDbProcess(long taskId);

    DownloadTask getFinishedDownloadTaskByPackNameAndAppVersion(String packageName, String appVersion);

    DownloadTask getDownloadTaskByTaskId(String taskId);

    List<DownloadTask> getDownloadTasks();

    DownloadTask getFinishedDownloadTaskByPackNameAndApkVersion(String packageName, String apkVersion);

    boolean insertDownloadingThread(DownloadTask downloadTask);

    /**
     * Addresses a thread row by its own thread id.
     */
    boolean updateDownloadingThreadSize(long threadId, long downloadSize);

    /**
     * Addresses the thread row by task id plus the part's start offset instead of a thread id.
     */
    void updateDownloadingThreadSize(long taskId, long startPos, long downloadSize);

    void deleteDownloadingThreadByTaskId(long taskId);

    List<Part> getPartsByTaskId(long downloadTaskId);

    long insertNotifyTask(NotifyTask notifyTask);

    int deleteNotifyTask(long taskId);

    List<NotifyTask> getNotifyTasks();
}
