/*
 * Connects course lessons to a shared download engine reached through HiCommonService. A lesson is
 * keyed in that engine by its knowledge id turned into a string, always with version code 0, and
 * lookups, status checks and task creation all use that key. Call initDownload first. It prepares
 * the storage folder, hands the context and service objects to HiCommonService, sizes
 * DownloadThreadPool, restores tasks and installs a LogService. Each LogService callback updates
 * the shared WaitingTask map, then passes the event to the task's listeners and to
 * DownloadNotifyController. checkLearningStatusDis reads task state together with WaitingTask to
 * give a UI status, getDownloadErrorReason turns engine error codes into text, and
 * jumpPageFromManage opens finished downloads.
 */
package com.zalmevik.hiclass.download;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.core.content.FileProvider;

import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.activity.CourseImageLocalActivity;
import com.zalmevik.hiclass.logreport.BusinessLogReport;
import com.zalmevik.hiclass.model.Learning;
import com.zalmevik.hiclass.util.KnowledgeUtil;
import com.zalmevik.hiclass.util.UtilTools;
import com.zalmevik.hiclass.view.OrderDownloadDialog;
import com.zalmevik.hitv.download.bean.DownloadContext;
import com.zalmevik.hitv.download.bean.DownloadListener;
import com.zalmevik.hitv.download.bean.DownloadTask;
import com.zalmevik.hitv.logging.HiLog;
import com.zalmevik.hitv.util.CalculateDate;
import com.zalmevik.hitv.util.CommonTools;
import com.zalmevik.hitv.util.DownloadThreadPool;
import com.zalmevik.hitv.util.FileUtil;
import com.zalmevik.hitv.util.HiCommonService;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadVideoUtil {

    private static final String TAG = "DownloadVideoUtil";

    /**
     * DOWNLOADTASKNUM and TINYDOWNLOADTASKNUM are the two sizes initDownload passes to
     * DownloadThreadPool.initDownloadThreadPool.
     */
    public static final int DOWNLOADTASKNUM = 3;
    public static final int TINYDOWNLOADTASKNUM = 5;
    public static final int THREAD_SIZE_SINGLE = 1;

    /**
     * Maps task id to task for every download the log service has reported as queued. Tasks are
     * queued because the thread pool already had waiting work and the task's thread had not
     * started. reportDownloadStart and reportDownloadResume add entries, and every other callback
     * removes them. checkLearningStatusDis needs this map because paused and queued tasks both
     * have state value 0. The map is synchronized because reportDownloadFinish touches it from a
     * new thread.
     */
    public static Map<Long, DownloadTask> WaitingTask = Collections.synchronizedMap(new HashMap<>()); //存储下载等待的任务

    /**
     * UI status that checkLearningStatusDis derives from a DownloadTask.
     */
    public enum KnowledgeStatus {
        Knowledge_Undownload, Knowledge_Continue, Knowledge_Pause, Knowledge_Retry, Knowledge_Waiting, Knowledge_Finish
    }

    /**
     * Returns the engine's existing task for the lesson's knowledge id, or else builds a new
     * DownloadTask from the lesson's fields. The new task is only returned, not added to the
     * engine here, and a null lesson gives null.
     */
    public static DownloadTask getDownloadTaskFromLearing(Learning learning) {
        if (learning == null) {
            return null;
        }
        DownloadTask downloadTask = null;
        //获取版本号
        String packageName = String.valueOf(learning.getKnowledgeId());
        long subscriberId = learning.getCourseId();
        int versionCode = 0;
        DownloadTask downloadTaskTemp = HiCommonService.getInstance().getDownloadContext().
                getDownloadTaskByPackageNameAndVersionCode(packageName, versionCode);
        if (downloadTaskTemp != null) {
            //下载列表存在的情况
            downloadTask = downloadTaskTemp;
        } else {
            //生成一个新的下载对象
            DownloadExtraInfo downloadExtra = new DownloadExtraInfo(true);
            // Download types 0 and 3 store the lesson's media list in the extra info.
            // jumpPageFromManage also sends types 0 and 3 to the same local image activity.
            if (learning.getDownloadType() == 0 ||
                    learning.getDownloadType() == 3) {
                downloadExtra.isMultiList = true;
                downloadExtra.mediaInfoList = learning.getMediaInfoList();
                if (learning.getMediaInfoList() !=null) {
                    HiLog.d("learning.getMediaInfoList():" + learning.getMediaInfoList().size());
                }
            }

            // If the knowledge id string is not a valid long, the stack trace is printed and the
            // task id stays 0.
            long downloadId = 0;
            try{
                downloadId = Long.parseLong(packageName);
            }catch(Exception ex){
                ex.printStackTrace();
            }
            // The package name and file name both come from the knowledge id. The course id is
            // stored as the subscriber id, which deleteDownloadTaskByCourseId later matches on.
            // The extra info is stored as a JSON string in the last argument.
            downloadTask = new DownloadTask(downloadId,
                    learning.getKnowledgeName(),
                    learning.getDownloadSize(),
                    "0",
                    packageName,
                    learning.getCoursePicUrl(),
                    learning.getCourseName(),
                    learning.getDownloadUrl(),
                    "",
                    "",
                    FileUtil.getFileName(packageName),
                    1,
                    "",
                    subscriberId,
                    0,
                    0,
                    learning.getDownloadFrom(),
                    CalculateDate.today().getTime(),
                    null,
                    null,
                    learning.getKnowledgePicUrl(),
                    "0",
                    0,
                    false,
                    "",
                    "",
                    "",
                    0,
                    "",
                    "",
                    learning.getDownloadType(),
                    false,
                    0,
                    0,
                    "",
                    "",
                    downloadExtra.toJsonString()
                    );
        }
        return downloadTask;
    }

    /**
     * Uses the same knowledge-id key with version 0 as getDownloadTaskFromLearing, so the
     * downloadId here should be a knowledge id.
     */
    public static boolean checkDownloadTaskExists(long downloadId) {
        //获取版本号
        boolean exists = false;
        String packageName = String.valueOf(downloadId);
        int versionCode = 0;
        DownloadTask downloadTaskTemp = HiCommonService.getInstance().getDownloadContext().
                getDownloadTaskByPackageNameAndVersionCode(packageName, versionCode);

        exists = (downloadTaskTemp != null);
        return exists;
    }

    /**
     * 下载完成列表
     *
     * @return
     */
    public static List<DownloadTask> getFinishedTask() {
        return HiCommonService.getInstance().getDownloadContext().getFinishedTasks();
    }

    /**
     * 下载中和下载等待列表
     *
     * @return
     */
    public static List<DownloadTask> getDownloadingTask() {
        return HiCommonService.getInstance().getDownloadContext().getDownloadingTasks();
    }

    /**
     * 所有应用，包括下载中 下载完成 暂停 等待下载
     *
     * @return
     */
    public static List<DownloadTask> getAllTask() {
        return HiCommonService.getInstance().getDownloadContext().getAllTasks();
    }

    /**
     * 未安装列表，包括下载中 暂停 等待下载
     *
     * @return
     */
    public static List<DownloadTask> getUnfinishedTasks() {
        return HiCommonService.getInstance().getDownloadContext().getUnfinishedTasks();
    }

    /**
     * 执行下载
     *
     * @param downloadTask
     */
    public static void doDownloadTask(final DownloadTask downloadTask, final Context context) {
        // Only the case of a connection that is not Wi-Fi waits for the user. The download starts
        // only when the OrderDownloadDialog confirm listener fires. On Wi-Fi, or with no
        // connection at all, the task goes straight to the download service.
        if (UtilTools.isNetworkConnected(context)) {
            if (!UtilTools.isUseWifi(context)) {
                OrderDownloadDialog dialog = new OrderDownloadDialog(context, new OrderDownloadDialog.OnOrderClickListener() {
                    @Override
                    public void onClick(View v) {
                        HiCommonService.getInstance().getDownloadService().doDownloadTask(downloadTask);
                    }
                }, downloadTask);
                dialog.show();
            } else {
                HiCommonService.getInstance().getDownloadService().doDownloadTask(downloadTask);
            }
        } else {
            HiCommonService.getInstance().getDownloadService().doDownloadTask(downloadTask);
        }
    }

    /**
     * Same network rule as doDownloadTask, but one dialog covers the whole list and its confirm
     * starts every task in list order. A null or empty list returns before any network check.
     */
    public static void batchDoDownloadTask(final List<DownloadTask> downloadTasks, final Context context){
        if (downloadTasks == null || downloadTasks.size() <= 0) {
            return;
        }
        if (UtilTools.isNetworkConnected(context)) {
            if (!UtilTools.isUseWifi(context)) {
                OrderDownloadDialog dialog = new OrderDownloadDialog(context, new OrderDownloadDialog.OnOrderClickListener() {
                    @Override
                    public void onClick(View v) {
                        for (int i = 0; i < downloadTasks.size(); i++) {
                            HiCommonService.getInstance().getDownloadService().doDownloadTask(downloadTasks.get(i));
                        }
                    }
                }, downloadTasks);
                dialog.show();
            } else {
                for (int i = 0; i < downloadTasks.size(); i++) {
                    HiCommonService.getInstance().getDownloadService().doDownloadTask(downloadTasks.get(i));
                }
            }
        } else {
            for (int i = 0; i < downloadTasks.size(); i++) {
                HiCommonService.getInstance().getDownloadService().doDownloadTask(downloadTasks.get(i));
            }
        }
    }

    /**
     * 暂停下载任务
     *
     * @param downloadTask
     */
    public static void pauseDownloadTask(DownloadTask downloadTask) {
        HiCommonService.getInstance().getDownloadService().pauseDownloadTask(downloadTask);
    }

    /**
     * 删除下载任务
     *
     * @param downloadTask
     */
    public static void deleteDownloadTask(final DownloadTask downloadTask) {
        HiCommonService.getInstance().getDownloadService().deleteDownloadTask(downloadTask);
    }

    /**
     * 删除下载任务文件
     *
     * @param downloadTask
     */
    public static void deleteDownloadTaskFile(final DownloadTask downloadTask) {
        if (downloadTask != null) {
            // File deletion runs on a new thread so the caller is not blocked. Every exception is
            // printed and swallowed, so the caller gets no result.
            new Thread() {
                public void run() {
                    try {
                        FileUtil.deleteDownloadFile(downloadTask.getSaveFile());
                        //把临时文件也删除
                        File delFile = new File(downloadTask.getSaveFile().getAbsolutePath() + ".tmp");
                        FileUtil.deleteDownloadFile(delFile);
                        //删除保存目录中以相同文件名开头的其他文件
                        File savePathFiles = new File(downloadTask.getSavePath());
                        if(savePathFiles.exists()){
                            File[] savePathFile = savePathFiles.listFiles();
                            if(savePathFile != null && savePathFile.length > 0){
                                // Removing the ".cipher" suffix widens the prefix match. For
                                // example, "7.mp4.cipher" becomes "7.mp4", so files such as
                                // "7.mp4.tmp" in the same folder are also matched.
                                String fileName = downloadTask.getFileName();
                                if(fileName.endsWith(".cipher")){
                                    fileName = fileName.substring(0, fileName.indexOf(".cipher"));
                                }
                                for(int i = 0; i < savePathFile.length; i++){
                                    // The save file itself is skipped because the first delete
                                    // above already handled it. Matching is a plain startsWith
                                    // test on the file name.
                                    if(savePathFile[i].getName().startsWith(fileName) && !downloadTask.getSaveFile().getAbsolutePath().equals(savePathFile[i].getAbsolutePath())){
                                        FileUtil.deleteDownloadFile(savePathFile[i]);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }
    }

    /**
     * 根据课程ID删除课程下载任务
     */
    public static void deleteDownloadTaskByCourseId(long courseId) {
        // A course id of 0 is treated as no course and does nothing.
        if (courseId == 0) {
            return;
        }
        List<DownloadTask> tasks = getAllTask();
        // Walks from the end so that, if deleteDownloadTask shrinks this same list, the entries
        // still to be checked keep their indices.
        for (int i=tasks.size()-1; i>=0; i--) {
            if (courseId == tasks.get(i).getSubscriberId()) {
                deleteDownloadTask(tasks.get(i));
            }
        }
    }

    /**
     * Installs the LogService on LogUtil, through which download events arrive. Every callback
     * ignores a null task. It updates WaitingTask and notifies the task's listeners from last to
     * first. Listener exceptions are caught inside the try, so DownloadNotifyController is still
     * told afterwards.
     */
    private static void processDownload(){
        //处理日志上报接口
        LogUtil.getInstance().setLogService(new LogService() {
            @Override
            public void reportDownloadFailed(DownloadTask downloadTask) {
                if (downloadTask != null) {
                    // A failed task is no longer queued, so it must leave WaitingTask, or
                    // checkLearningStatusDis could still show it as Waiting.
                    WaitingTask.remove(downloadTask.getTaskId());
                    List<DownloadListener> downloadListeners  =downloadTask.getDownloadListeners();
                    try {
                        List<DownloadListener> copyOnWriteArrayList = downloadListeners;
                        // The variable is the task's own listener list, not a copy. Walking from
                        // the last index lets a listener remove itself during its callback without
                        // skipping any listener still to be called.
                        for (int i = copyOnWriteArrayList.size() -1; i >= 0; i--) {
                            copyOnWriteArrayList.get(i).reportDownloadFailed(downloadTask);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    DownloadNotifyController.getInstance().reportDownloadFailed(downloadTask);
                }
            }

            @Override
            public void reportDownloadStart(DownloadTask downloadTask) {
                if (downloadTask != null) {
                    //判断是否需要等待
                    if (DownloadThreadPool.getWaitingNum() > 0 && !downloadTask.isThreadStart()) {
                        //添加等待中
                        Log.d("hxyyzx","DownloadThreadPool.getWaitingNum() > 0");
                        // When the pool has queued work and this task's thread has not started,
                        // the start is reported as waiting. The task goes into WaitingTask, and
                        // listeners and the notify controller get reportDownloadWaiting instead of
                        // reportDownloadStart.
                        WaitingTask.put(downloadTask.getTaskId(), downloadTask);
                        List<DownloadListener> downloadListeners  =downloadTask.getDownloadListeners();
                        try {
                            List<DownloadListener> copyOnWriteArrayList = downloadListeners;
                            for (int i = copyOnWriteArrayList.size() -1; i >= 0; i--) {
                                copyOnWriteArrayList.get(i).reportDownloadWaiting(downloadTask);
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        DownloadNotifyController.getInstance().reportDownloadWaiting(downloadTask);
                    } else {
                        //从等待中移除
                        WaitingTask.remove(downloadTask.getTaskId());
                        List<DownloadListener> downloadListeners  =downloadTask.getDownloadListeners();
                        try {
                            List<DownloadListener> copyOnWriteArrayList = downloadListeners;
                            for (int i = copyOnWriteArrayList.size() -1; i >= 0; i--) {
                                copyOnWriteArrayList.get(i).reportDownloadStart(downloadTask);
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        DownloadNotifyController.getInstance().reportDownloadStart(downloadTask);
                    }
                }
            }

            @Override
            public void reportDownloadFinish(final DownloadTask downloadTask) {
                if (downloadTask != null) {
                    // Finish handling runs on a new thread, so listeners and
                    // DownloadNotifyController get reportDownloadFinish on that thread, not on the
                    // thread that reported it.
                    new Thread(){
                        public void run(){
                            WaitingTask.remove(downloadTask.getTaskId());
                            // The boolean result of CommonTools.isDownloadTaskFinish is not used
                            // here.
                            CommonTools.isDownloadTaskFinish(downloadTask);
                            //下载成功
                            List<DownloadListener> downloadListeners  =downloadTask.getDownloadListeners();
                            try {
                                List<DownloadListener> copyOnWriteArrayList = downloadListeners;
                                for (int i = copyOnWriteArrayList.size() -1; i >= 0; i--) {
                                    copyOnWriteArrayList.get(i).reportDownloadFinish(downloadTask);
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            DownloadNotifyController.getInstance().reportDownloadFinish(downloadTask);
                        }
                    }.start();
                }
            }

            @Override
            public void reportDownloadCancel(DownloadTask downloadTask) {
                if (downloadTask != null) {
                    List<DownloadListener> downloadListeners  =downloadTask.getDownloadListeners();
                    try {
                        List<DownloadListener> copyOnWriteArrayList = downloadListeners;
                        // Cancel, pause, progress, install-finish and patching all clear the
                        // waiting entry before notifying, so none of these states can show as
                        // Waiting afterwards.
                        WaitingTask.remove(downloadTask.getTaskId());
                        for (int i = copyOnWriteArrayList.size() -1; i >= 0; i--) {
                            copyOnWriteArrayList.get(i).reportDownloadCancel(downloadTask);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    DownloadNotifyController.getInstance().reportDownloadCancel(downloadTask);
                }
            }

            @Override
            public void reportDownloadPause(DownloadTask downloadTask) {
                if (downloadTask != null) {
                    List<DownloadListener> downloadListeners  =downloadTask.getDownloadListeners();
                    try {
                        List<DownloadListener> copyOnWriteArrayList = downloadListeners;
                        //暂停下载的任务清除在数组中
                        WaitingTask.remove(downloadTask.getTaskId());
                        for (int i = copyOnWriteArrayList.size() -1; i >= 0; i--) {
                            copyOnWriteArrayList.get(i).reportDownloadPause(downloadTask);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    DownloadNotifyController.getInstance().reportDownloadPause(downloadTask);
                }
            }

            @Override
            public void reportDownloadResume(DownloadTask downloadTask) {
                if (downloadTask != null) {
                    List<DownloadListener>  downloadListener = downloadTask.getDownloadListeners();
                    //判断是否需要等待
                    if (DownloadThreadPool.getWaitingNum() > 0 && !downloadTask.isThreadStart()) {
                        //添加等待中
                        Log.d("hxyyzx","reportDownloadResume.num> 0");
                        // Resume follows the same rule as start. With queued work and no started
                        // thread, listeners get reportDownloadWaiting and the task is recorded as
                        // waiting. Otherwise the entry is removed and listeners get
                        // reportDownloadResume.
                        WaitingTask.put(downloadTask.getTaskId(), downloadTask);
                        try {
                            for (int i = downloadListener.size() -1; i >= 0; i--) {
                                downloadListener.get(i).reportDownloadWaiting(downloadTask);
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        DownloadNotifyController.getInstance().reportDownloadWaiting(downloadTask);
                    } else {
                        //从等待中移除
                        WaitingTask.remove(downloadTask.getTaskId());
                        try {
                            for (int i = downloadListener.size() -1; i >= 0; i--) {
                                downloadListener.get(i).reportDownloadResume(downloadTask);
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        DownloadNotifyController.getInstance().reportDownloadResume(downloadTask);
                    }
                }
            }

            @Override
            public void reportDownloadProgress(DownloadTask downloadTask) {
                if (downloadTask != null) {
                    List<DownloadListener> downloadListeners  =downloadTask.getDownloadListeners();
                    try {
                        List<DownloadListener> copyOnWriteArrayList = downloadListeners;
                        //要更新状态 清楚暂停/等待状态的任务
                        WaitingTask.remove(downloadTask.getTaskId());
                        for (int i = copyOnWriteArrayList.size() -1; i >= 0; i--) {
                            copyOnWriteArrayList.get(i).reportDownloadProgress(downloadTask);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    DownloadNotifyController.getInstance().reportDownloadProgress(downloadTask);
                }
            }

            @Override
            public void reportDownloadInstallFinish(DownloadTask downloadTask) {
                if (downloadTask != null) {
                    List<DownloadListener> downloadListeners  =downloadTask.getDownloadListeners();
                    try {
                        List<DownloadListener> copyOnWriteArrayList = downloadListeners;
                        //要更新状态 清楚暂停/等待状态的任务
                        WaitingTask.remove(downloadTask.getTaskId());
                        for (int i = copyOnWriteArrayList.size() -1; i >= 0; i--) {
                            copyOnWriteArrayList.get(i).reportDownloadInstallFinish(downloadTask);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    DownloadNotifyController.getInstance().reportDownloadInstallFinish(downloadTask);
                }
            }

            @Override
            public void reportDownloadPatching(DownloadTask downloadTask) {
                if (downloadTask != null) {
                    List<DownloadListener> downloadListeners  =downloadTask.getDownloadListeners();
                    try {
                        List<DownloadListener> copyOnWriteArrayList = downloadListeners;
                        //补丁则清楚取消状态
                        WaitingTask.remove(downloadTask.getTaskId());
                        for (int i = copyOnWriteArrayList.size() -1; i >= 0; i--) {
                            copyOnWriteArrayList.get(i).reportDownloadPatching(downloadTask);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    DownloadNotifyController.getInstance().reportDownloadPatching(downloadTask);
                }
            }
        });
    }

    /**
     * 初始化下载模块
     *
     * @param context
     */
    public static void initDownload(Context context) {
        try {
            // Creates a HitvAppStore/HiClass folder under external storage and puts a ".nomedia"
            // file in it, which tells Android's media scanner to skip the folder. Any failure here
            // is only printed, and the rest of initialisation still runs.
            File sdCardDir = Environment.getExternalStorageDirectory();
            if (sdCardDir != null && sdCardDir.exists()) {
                String appDownloadPath = sdCardDir.toString() + "/HitvAppStore/HiClass";
                File appDownloadDir = new File(appDownloadPath);
                try {
                    if (!appDownloadDir.exists()) {
                        appDownloadDir.mkdirs();
                        HiLog.d("create download path in /mnt/sdcard:" + appDownloadPath + " succ!");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                File nomediaFile = new File(appDownloadPath, ".nomedia");
                if (!nomediaFile.exists()) {
                    nomediaFile.createNewFile();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This is the one place in this class that passes a context and service objects to
        // HiCommonService.getInstance. Every other method uses the no-argument form.
        HiCommonService.getInstance(context, new HitvServiceCommService(1), new DownloadEnvironmentService());
        // Sets up the pool with 3 and 5 slots. The waiting count that
        // DownloadThreadPool.getWaitingNum returns decides between Waiting and Start in the log
        // service.
        DownloadThreadPool.initDownloadThreadPool(DOWNLOADTASKNUM, TINYDOWNLOADTASKNUM);
        // Restores tasks through the download service, then installs the log service that keeps
        // WaitingTask and the UI listeners updated.
        HiCommonService.getInstance().getDownloadService().initDownloadTask();
        //开始 初始化下载
        processDownload();
    }

    /**
     * DownloadTask 生成对应的状态信息
     * @param downloadTask
     * @return
     */
    public static KnowledgeStatus checkLearningStatusDis(DownloadTask downloadTask) {
        // A null task or null state gives Undownload. A state equal to STATUSFINISH gives Finish
        // only if CommonTools.isDownloadTaskFinish also confirms it, and Undownload otherwise.
        // Value 1 gives Continue and 2 gives Retry. Value 0 gives Waiting when the task id is in
        // WaitingTask, and Pause otherwise. Any other value keeps the default, Undownload. For
        // example, state 0 for a task whose reportDownloadStart was queued gives Waiting until a
        // later callback removes the entry.
        KnowledgeStatus resultAppStatusDis = KnowledgeStatus.Knowledge_Undownload;
        if (downloadTask == null) {
            resultAppStatusDis= KnowledgeStatus.Knowledge_Undownload;
        } else if (downloadTask.getState() == null) {
            resultAppStatusDis= KnowledgeStatus.Knowledge_Undownload;
        } else if (downloadTask.getState().getStateValue() == DownloadTask.STATUSFINISH) {
            if (CommonTools.isDownloadTaskFinish(downloadTask)) {
                resultAppStatusDis= KnowledgeStatus.Knowledge_Finish;
            } else {
                resultAppStatusDis= KnowledgeStatus.Knowledge_Undownload;
            }
        } else {
            int state = downloadTask.getState().getStateValue();
            switch (state) {
                case 1:
                    resultAppStatusDis= KnowledgeStatus.Knowledge_Continue;
                    break;
                case 0:
                    DownloadTask tempTask = WaitingTask.get(downloadTask.getTaskId());
                    if (tempTask == null){
                        resultAppStatusDis= KnowledgeStatus.Knowledge_Pause;
                    }else{
                        resultAppStatusDis= KnowledgeStatus.Knowledge_Waiting;
                    }
                    break;
                case 2:
                    resultAppStatusDis= KnowledgeStatus.Knowledge_Retry;
                    break;
                default:
                    break;
            }
        }

        return resultAppStatusDis;
    }

    /**
     * learning 生成 status信息
     * @param learning
     * @return
     */
    public static KnowledgeStatus checkLearningStatusDis(Learning learning) {
        // Looks up the lesson's task by knowledge id with version 0 and defers to the DownloadTask
        // overload. A missing task therefore also gives Undownload.
        if ( learning == null) {
            return KnowledgeStatus.Knowledge_Undownload;
        }
        //获取版本号
        String packageName = String.valueOf(learning.getKnowledgeId());
        int versionCode = 0;
        KnowledgeStatus resultAppStatusDis = KnowledgeStatus.Knowledge_Undownload;
        DownloadTask downloadTaskTemp = HiCommonService.getInstance().getDownloadContext().
                getDownloadTaskByPackageNameAndVersionCode(packageName, versionCode);
        resultAppStatusDis = checkLearningStatusDis(downloadTaskTemp);
        HiLog.d("CEXX ---> checkAppStatusDis ---> resultAppStatusDis : " + resultAppStatusDis);
        return resultAppStatusDis;
    }

    /**
     * 获取下载失败的原因
     *
     * @param kContext
     * @return
     */
    public static String getDownloadErrorReason(Context kContext, int errorCode, String appName) {
        // Groups engine error codes into message strings, inserting appName where the string takes
        // it. Codes 13, 14 and 17 also append the numeric code. Codes -2 and 0 give an empty
        // string, and unlisted codes fall back to the network error text.
        String failReason;
        switch (errorCode) {
            case 1:
            case 2:
            case 15:
            case 16:
            case 18:
            case 19:
            case 20:
                //空间不足
                failReason = kContext.getString(R.string.download_NOLEFTSPACE);
                break;
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 9:
                //网络不稳定/错误
                failReason = kContext.getString(R.string.download_NETWORKSTATEERROR);
                break;
            case -1:
                failReason = kContext.getString(R.string.download_REACHTASKLIMIT);
                break;
            case 21:
            case 404:
                //文件路径存在问题
                failReason = kContext.getString(R.string.download_EXISTAPPDOWNLOADPATHERROR, appName);
                break;
            case 13:
            case 14:
            case 17:
                failReason = kContext.getString(R.string.download_ERRORDOWNLOAD, appName) + errorCode;
                break;
            case 22:
                //md5校验失败
                failReason = kContext.getString(R.string.download_md5_verification_failed, appName);
                break;
            //增量更新
            case 24: {
                failReason = kContext.getString(R.string.DOWNLOAD_ERROR_DIFF_SIGNATURE);
                break;
            }
            case 23:
                failReason = kContext.getString(R.string.DOWNLOAD_ERROR_DIFF_PACKAGENAME);
                break;
            case 26:
                failReason = kContext.getString(R.string.DOWNLOAD_ERROR_PATCH_GOALL, appName);
                break;
            case 25:
                failReason = kContext.getString(R.string.download_patch_merge, appName);
                break;
            case -2:
            case 0:
                failReason = "";
                break;
            //未知原因
            default:
                //网络不稳定/错误
                failReason = kContext.getString(R.string.download_NETWORKSTATEERROR);
                break;
        }

        // The network error text is shown only when the device is offline. For example, code 9 or
        // an unknown code such as 8 gives DOWNLOAD_ERROR_DEFAULT_HINT while connected, and
        // download_NETWORKSTATEERROR while disconnected.
        if (UtilTools.isNetworkConnected(kContext) && !TextUtils.isEmpty(failReason) &&  failReason.equals(kContext.getString(R.string.download_NETWORKSTATEERROR))) {
           failReason = kContext.getString(R.string.DOWNLOAD_ERROR_DEFAULT_HINT);
       }

        return failReason;
    }

    /**
     * Returns the engine's task for a knowledge id, or null, using the same string key with
     * version 0.
     */
    public static DownloadTask findDownloadByKnowledgeId(long id){
        int versionCode = 0;
        DownloadTask downloadTaskTemp = HiCommonService.getInstance().getDownloadContext().
                getDownloadTaskByPackageNameAndVersionCode(String.valueOf(id), versionCode);
        return downloadTaskTemp;
    }

    /**
     * Counts a task as finished only when its state is DownloadContext.FINISHED. Unlike
     * checkLearningStatusDis, this skips the CommonTools.isDownloadTaskFinish check.
     */
    public static boolean isDownloadFinishByKnowledgeId(long id){
        int versionCode = 0;
        DownloadTask downloadTaskTemp = HiCommonService.getInstance().getDownloadContext().
                getDownloadTaskByPackageNameAndVersionCode(String.valueOf(id), versionCode);
        return downloadTaskTemp != null && downloadTaskTemp.getState() == DownloadContext.FINISHED;
    }

    /**
     * Acts only on a finished task. The resource type is read from getTargetApkPatchVersion and
     * reported through BusinessLogReport before the page opens. Types 0 and 3 open the local image
     * activity, 1 and 2 play the saved file as video or audio, and 4 to 6 go through
     * KnowledgeUtil. Any other type does nothing after the report.
     */
    public static void jumpPageFromManage(Context context, long id){
        int versionCode = 0;
        DownloadTask downloadTaskTemp = HiCommonService.getInstance().getDownloadContext().
                getDownloadTaskByPackageNameAndVersionCode(String.valueOf(id), versionCode);
        if(downloadTaskTemp != null && downloadTaskTemp.getState() == DownloadContext.FINISHED){
            Long type = downloadTaskTemp.getTargetApkPatchVersion();
            int resourceType = type.intValue();
            BusinessLogReport.reportDownloadToCourseKld(context, id, resourceType);
            switch (resourceType){
                case 0:
                case 3:
                    CourseImageLocalActivity.start(context, id);
                    break;
                case 1:
                    openLocalMedia(downloadTaskTemp, context, "video/*");
                    break;
                case 2:
                    openLocalMedia(downloadTaskTemp, context, "audio/*");
                    break;
                case 4:
                case 5:
                case 6:
                    KnowledgeUtil.jumpToTypeKnowledge(context, id, resourceType);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Opens the saved file in an external player for the given MIME type. Any exception, including
     * when no activity handles the intent, is printed and swallowed, so the user sees nothing.
     */
    private static void openLocalMedia(DownloadTask task, Context context, String mediaType){
        try{
            Intent intentAudio = new Intent(Intent.ACTION_VIEW);
            String pathAudio = task.getSaveFile().getAbsolutePath();
            File fileAudio = new File(pathAudio);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intentAudio.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
                Uri contentUri = FileProvider.getUriForFile(context,context.getPackageName()+".fileProvider", fileAudio);
                intentAudio.setDataAndType(contentUri, mediaType);
                context.grantUriPermission(context.getPackageName(),contentUri,Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);

                // Read and write access to the content URI is granted to every activity that can
                // handle this intent, so whichever player is chosen can open it.
                List<ResolveInfo> resInfoList=context.getPackageManager().queryIntentActivities(intentAudio, PackageManager.MATCH_DEFAULT_ONLY);
                if(resInfoList != null && resInfoList.size() > 0){
                    for (ResolveInfo resolveInfo : resInfoList) {
                        if (resolveInfo != null && resolveInfo.activityInfo!=null) {
                            String packageName = resolveInfo.activityInfo.packageName;
                            context.grantUriPermission(packageName, contentUri,
                                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        }
                    }
                }
            } else {
                // Before Android N a plain file URI works. FLAG_ACTIVITY_NEW_TASK is set in both
                // branches because the context passed in need not be an Activity.
                intentAudio.setDataAndType(Uri.fromFile(fileAudio), mediaType);
                intentAudio.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intentAudio);
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

}
