/*
 * Reports download and install events: each public report method writes one debug line through
 * log/describe. The DownloadTask form of reportDownloadFinish also broadcasts the finish inside
 * the app. Overloads take either a live DownloadTask or a stored NotifyTask, and Java picks the
 * one that matches the argument's declared type. The broadcast, getNotifyTasks and
 * insertNotifyTask all reach HiCommonService.getInstance(), so they need that setup to have run
 * first.
 */
package com.zalmevik.hitv.remoteservice.service;

import android.content.Context;
import android.content.Intent;

import com.zalmevik.hitv.download.bean.DownloadContext;
import com.zalmevik.hitv.download.bean.DownloadTask;
import com.zalmevik.hitv.logging.HiLog;
import com.zalmevik.hitv.remoteservice.bean.NotifyTask;
import com.zalmevik.hitv.util.HiCommonService;

import java.util.List;

/**
 * Tells the outside world about download and install events. This base only logs each event
 * and, when a download finishes, sends DownloadContext.DOWNLOADFINISHEDBROADCAST inside the app
 * (with the task id and package name); a subclass routes the events elsewhere. NotifyTasks are
 * events kept in the database to be sent again.
 */
public class RemoteService {
    /**
     * Log tag shared by every event line of this class.
     */
    private static final String TAG = "RemoteService";

    /**
     * Builds the line as the event name, a colon and describe(task), for example "pause: 12
     * some.package action 2" for a NotifyTask.
     */
    private static void log(String event, Object task) {
        HiLog.d(TAG, event + ": " + describe(task), 1);
    }

    /**
     * Any other object, including null, goes through String.valueOf, so a null task logs as "null"
     * instead of throwing.
     */
    private static String describe(Object task) {
        if (task instanceof DownloadTask) {
            DownloadTask t = (DownloadTask) task;
            return t.getTaskId() + " " + t.getAppPackName() + " " + t.getState();
        }
        if (task instanceof NotifyTask) {
            NotifyTask t = (NotifyTask) task;
            return t.getTaskId() + " " + t.getAppPackName() + " action " + t.getActionType();
        }
        return String.valueOf(task);
    }

    /**
     * The NotifyTask overload only logs, just as this one does.
     */
    public void reportDownloadStart(DownloadTask task) {
        log("start", task);
    }

    public void reportDownloadStart(NotifyTask task) {
        log("start", task);
    }

    public void reportDownloadResume(DownloadTask task) {
        log("resume", task);
    }

    public void reportDownloadResume(NotifyTask task) {
        log("resume", task);
    }

    public void reportDownloadPause(DownloadTask task) {
        log("pause", task);
    }

    public void reportDownloadPause(NotifyTask task) {
        log("pause", task);
    }

    public void reportDownloadCancel(DownloadTask task) {
        log("cancel", task);
    }

    public void reportDownloadCancel(NotifyTask task) {
        log("cancel", task);
    }

    /**
     * The event is logged before the null checks, so a null task is still logged but sends
     * nothing.
     */
    public void reportDownloadFinish(DownloadTask task) {
        log("finish", task);
        // HiCommonService.getInstance() throws IllegalStateException if setup has not run, so this
        // method must not be called before then.
        Context context = HiCommonService.getInstance().getContext();
        if (task != null && context != null) {
            Intent intent = new Intent(DownloadContext.DOWNLOADFINISHEDBROADCAST);
            // Setting the package limits delivery to receivers inside this app.
            intent.setPackage(context.getPackageName());
            intent.putExtra("taskId", task.getTaskId());
            intent.putExtra("packageName", task.getAppPackName());
            context.sendBroadcast(intent);
        }
    }

    /**
     * Unlike the DownloadTask overload, a replayed finish only logs and sends no broadcast.
     */
    public void reportDownloadFinish(NotifyTask task) {
        log("finish", task);
    }

    public void reportDownloadFailed(DownloadTask task) {
        log("failed", task);
    }

    public void reportDownloadProgress(DownloadTask task) {
        log("progress", task);
    }

    public void reportDownloadInstallFinish(DownloadTask task) {
        log("install finish", task);
    }

    public void reportDownloadPatching(DownloadTask task) {
        log("patching", task);
    }

    public void reportAppInstallStart(DownloadTask task) {
        log("install start", task);
    }

    public void reportAppInstallStart(NotifyTask task) {
        log("install start", task);
    }

    public void reportAppInstallFinish(DownloadTask task) {
        log("install finish", task);
    }

    public void reportAppInstallFinish(NotifyTask task) {
        log("install finish", task);
    }

    /**
     * Takes Object, so DownloadTask, NotifyTask or anything else is accepted; describe picks the
     * format.
     */
    public void reportAppUninstalled(Object task) {
        log("uninstalled", task);
    }

    /**
     * Delegates to the DbService held by HiCommonService, so this needs the singleton to be set
     * up.
     */
    public List<NotifyTask> getNotifyTasks() {
        return HiCommonService.getInstance().getDbService().getNotifyTasks();
    }

    public void insertNotifyTask(NotifyTask task) {
        HiCommonService.getInstance().getDbService().insertNotifyTask(task);
    }
}
