/*
 * Manages download tasks for apps and videos. A task is validated, given a save folder on internal
 * data storage or the external card according to free space, split into byte-range parts, and
 * saved with its parts through DbService. One DownloadThread per part is then queued on
 * DownloadThreadPool. Three places hold state: the in-memory DownloadContext from the
 * HiCommonService singleton, the database, and the DownloadTask objects, and most operations
 * update them and then send a RemoteService report. doDownloadTask and prepareDoDownloadTask both
 * go through realDoDownloadTask, which resumes a task already in the context or creates a new one.
 * initDownloadTask loads stored tasks and their parts into the context.
 */
package com.zalmevik.hitv.download.service.impl;

import android.content.Context;
import android.text.TextUtils;

import com.zalmevik.hitv.appmanage.service.AppService;
import com.zalmevik.hitv.database.service.DbService;
import com.zalmevik.hitv.download.bean.DownloadContext;
import com.zalmevik.hitv.download.bean.DownloadListener;
import com.zalmevik.hitv.download.bean.DownloadTask;
import com.zalmevik.hitv.download.bean.Part;
import com.zalmevik.hitv.download.bean.PrepareDownloadListener;
import com.zalmevik.hitv.download.bean.state.Downloading;
import com.zalmevik.hitv.download.bean.state.Finished;
import com.zalmevik.hitv.download.service.DownloadService;
import com.zalmevik.hitv.environment.EnvironmentService;
import com.zalmevik.hitv.logging.HiLog;
import com.zalmevik.hitv.remoteservice.service.RemoteService;
import com.zalmevik.hitv.util.CalculateDate;
import com.zalmevik.hitv.util.CommonTools;
import com.zalmevik.hitv.util.DownloadThreadPool;
import com.zalmevik.hitv.util.FileDeleteThread;
import com.zalmevik.hitv.util.FileUtil;
import com.zalmevik.hitv.util.HiCommonService;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every collaborator is fetched from the HiCommonService singleton on each call rather than held
 * in fields, so this class keeps almost no state of its own. Methods return 0 on success and a
 * non-zero code on failure. Failure paths set the task to FAILED, store the same code with
 * setErrorCode and call reportDownloadFailed before returning it.
 */
public class DownloadServiceImpl implements DownloadService {

    /**
     * Set to true only at the end of a successful initDownloadTask run. An exception during
     * loading leaves it false, so checkIfInit would try the load again.
     */
    private boolean isInit = false;

    /**
     * Loads stored tasks on demand, so initDownloadTask runs once the first time this is called
     * and again only if a previous load threw.
     */
    private void checkIfInit() {
        if (!isInit) {
            initDownloadTask();
        }
    }

    /**
     * 30 * 1024 * 1024 = 31,457,280 bytes of headroom. It is added to every free-space requirement
     * in the placement and resume checks.
     */
    private static final int LEFT_SPACE = 30 * 1024 * 1024;//预留的剩余空间,单位字节
    private static final String TAG = "DownloadDebug";

    /**
     * Looked up on each call. A replaced DbService instance in HiCommonService is picked up
     * without any cached reference going stale here.
     */
    private DbService getDbService() {
        return HiCommonService.getInstance().getDbService();
    }

    @Override
    public DownloadContext getDownloadContext() {
        return HiCommonService.getInstance().getDownloadContext();
    }

    private AppService getAppService() {
        return HiCommonService.getInstance().getAppService();
    }

    private RemoteService getRemoteService() {
        return HiCommonService.getInstance().getRemoteService();
    }

    private EnvironmentService getEnvironmentService() {
        return HiCommonService.getInstance().getEnvironmentService();
    }

    private Context getContext() {
        return HiCommonService.getInstance().getContext();
    }

    /**
     * Reads the database directly rather than the DownloadContext, so it can find a finished task
     * that is no longer held in memory.
     */
    @Override
    public DownloadTask getFinishedDownloadTaskByPackNameAndVersionCode(
            String packName,
            String appVersion) {
        return getDbService().getFinishedDownloadTaskByPackNameAndAppVersion(packName, appVersion);
    }

    @Override
    public DownloadTask getDownloadTaskByTaskId(String taskId) {
        return getDbService().getDownloadTaskByTaskId(taskId);
    }

    //-------DownloadingThread
    @Override
    public void updateDownloadingThreadSize(long taskId, long startPos, long downloadSize) {
        // Called per part while a download runs. The exception is only logged, so a failed write
        // leaves the stored progress for that part behind the in-memory value, and the caller is
        // not told.
        try {
            getDbService().updateDownloadingThreadSize(taskId, startPos, downloadSize);
        } catch (Exception e) {
            e.printStackTrace();
            print("Sqlite downloadSize update error\uff01 Cannot update DownloadingThread's downloadSize!" + e.toString());
        }
    }

    /**
     * Swallows database errors the same way as the other update helpers. The boxed errorCode and
     * endDate are passed through unchanged to DbService, which decides what a null means.
     */
    @Override
    public void updateDownloadStatus(long taskId, int downloadStatus, Integer errorCode, Long endDate) {
        try {
            getDbService().updateDownloadStatus(taskId, downloadStatus, errorCode, endDate);
        } catch (Exception e) {
            e.printStackTrace();
            print("Sqlite downloadTask status update error!" + e.toString());
        }
    }

    //更新任务的全部状态并加入DownloadContext
    @Override
    public void updateAllDownloadStatus(DownloadTask task) {
        // The database write runs first. If it throws, addDownloadTask is skipped, so a failed
        // save never puts the task into the context.
        try {
            getDbService().updateAllDownloadStatus(task);
            getDownloadContext().addDownloadTask(task);
        } catch (Exception e) {
            e.printStackTrace();
            print("Sqlite downloadTask status update error!" + e.toString());
        }
    }

    // 更新下载任务的apk版本号
    @Override
    public void updateDownloadApkVersion(long taskId, String versionCode) {
        // Database-only update. The in-memory task is not touched, so callers that need both must
        // also set the version on the task.
        try {
            getDbService().updateDownloadTaskApkVersion(taskId, versionCode);
        } catch (Exception e) {
            e.printStackTrace();
            print("Sqlite downloadTask apkVersion update error!" + e.toString());
        }
    }

    //更新SavePath
    public void updateDownloadTaskSavePath(long taskId, String savePath) {
        try {
            getDbService().updateDownloadTaskSavePath(taskId, savePath);
        } catch (Exception e) {
            e.printStackTrace();
            print("Sqlite downloadTask savePath update error!" + e.toString());
        }
    }

    /**
     * Returns true only if DbService completed without throwing. cancelDownloadTask and
     * batchCancelDownloadTask use that result to decide whether to drop the task from the context
     * and delete its file.
     */
    public boolean deleteDownloadingThreadAndDownloadTask(long taskId) {
        try {
            getDbService().deleteDownloadingThreadAndDownloadTask(taskId);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            print("Delete DownloadingThread&&DownloadTask according to TaskId error!" + e.toString());
        }
        return false;
    }

    /**
     * Works on the in-memory task found by id. If no task with that id is in the context it
     * returns false without touching the database. Non-appointment tasks lose their database rows
     * and their context entry. Appointment tasks are only truly removed once their begin time is
     * at least three months past; otherwise they are reset for a fresh download and kept.
     */
    @Override
    public boolean deleteDownloadTask(long taskId) {
        try {
            DownloadTask downloadTask = getDownloadContext().getDownloadTaskByTaskId(taskId);
            if (downloadTask != null) {
                // A running task is switched to PAUSE first so its download threads see a
                // non-downloading state before the rows are removed.
                if (downloadTask.getState() instanceof Downloading) {
                    downloadTask.setState(DownloadContext.PAUSE);
                }

                boolean isRealDelete = false;
                // Appointment tasks are scheduled for a begin time, so deleting one normally means
                // discarding the downloaded data while keeping the reservation.
                if (downloadTask.isAppointmentTask()) {
                    long currentTime = System.currentTimeMillis();
                    long beginTime = downloadTask.getAppointmentBeginTime();
                    // A begin time still in the future always skips the month check and leads to
                    // the reset branch below.
                    if (currentTime >= beginTime) {
                        Date currentDate = new Date(currentTime);
                        Date beginDate = new Date(beginTime);
                        // getMonthDiff is given the current date first and the begin date second.
                        // A difference of 3 or more removes the rows and the context entry just
                        // like a normal task, and sets isRealDelete so the reset thread is
                        // skipped.
                        if (CalculateDate.getMonthDiff(currentDate, beginDate) >= 3) {
                            isRealDelete = true;
                            //真删除
                            getDbService().deleteDownloadingThreadAndDownloadTask(taskId);
                            getDownloadContext().removeDownloadTask(taskId);
                        }
                    }

                    // The reset runs on its own thread because it deletes files and rewrites
                    // database rows. The method returns true as soon as the thread starts, not
                    // when the reset finishes.
                    if (!isRealDelete) {
                        // 预约任务只删除已下载的文件，并重建分块后重新保存
                        new Thread() {
                            @Override
                            public void run() {
                                // The file path is rebuilt from savePath and fileName rather than
                                // taken from getSaveFile. Only that one file is deleted here, not
                                // a patch file or a .tmp companion.
                                String appSavePath = downloadTask.getSavePath();
                                String appFileName = downloadTask.getFileName();
                                String downloadFilePath = appSavePath + File.separator + appFileName;
                                File downloadFile = new File(downloadFilePath);
                                FileUtil.deleteDownloadFile(downloadFile);

                                // The state is set to DOWNLOADING while the parts are rebuilt,
                                // then replaced with READY after doDownloadTask returns. The task
                                // ends up stored as waiting for its appointment rather than
                                // running.
                                downloadTask.setDownloadSize(0L);
                                downloadTask.setState(DownloadContext.DOWNLOADING);
                                downloadTask.getParts().clear();
                                long downloadFileSize = 0;
                                if (downloadTask.isPatchTask()) {
                                    downloadFileSize = downloadTask.getPatchFileSize();
                                } else {
                                    downloadFileSize = downloadTask.getAppSize();
                                }
                                // Parts are rebuilt with the same arithmetic used throughout this
                                // class. For a patch task the patch size is split, otherwise the
                                // app size. Example: size 10, threadSize 3 gives partLength 10/3+1
                                // = 4, so parts are (0,4), (4,4), and a last part (8, 10-2*4 = 2).
                                // threadSize must not be 0 or the division throws
                                // ArithmeticException.
                                long partLength = downloadFileSize / downloadTask.getThreadSize() + 1;
                                for (int i = 0; i < downloadTask.getThreadSize(); i++) {
                                    long length = partLength;
                                    if (i == downloadTask.getThreadSize() - 1) {
                                        // The last part takes whatever remains rather than a full
                                        // partLength. The +1 in partLength means the earlier parts
                                        // over-cover, and this keeps the total equal to the file
                                        // size.
                                        length = downloadFileSize - i * partLength;
                                    }
                                    Part part = new Part(i * partLength, length, 0L, downloadTask.getTaskId(), i + 1);
                                    downloadTask.getParts().add(part);
                                }
                                // Goes through the service from HiCommonService rather than this,
                                // so any replacement service registered there handles the restart.
                                HiCommonService.getInstance().getDownloadService().doDownloadTask(downloadTask);

                                // The order matters: old part rows are deleted before the new ones
                                // are inserted, and the full status write comes last.
                                // updateAllDownloadStatus also puts the task back into the
                                // context.
                                downloadTask.setState(DownloadContext.READY);
                                HiCommonService.getInstance().getDownloadService().deleteDownloadingThreadByTaskId(downloadTask.getTaskId());
                                HiCommonService.getInstance().getDownloadService().insertDownloadingThread(downloadTask);
                                HiCommonService.getInstance().getDownloadService().updateAllDownloadStatus(downloadTask);
                            }
                        }.start();
                    }
                } else {
                    getDbService().deleteDownloadingThreadAndDownloadTask(taskId);
                    getDownloadContext().removeDownloadTask(taskId);
                }
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            print("Delete DownloadTask according to TaskId error!" + e.toString());
        }
        return false;
    }

    /**
     * Removes only the per-part rows for a task. The task row stays, which is why callers follow
     * it with insertDownloadingThread to store a fresh part list.
     */
    @Override
    public void deleteDownloadingThreadByTaskId(long taskId) {
        try {
            getDbService().deleteDownloadingThreadByTaskId(taskId);
        } catch (Exception e) {
            e.printStackTrace();
            print("Delete DownloadingThread according to TaskId error!" + e.toString());
        }
    }

    /**
     * Unlike the other database helpers this one has no try/catch. An exception from DbService
     * reaches the caller, and the boolean result is ignored by every call in this class.
     */
    @Override
    public boolean insertDownloadingThread(DownloadTask downloadTask) {
        return getDbService().insertDownloadingThread(downloadTask);
    }

    /**
     * Failures are logged and swallowed. The caller cannot tell whether the finishing database
     * steps were applied.
     */
    @Override
    public void finishDownloadDbProcess(long taskId) {
        try {
            getDbService().finishDownloadDbProcess(taskId);
        } catch (Exception e) {
            e.printStackTrace();
            print("finish Download DB Process Error!!!" + e.toString());
        }
    }

    // 保存任务及分块到数据库，失败返回-1
    public int insertDownloadTaskAndDownloadingThreads(DownloadTask downloadTask) {
        // Any exception is reported as -1. createDownloadTaskForSmartTV treats only -1 as failure,
        // so any other value from DbService counts as success.
        int result = 0;
        try {
            result = getDbService().insertDownloadTaskAndDownloadingThreads(downloadTask);
        } catch (Exception e) {
            e.printStackTrace();
            result = -1;
            print("insert downloadTask and downloadingThreads Error!!!" + e.toString());
        }
        return result;
    }

    // 保存至本地
    public long insertDownloadTask(DownloadTask downloadTask) {
        // Same convention as above: -1 on exception, otherwise whatever DbService returns.
        long result = 0;
        try {
            result = getDbService().insertDownloadTask(downloadTask);
        } catch (Exception e) {
            e.printStackTrace();
            result = -1;
            print("insert downloadTask into DB Process Error!!!" + e.toString());
        }
        return result;
    }

    //------------------------DownloadReport------------------------
    @Override
    public void reportDownloadStart(DownloadTask downloadTask) {
        // The report methods are thin pass-throughs to RemoteService. They add no checks and no
        // error handling, so an exception thrown by RemoteService reaches the calling download
        // step.
        getRemoteService().reportDownloadStart(downloadTask);
    }

    @Override
    public void reportDownloadResume(DownloadTask downloadTask) {
        getRemoteService().reportDownloadResume(downloadTask);
    }

    @Override
    public void reportDownloadPause(DownloadTask downloadTask) {
        getRemoteService().reportDownloadPause(downloadTask);
    }

    @Override
    public void reportDownloadCancel(DownloadTask downloadTask) {
        getRemoteService().reportDownloadCancel(downloadTask);
    }

    @Override
    public void reportDownloadFinish(DownloadTask downloadTask) {
        getRemoteService().reportDownloadFinish(downloadTask);
    }

    @Override
    public void reportDownloadFailed(DownloadTask downloadTask) {
        getRemoteService().reportDownloadFailed(downloadTask);
    }

    @Override
    public void reportDownloadProgress(DownloadTask downloadTask) {
        getRemoteService().reportDownloadProgress(downloadTask);
    }

    @Override
    public void reportDownloadInstallFinish(DownloadTask downloadTask) {
        getRemoteService().reportDownloadInstallFinish(downloadTask);
    }

    @Override
    public void reportDownloadPatching(DownloadTask downloadTask) {
        getRemoteService().reportDownloadPatching(downloadTask);
    }

    /*------------------------------------------------------------Download Init Process------------------------------------------------------------*/
     // * (a)Init Download Manager from DB;
     // * (b)DownloadTask Data Init From DB, add into DownloadContext;
     // *
    @Override
    public void initDownloadTask() {
        // Rebuilds the DownloadContext from the database: fix stored states, load every task,
        // attach its parts, and send one report per task. Any exception aborts the remaining tasks
        // and leaves isInit false.
        try {
            print("???????******!!!!!!!!Exist Download Map from last time's size:" + getDownloadContext().downloadTasks.size());
            // Update Download status: status = downloading-->pause...
            HiCommonService.getInstance().getDbService().updateDownloadingToPause();
            List<DownloadTask> downloadTaskList = HiCommonService.getInstance().getDbService().getDownloadTasks();

            // A null or empty list is a normal case that only logs. isInit still becomes true.
            if (downloadTaskList != null && downloadTaskList.size() > 0) {
                print("*********!!! Download Init Data, downloadList size:" + downloadTaskList.size());
                for (DownloadTask downloadTask : downloadTaskList) {
                    print("appName(taskId):" + downloadTask.getAppName() + "(" + downloadTask.getTaskId() +
                            "),status is:" + downloadTask.getState().getStateValue()+" packageName:"+downloadTask.getAppPackName());

                    //initDownloadTask进入downloadContext
                    getDownloadContext().addDownloadTask(downloadTask);
                    //从DB中Select Parts List
                    downloadTask.setParts(HiCommonService.getInstance().getDbService().getPartsByTaskId(downloadTask.getTaskId()));
                    //初始化DownloadTask上报
                    if (downloadTask.getState().getStateValue() == DownloadTask.STATUSFINISH
                            && downloadTask.getInstallStatus() == DownloadTask.STATUSUNINSTALL) {
                        // A finished task that is not installed is re-announced as finished, and
                        // the trailing note says it is not installed from here.
                        // Finished-and-installed tasks send nothing. Every other state is reported
                        // as paused, matching the database fix above.
                        reportDownloadFinish(downloadTask);//此处并不安装
                    } else if (downloadTask.getState().getStateValue() == DownloadTask.STATUSFINISH
                            && downloadTask.getInstallStatus() == DownloadTask.STATUSINSTALL) {
                        //已完成且已安装的任务不上报
                    } else {
                        reportDownloadPause(downloadTask);
                    }
                }
            } else {
                print("*********!!! Download Init Data, downloadList size is 0 or is null!");
            }
            // Reached only when no exception occurred, including the empty-list case.
            isInit = true;
        } catch (Exception e) {
            print("***************!!!!!!!Exception in Download Task Data Init process!");
            print(e.toString());
        }
    }

    @Override
    public void clearDownloadTaskForExitAppStore() {
        print("!!!!!!!!!!!!!!clearDownloadTaskForExitAppStore execute!!!!!!!!!!!!!!!!!");
        // Every task in the context is paused, reported and removed from memory. Only the database
        // keeps them, so a later initDownloadTask can load them again.
        List<DownloadTask> downloadTaskList = getDownloadContext().getAllTasks();
        for (DownloadTask t : downloadTaskList) {
            //设置为暂停状态
            t.setState(DownloadContext.PAUSE);
            reportDownloadPause(t);
            getDownloadContext().removeDownloadTask(t.getTaskId());
        }
        //更新数据库，下载失败的任务也标记成暂停状态。
        getDbService().updateFailTaskToPause();
        // updateFailTaskToPause runs once after the loop, so failed tasks also come back as paused
        // on the next load.
        print("************!!! Update downloading to pause succ!");
    }

    /*------------------------------------------------------------Download Main Process------------------------------------------------------------*/

    @Override
    public int doDownloadTask(DownloadTask task) {
        // A plain start clears threadStart before dispatching. prepareDoDownloadTask leaves the
        // flag as it is. Both share realDoDownloadTask, and only this path passes a null listener.
        if (task != null) {
            task.setThreadStart(false);
        }
        return realDoDownloadTask(task, null);
    }

    /**
     * A non-null prepare listener changes later behaviour: start reports are suppressed and the
     * listener is handed to every DownloadThread.
     */
    @Override
    public int prepareDoDownloadTask(DownloadTask task, PrepareDownloadListener prepareDownloadListener) {
        return realDoDownloadTask(task, prepareDownloadListener);
    }

    /**
     * Decides between resuming and creating. A task already in the context with the same package
     * name and a numeric sessionId is resumed with the new listeners merged in; a finished one is
     * re-downloaded unless CommonTools says its file is complete. Anything else goes to
     * createDownloadTaskForSmartTV. Returns 27 for a null task and -2 when an existing download is
     * already complete.
     */
    private int realDoDownloadTask(DownloadTask task, PrepareDownloadListener prepareDownloadListener) {
        if (task == null) {
            print("doDownloadTask is null");
            return 27;
        }
        HiLog.d(TAG, "doDownloadTask state:" + task.getState());
        print("doDownloadTask appid:" + task.getAppId());
        print("doDownloadTask appName:" + task.getAppName());
        print("doDownloadTask appVersion:" + task.getAppVersion());
        print("doDownloadTask packageName:" + task.getAppPackName());
        print("doDownloadTask appSize:" + task.getAppSize());
        print("doDownloadTask iconUrl:" + task.getAppIconUrl());
        print("doDownloadTask savePath:" + task.getSavePath());
        print("doDownloadTask fileName:" + task.getFileName());
        print("doDownloadTask saveFile:" + task.getSaveFile().toString());
        print("doDownloadTask downloadUrl:" + task.getAppDownloadUrl());
        print("doDownloadTask downloadType:" + task.getDownloadType());
        print("doDownloadTask storeType:" + task.getStoreType());
        print("doDownloadTask genreInfo:" + task.getGenreInfo());
        print("doDownloadTask sessionId:" + task.getSessionId());
        print("doDownloadTask patchurl:" + task.getPatchUrl());
        print("doDownloadTask extrainfo:" + task.getExtraInfo());

        DownloadTask existDownloadTask = null;
        try {
            // The sessionId is parsed as a long for the lookup. A non-numeric sessionId throws
            // NumberFormatException, which leaves existDownloadTask null, so the request is
            // treated as a brand-new task.
            existDownloadTask = getDownloadContext().getDownloadTaskByPackageNameAndVersionCode(task.getAppPackName(), Long.parseLong(task.getSessionId()));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        //当前DownloadContext已经存在对应PackageName的DownloadTask（即DownloadTask的记录存在，继续下载该记录）
        if (existDownloadTask != null) {
            // The caller keeps working with the object it passed in, but all progress happens on
            // the existing task. That is why its listeners are copied across below.
            existDownloadTask.setSpeed(0L);
            // 将新任务的监听器设置给已存在的任务，用于跟踪下载过程
            DownloadListener downloadListener = task.getDownloadListener();
            if (downloadListener != null) {
                existDownloadTask.setDownloadListener(downloadListener);
            }

            // 合并监听器列表
            List<DownloadListener> temp = task.getDownloadListeners();
            // Listeners from the new task are appended to the existing one unless an equal
            // listener is already there. A null entry fails the non-null check and so is always
            // appended.
            for (int i = 0; i < temp.size(); i++) {
                boolean flag = true;
                DownloadListener tempDownloadListener = temp.get(i);
                List<DownloadListener> existTemp = existDownloadTask.getDownloadListeners();
                for (int j = 0; j < existTemp.size(); j++) {
                    if (tempDownloadListener != null && tempDownloadListener.equals(existTemp.get(j))) {
                        flag = false;
                        break;
                    }
                }
                if (flag) {
                    existDownloadTask.addDownloadListener(tempDownloadListener);
                }
            }

            // A Finished task found again means the file is either complete, so the call ends with
            // -2, or must be downloaded again from scratch.
            if (existDownloadTask.getState() instanceof Finished) {
                File file = existDownloadTask.getSaveFile();
                // Only the caller's object is marked FINISHED here. The existing task keeps its
                // state and is reported as finished again.
                if (CommonTools.isDownloadTaskFinish(existDownloadTask)) {
                    print("exist and is already finished downloading!");
                    task.setState(DownloadContext.FINISHED);
                    reportDownloadFinish(existDownloadTask);
                    return -2;
                }
                print("Finished task & go to re downloading!");
                // With no prepare listener this is a real start, so it is reported now and
                // setReportStart records it. createDownloadTaskForSmartTV checks the same flag to
                // avoid a second start report.
                if(prepareDownloadListener == null){
                    // 说明开始下载了
                    existDownloadTask.setReportStart(true);
                    reportDownloadStart(existDownloadTask);
                }else{
                    existDownloadTask.setReportStart(false);
                }
                // Both the app file and the patch file are deleted regardless of the task type
                // before the size is reset to 0.
                FileUtil.deleteDownloadFile(file);
                FileUtil.deleteDownloadFile(existDownloadTask.getPatchSaveFile());
                existDownloadTask.setDownloadSize(0L);
                // READY must be set before calling resumeDownloadTaskForSmartTV, which returns 0
                // at once for Finished or Downloading tasks and would otherwise never restart this
                // one.
                existDownloadTask.setState(DownloadContext.READY);
                existDownloadTask.getParts().clear();
                long downloadFileSize = 0;
                if (existDownloadTask.isPatchTask()) {
                    downloadFileSize = existDownloadTask.getPatchFileSize();
                } else {
                    downloadFileSize = existDownloadTask.getAppSize();
                }

                // The space check runs after the files and parts have been cleared. On failure the
                // task is left READY with an empty part list and the error code is returned;
                // processDownloading rebuilds parts from an empty list on a later resume.
                int result = checkCreateSpaceAvailable(existDownloadTask);
                if (result != 0) {
                    return result;
                }
                // Same split as elsewhere. Example: app size 1000 with threadSize 4 gives
                // partLength 251, starts 0, 251, 502, 753, and the last length 1000-753 = 247.
                long partLength = downloadFileSize / existDownloadTask.getThreadSize() + 1;
                for (int i = 0; i < existDownloadTask.getThreadSize(); i++) {
                    long length = partLength;
                    if (i == existDownloadTask.getThreadSize() - 1) {
                        length = downloadFileSize - i * partLength;
                    }
                    Part part = new Part(i * partLength, length, 0L, existDownloadTask.getTaskId(), i + 1);
                    existDownloadTask.getParts().add(part);
                }
                // A re-downloaded package has not been installed, so install status is reset
                // before the parts are written.
                existDownloadTask.setInstallStatus(DownloadTask.STATUSUNINSTALL);//重新下载后需要重新安装
                //重建数据库中的分块记录
                HiCommonService.getInstance().getDownloadService().deleteDownloadingThreadByTaskId(existDownloadTask.getTaskId());
                // Old part rows are deleted and the new list inserted so the database matches the
                // rebuilt parts before any thread starts writing progress.
                HiCommonService.getInstance().getDownloadService().insertDownloadingThread(existDownloadTask);
                //再次更新下载条目
                getDownloadContext().addDownloadTask(existDownloadTask);
                // addDownloadTask is called again before resuming so the context holds the updated
                // task.
                return resumeDownloadTaskForSmartTV(existDownloadTask, prepareDownloadListener);
            }
            // Any unfinished existing task, whether paused, failed, READY or downloading, goes
            // straight to resume. A task already Downloading makes resume return 0 without
            // starting extra threads.
            existDownloadTask.setInstallStatus(DownloadTask.STATUSUNINSTALL);
            print("unfinished, resume its download process!");
            return resumeDownloadTaskForSmartTV(existDownloadTask, prepareDownloadListener);
        }//end-if
        else {
            // No matching task in the context, or an unusable sessionId, so a full creation with
            // validation, space check and database insert follows.
            print("??????********A whole new downloadTask!");
            //不存在则开辟新的doDownloadTask流程
            return createDownloadTaskForSmartTV(task, prepareDownloadListener);
        }
    }//end-realDoDownloadTask


    /**
     * Fills in missing identity fields or rejects the task. The checks are nested: an empty
     * appName is replaced by the current time in milliseconds and the package, version, size and
     * URL checks are skipped. An empty package name becomes "packName" and an empty version
     * becomes "appVersion", each also skipping the checks below it. Size and URL presence are only
     * checked when all three fields are present, and appointment tasks are exempt from both.
     */
    private int checkDownloadTask(DownloadTask task) {
        if (task.getAppName() != null && !task.getAppName().equals("")) {
            if (task.getAppPackName() != null && !task.getAppPackName().equals("")) {
                if (task.getAppVersion() != null && !task.getAppVersion().equals("")) {
                    // A zero or negative size is rejected with 13 unless the task is an
                    // appointment, whose size may not be known yet.
                    if (task.getAppSize() <= 0 && !task.isAppointmentTask()) {
                        task.setState(DownloadContext.FAILED);
                        task.setErrorCode(13);
                        reportDownloadFailed(task);
                        HiLog.d(TAG, "error app size: " + task.getAppSize());
                        return 13;
                    }
                    // The log line prints the app size, not the URL. The failure code returned is
                    // 14.
                    if ((task.getAppDownloadUrl() == null || task.getAppDownloadUrl().equals("")) && !task.isAppointmentTask()) {
                        HiLog.d(TAG, "error durl: " + task.getAppSize());
                        task.setState(DownloadContext.FAILED);
                        task.setErrorCode(14);
                        reportDownloadFailed(task);
                        return 14;
                    }
                } else {
                    task.setAppVersion("appVersion");
                }
            } else {
                task.setAppPackName("packName");
            }
        } else {
            String appName = String.valueOf(System.currentTimeMillis());
            HiLog.d(TAG, "Null appname & set new name to: " + appName);
            task.setAppName(appName);
        }

        // URL syntax is checked for every task that got this far, including ones whose fields were
        // just filled in. The patch URL is checked only for patch tasks that have one.
        try {
            new URL(task.getAppDownloadUrl());
            if (!TextUtils.isEmpty(task.getPatchUrl()) && task.isPatchTask()) {
                new URL(task.getPatchUrl());
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            // A malformed URL fails with 17 only for tasks that are neither multi-file tasks nor
            // appointments. Those two kinds fall through and return 0.
            if (!CommonTools.isMultiTask(task) && !task.isAppointmentTask()) {
                task.setState(DownloadContext.FAILED);
                task.setErrorCode(17);
                reportDownloadFailed(task);
                return 17;
            }
        }
        return 0;
    }


    //返回0表示成功，否则返回错误码; 需要区分是否外置sd card
    @Override
    public int checkCreateSpaceAvailable(DownloadTask task) {
        // Chooses the save location from the external card's free space minus the space still owed
        // to running downloads (getPresetSpace). The card is used when it has more than twice the
        // file size plus LEFT_SPACE. Example: a 100 MB file needs more than 200 MB + 30 MB = 230
        // MB available after the preset is subtracted; otherwise the data path is tried.
        long downloadFileSize = task.getAppSize();
        long nowAvailable = EnvironmentService.getAvailableExternalMemorySize();
        long presetSpace = getPresetSpace();
        long externalAvailable = nowAvailable - presetSpace;
        int downloadType;
        // The factor of 2 leaves room for a second copy of the file's size, such as a patch output
        // or an installed copy, alongside the download. The same 2× rule is used in
        // getPresetSpace.
        if (externalAvailable > (downloadFileSize * 2 + LEFT_SPACE)) {
            downloadType = 1;
        } else {
            downloadType = 0;
        }

        HiLog.d("checkCreateSpaceAvailable:" + externalAvailable + " nowAvailable:" + nowAvailable + " presetSpace:" + presetSpace + " downloadFileSize:" + downloadFileSize + " downloadType\uff1a" + downloadType);
        // Returns 0 when a path was set up, or the failure code from the chosen path routine.
        if (downloadType == 0) {//先判断是否有足够的data空间，有就初始下载路径为data
            return initDataDownloadPath(task, externalAvailable);
        } else {    //download to /mnt/sdcard/ path
            return initSDCardPath(task);
        }
    }

    //计算/mnt/sdcard(外置)路径,存在则返回0,否则返回错误码
    private int initSDCardPath(DownloadTask task) {
        // EnvironmentService builds the card folder for this task. An empty result fails the task
        // with 19 and leaves savePath unchanged.
        String appDownloadPath = EnvironmentService.getAppDownloadPathInSdcard(task);
        if (TextUtils.isEmpty(appDownloadPath)) {
            print("Cannot get appDownload path in /mnt/sdcard !");
            task.setState(DownloadContext.FAILED);
            task.setErrorCode(19);
            reportDownloadFailed(task);
            return 19;
        }
        //----如果不为空，则更新任务的保存路径
        task.setSavePath(appDownloadPath);
        // Both savePath and saveFile are updated so later file operations use the card location.
        task.setSaveFile(new File(task.getSavePath() + File.separator + task.getFileName()));

        //----创建文件夹目录
        File downloadDir = new File(appDownloadPath);
        if (!downloadDir.exists()) {
            downloadDir.mkdirs();
            print("create download path in /mnt/sdcard:" + appDownloadPath + " succ!");
        } else {
            print("App download Path is exist in /mnt/sdcard, no use to create dir:" + appDownloadPath);
        }
        return 0;
    }

    //统计正在下载且已启动线程的任务仍需预留的空间
    private long getPresetSpace() {
        // Only downloading tasks whose threads were actually started (isThreadStart) count. Queued
        // tasks reserve nothing.
        List<DownloadTask> tasks = HiCommonService.getInstance().getDownloadContext().getDownloadingTasks();
        long presetSpace = 0;
        for (int i = 0; i < tasks.size(); i++) {
            DownloadTask task = tasks.get(i);
            if (task.isThreadStart()) {
                long appSize = task.getAppSize();
                long downloadedSize = task.getDownloadSize();
                // Each counted task reserves twice its size minus what it has already written.
                // Example: a 100 MB app with 40 MB downloaded adds 2*100-40 = 160 MB.
                presetSpace = presetSpace + 2 * appSize - downloadedSize;
            }
        }
        print("Application need presetspace is at least:" + presetSpace);
        return presetSpace;
    }

    //判断目前是否有足够空间在文件目录下下载该APK；
    private int initDataDownloadPath(DownloadTask task, long externalAvailable) {
        // Sets savePath to the app's internal files folder before checking space, so the data
        // folder becomes the save path unless the card branch below replaces it. saveFile is not
        // changed here.
        long downloadFileSize = task.getAppSize();

        // getFilesDir comes from the Android Context held by HiCommonService.
        File downloadDir = getContext().getFilesDir();
        task.setSavePath(downloadDir.toString());
        long nowAvailable = EnvironmentService.getAndroidDataAvailableMemorySize();
        long presetSpace = getPresetSpace();
        long availbleData = nowAvailable - presetSpace;
        print("Application will be Downloaded To Flash, path:" + task.getSavePath() + " nowAvailable:" + nowAvailable +
                " presetSpace:" + presetSpace + " availbleData:" + availbleData);

        // Fails with 2 only when both data and the card, each after its preset deduction, are
        // below 2 × size + LEFT_SPACE. Example: for a 50 MB file both must be under 130 MB.
        if (availbleData < 2 * downloadFileSize + LEFT_SPACE && externalAvailable < 2 * downloadFileSize + LEFT_SPACE) {
            task.setState(DownloadContext.FAILED);
            task.setErrorCode(2);
            reportDownloadFailed(task);
            return 2;
        }

        // data空间不足则改用sd卡路径
        if (availbleData < 2 * downloadFileSize + LEFT_SPACE) {
            // Data is short but the card passed the threshold, so initSDCardPath replaces savePath
            // with the card folder.
            return initSDCardPath(task);
        }
        if (!downloadDir.exists()) {
            downloadDir.mkdirs();
            print("create download path in /data/data:" + task.getSavePath() + " succ!");
        } else {
            print("App download Path is exist in /data/data, no use to create dir:" + task.getSavePath());
        }
        return 0;
    }

    //判断网络状态是否有效
    private int checkEnvironmentValid(DownloadTask task) {
        // Only connectivity is checked, not which network or its speed. A disconnected device
        // fails with 28.
        if (!EnvironmentService.isNetworkConnected(getContext())) {
            HiLog.d(TAG, "error isNetworkConnected false: ");
            task.setState(DownloadContext.FAILED);
            task.setErrorCode(28);
            reportDownloadFailed(task);
            return 28;
        }
        return 0;
    }

    /**
     * 为这个下载创建一些必要的信息，如目录、任务，并保存到数据库
     *
     * @param task
     * @param prepareDownloadListener
     * @return
     */
	public int createDownloadTaskForSmartTV(DownloadTask task,
											PrepareDownloadListener prepareDownloadListener) {
    	// A createDate of 0 counts as unset and is filled with CalculateDate.today(), so a date
    	// from an earlier creation is kept when the task is recreated.
    	if(task.getCreateDate() == 0){
            task.setCreateDate(CalculateDate.today().getTime());
		}
        // Validation runs before the space check because checkDownloadTask may fill in appName,
        // package and version that the database insert and path builders use.
        int checkResult = checkDownloadTask(task);
        if (checkResult != 0)
            return checkResult;

        //返回0表示成功; 需要区分是否外置sd card
        checkResult = checkCreateSpaceAvailable(task);
        if (checkResult != 0)
            return checkResult;

        // An appointment whose begin time is still ahead is saved as READY and gets no threads.
        // All other tasks start as DOWNLOADING.
        if (task.isAppointmentTask() && task.getAppointmentBeginTime() > System.currentTimeMillis()) {
            task.setState(DownloadContext.READY);
        } else {
            task.setState(DownloadContext.DOWNLOADING);
        }
        //insert DB
        if (insertDownloadTaskAndDownloadingThreads(task) == -1) {
            // Only a -1 result counts as a failed insert. The task then fails with 7 and is never
            // added to the context.
            print("Database Error, Cannot insert DownloadTask record!");

            task.setState(DownloadContext.FAILED);
            task.setErrorCode(7);
            reportDownloadFailed(task);
            return 7;
        }

        print("create downloadTask succ,downloadTask(id:" + task.getTaskId() + ",name:" + task.getAppName()
                + ")'s partList size is:" + task.getParts().size());

        // Added to the context only after the insert succeeded, so every task in memory has
        // database rows.
        getDownloadContext().addDownloadTask(task);

        // The begin time is read again against the current clock, so a time that passed between
        // the two checks starts threads even though the task was stored as READY.
        if (task.isAppointmentTask() && task.getAppointmentBeginTime() > System.currentTimeMillis()) {
            print("AppointmentTask only save to database:" + task.getAppPackName());
        } else {
            // A start report is sent once, only for direct downloads; isReportStart prevents a
            // second one when the re-download path has already reported.
            if(prepareDownloadListener == null
                    && !task.isReportStart()){
                task.setReportStart(true);
                reportDownloadStart(task);
            }
            // threadStart is true only when the pool is running fewer than DOWNLOADTASKNUM
            // downloads. getPresetSpace counts space only for tasks with this flag.
            if (DownloadThreadPool.getDownloadingNum() < DownloadThreadPool.DOWNLOADTASKNUM) {
                task.setThreadStart(true);
            } else {
                task.setThreadStart(false);
            }
            // One thread per index below threadSize, using parts.get(i). The part list must
            // already hold at least threadSize entries here or get throws
            // IndexOutOfBoundsException.
            for (int i = 0; i < task.getThreadSize(); i++) {
                DownloadThread downloadThread = new DownloadThread(this, task, task.getParts().get(i), prepareDownloadListener);
                addDownloadThread(downloadThread);
            }
            reportDownloadResume(task);
        }
        return 0;
    }


    /**
     * Resume path for a task whose savePath is in internal data storage. Enough data space resumes
     * in place. Otherwise, if the card has room, an existing partial file is moved to the card, or
     * the download is restarted there from byte 0. With neither, the task fails with 2.
     */
    private int processDataModeDownload(DownloadTask task,
                                        PrepareDownloadListener prepareDownloadListener) {
        print("processDataModeDownload");
        // Both space checks compare what is left to download plus LEFT_SPACE against free space
        // minus a further full app size.
        if (isDataSpaceAvailable(task)) {
            return processDownloading(task, prepareDownloadListener);
        }
        //data空间不足则下载到SDCard路径下
        else if (isSDCardSpaceAvailable(task)) {
            // For a patch task the partial file being carried over is the patch file, otherwise
            // the app file.
            File savedFile = null;
            if (task.isPatchTask()) {
                savedFile = task.getPatchSaveFile();
            } else {
                savedFile = task.getSaveFile();
            }
            // getSaveFile or getPatchSaveFile must be non-null here, as exists() is called on the
            // result.
            if (savedFile.exists()) {
                //从data到外置sdcard拷贝已存在的文件
                String fileSavePath = EnvironmentService.getAppDownloadPathInSdcard(task);
                // The target keeps the same file name inside the card folder that
                // EnvironmentService builds for this task.
                File targetFile;
                if (task.isPatchTask()) {
                    targetFile = new File(fileSavePath + File.separator + task.getPatchFileName());
                } else {
                    targetFile = new File(fileSavePath + File.separator + task.getFileName());
                }
                // Copy is tried first. If it throws IOException, renameTo is tried and its boolean
                // result is ignored; the existence check below decides the outcome.
                try {
                    FileUtils.copyFile(savedFile, targetFile);//文件被复制到SDCard路径下
                } catch (IOException e) {
                    e.printStackTrace();
                    //copyFile执行失败尝试renameTo
                    savedFile.renameTo(targetFile);
                }
                // The source is deleted whether the copy or rename worked or not, so on a failed
                // move the partial data is gone and the task must be recreated.
                FileUtil.deleteDownloadFileWithResult(savedFile);
                //复制或重命名失败，则重新创建任务
                if (targetFile.exists()) {
                    // Only savePath is switched to the card folder before resuming. The existing
                    // parts and their progress are kept because the bytes were carried over.
                    task.setSavePath(fileSavePath);
                    return processDownloading(task, prepareDownloadListener);
                } else {
                    // The overload taking a task reports a cancel, removes the database rows and
                    // queues the file deletions. createDownloadTaskForSmartTV then validates,
                    // checks space and inserts the task again.
                    deleteDownloadTask(task);
                    return createDownloadTaskForSmartTV(task, prepareDownloadListener);
                }

            } else {
                print("File not exists & to download new task.");
                //文件不存在，需要更新DownloadTask的路径及Parts
                FileUtil.deleteDownloadFileWithResult(task.getSaveFile());
                // No partial file exists, so any leftover app or patch files are removed and the
                // task restarts at byte 0 on the card.
                FileUtil.deleteDownloadFileWithResult(task.getPatchSaveFile());
                task.getParts().clear();
                //抛弃数据库中已经下载的分块数据
                deleteDownloadingThreadByTaskId(task.getTaskId());

                // A fresh split for the new location. Example: a patch of 9 bytes with threadSize
                // 2 gives partLength 5, parts (0,5) and (5, 9-5 = 4).
                long downloadFileSize = 0;
                if (task.isPatchTask()) {
                    downloadFileSize = task.getPatchFileSize();
                } else {
                    downloadFileSize = task.getAppSize();
                }
                long partLength = downloadFileSize / task.getThreadSize() + 1;
                for (int i = 0; i < task.getThreadSize(); i++) {

                    long length = partLength;
                    if (i == task.getThreadSize() - 1) {
                        length = downloadFileSize - i * partLength;
                    }

                    Part part = new Part(i * partLength, length, 0L, task.getTaskId(), i + 1);
                    task.getParts().add(part);
                }
                print("______reCreate downloadTask's partList, part list size:" + task.getParts().size());
                // The new part rows are stored before processDownloading runs. That method sees a
                // non-empty list and does not rebuild or store them again.
                insertDownloadingThread(task);
                //选择外存作为文件的保存路径
                String fileBak = EnvironmentService.getAppDownloadPathInSdcard(task);
                // Both saveFile and savePath point to the card folder before the threads start.
                File targetFile = new File(fileBak + File.separator + task.getFileName());
                task.setSaveFile(targetFile);
                task.setSavePath(fileBak);
                return processDownloading(task, prepareDownloadListener);
            }
        }//end else if
        //两种情况都无空间,直接返回错误
        else {
            HiLog.d(TAG, "error space not availble. ");
            task.setState(DownloadContext.FAILED);
            task.setErrorCode(2);
            reportDownloadFailed(task);
            return 2;
        }
    }// End-of-processDataModeDownload


    //判断空间有效性
    private boolean isDataSpaceAvailable(DownloadTask task) {
        // The EnvironmentService instance fetched here is not used. Free space comes from the
        // static method below.
        getEnvironmentService();
        long dataAvailable = EnvironmentService.getAndroidDataAvailableMemorySize();
        long appSize = task.getAppSize();
        // True when the remaining bytes plus LEFT_SPACE are below free space minus one more app
        // size. Example: app 100 MB, downloaded 40 MB, so 60 + 30 = 90 MB must be less than free
        // space minus 100 MB, which needs more than 190 MB free.
        if (appSize - task.getDownloadSize() + LEFT_SPACE < (dataAvailable - task.getAppSize())) {
            return true;
        } else {
            HiLog.d(TAG, "error isDataSpaceAvailable false: " + dataAvailable);
            return false;
        }

    }

    //判断空间有效性
    private boolean isSDCardSpaceAvailable(DownloadTask task) {
        // Free space is read before availability is checked, so the log line below prints it even
        // when no card is available.
        long sdAvailable = EnvironmentService.getAvailableExternalMemorySize();
        // A missing card always returns false, whatever the free-space figure says.
        if (EnvironmentService.externalMemoryAvailable()) {
            long appSize = task.getAppSize();
            if (appSize - task.getDownloadSize() + LEFT_SPACE < (sdAvailable - task.getAppSize())) {
                return true;
            }

        }
        HiLog.d(TAG, "error isSDCardSpaceAvailable false: " + sdAvailable);
        return false;
    }

    //继续下载任务时检测到文件处于SDCard上
    private int processSDCardModeDownload(DownloadTask task,
                                          PrepareDownloadListener prepareDownloadListener) {
        // Mirror of processDataModeDownload for a savePath on the external card. Enough card space
        // resumes in place. Otherwise the partial file is moved into internal data storage, or the
        // download restarts there, and with no room in either place the task fails with 2.
        print("processSDCardModeDownload:");
        // The card is checked first because that is where the partial file already is.
        if (isSDCardSpaceAvailable(task)) {
            return processDownloading(task, prepareDownloadListener);
        }
        //SDCard空间不足则改为下载到data路径下
        else if (isDataSpaceAvailable(task)) {
            File savedFile = null;
            if (task.isPatchTask()) {
                savedFile = task.getPatchSaveFile();
            } else {
                savedFile = task.getSaveFile();
            }
            // For a patch task the patch file is the one moved, otherwise the app file. The call
            // on the result requires a non-null file.
            if (savedFile.exists()) {
                //从外置sdcard到data拷贝已存在的文件
                print("File exists & to download task copy from sd to data.");
                // The target folder is the app's internal files folder, the same one
                // initDataDownloadPath uses for new tasks.
                String fileSavePath = getContext().getFilesDir().toString();
                File targetFile;
                if (task.isPatchTask()) {
                    targetFile = new File(fileSavePath + File.separator + task.getPatchFileName());
                } else {
                    targetFile = new File(fileSavePath + File.separator + task.getFileName());
                }
                try {
                    FileUtils.copyFile(savedFile, targetFile);//文件被复制到data路径下
                } catch (IOException e) {
                    e.printStackTrace();
                    //copyFile执行失败尝试renameTo
                    savedFile.renameTo(targetFile);
                }
                // The source file is deleted whether or not it reached the target. A failed move
                // is recovered only by recreating the task below.
                FileUtil.deleteDownloadFileWithResult(savedFile);
                //复制或重命名失败，则重新创建任务
                if (targetFile.exists()) {
                    task.setSavePath(fileSavePath);
                    return processDownloading(task, prepareDownloadListener);
                } else {
                    // Recreating runs the full creation path again, including a fresh space check
                    // that may place the task on either storage.
                    deleteDownloadTask(task);
                    return createDownloadTaskForSmartTV(task, prepareDownloadListener);
                }
            } else {
                print("File not exists & to download new task.");
                //文件不存在，需要更新DownloadTask的路径及Parts
                FileUtil.deleteDownloadFileWithResult(task.getSaveFile());
                // The restart clears both possible files before the parts are rebuilt at zero
                // progress.
                FileUtil.deleteDownloadFileWithResult(task.getPatchSaveFile());
                task.getParts().clear();
                //抛弃数据库中已经下载的分块数据
                deleteDownloadingThreadByTaskId(task.getTaskId());

                long downloadFileSize = 0;
                if (task.isPatchTask()) {
                    downloadFileSize = task.getPatchFileSize();
                } else {
                    downloadFileSize = task.getAppSize();
                }
                // Same split rule. Example: size 7 with threadSize 2 gives partLength 4, parts
                // (0,4) and (4,3).
                long partLength = downloadFileSize / task.getThreadSize() + 1;
                for (int i = 0; i < task.getThreadSize(); i++) {

                    long length = partLength;
                    if (i == task.getThreadSize() - 1) {
                        length = downloadFileSize - i * partLength;
                    }

                    Part part = new Part(i * partLength, length, 0L, task.getTaskId(), i + 1);
                    task.getParts().add(part);
                }
                // Part rows are stored before the path changes, and processDownloading will not
                // store them again since the list is not empty.
                insertDownloadingThread(task);
                //选择data作为文件的保存路径
                String fileSavePath = getContext().getFilesDir().toString();
                // Only savePath is switched to the data folder in this branch. saveFile is not
                // reassigned, unlike the card branch of processDataModeDownload.
                task.setSavePath(fileSavePath);

                return processDownloading(task, prepareDownloadListener);
            }
        } else {
            task.setState(DownloadContext.FAILED);
            task.setErrorCode(2);
            reportDownloadFailed(task);
            return 2;
        }
    }// End-of-processSDCardModeDownload


    //若任务没有分块信息则重建分块，然后启动(断点)下载
    private int processDownloading(DownloadTask task,
                                   PrepareDownloadListener prepareDownloadListener) {
        // Starts the download threads for a task whose location is settled. Parts are rebuilt only
        // when the list is empty; otherwise existing parts and their stored progress are reused
        // for a resume.
        HiLog.d(TAG, "r.getParts().size():" + task.getParts().size());
        // An empty list happens, for example, after a failed space check in the re-download path.
        // Such a task restarts from 0 for every part.
        if (task.getParts().size() == 0) {
            long downloadFileSize = 0;
            if (task.isPatchTask()) {
                downloadFileSize = task.getPatchFileSize();
            } else {
                downloadFileSize = task.getAppSize();
            }
            long partLength = downloadFileSize / task.getThreadSize() + 1;
            for (int i = 0; i < task.getThreadSize(); i++) {

                long length = partLength;
                if (i == task.getThreadSize() - 1) {
                    length = downloadFileSize - i * partLength;
                }

                Part part = new Part(i * partLength, length, 0L, task.getTaskId(), i + 1);
                task.getParts().add(part);
            }
            // Any stale part rows are removed before the new ones are inserted, so the database
            // holds exactly one row set per task.
            HiCommonService.getInstance().getDownloadService().deleteDownloadingThreadByTaskId(task.getTaskId());
            HiCommonService.getInstance().getDownloadService().insertDownloadingThread(task);
        }
        // The same pool-capacity rule as in createDownloadTaskForSmartTV decides whether this task
        // counts as started for getPresetSpace.
        if (DownloadThreadPool.getDownloadingNum() < DownloadThreadPool.DOWNLOADTASKNUM) {
            task.setThreadStart(true);
        } else {
            task.setThreadStart(false);
        }
        // One thread per stored part, which may differ from threadSize if the stored part list has
        // a different length.
        for (int i = 0; i < task.getParts().size(); i++) {
            Part part = task.getParts().get(i);
            DownloadThread downloadThread = new DownloadThread(this, task, part, prepareDownloadListener);
            addDownloadThread(downloadThread);
        }
        // A resume report is sent each time threads are queued, including for brand-new tasks
        // started by createDownloadTaskForSmartTV.
        reportDownloadResume(task);
        return 0;
    }// End-of-processDownloading()


    /**
     * Re-validates, checks the network and then picks the storage path from where savePath
     * currently lies. An unrecognised location deletes the task and creates it again.
     */
    public int resumeDownloadTaskForSmartTV(DownloadTask task, PrepareDownloadListener prepareDownloadListener) {
        // Returns 0 with no action for a task already running or finished. This is why callers
        // must move a finished task to READY before asking for a restart.
        if (task.getState() instanceof Downloading ||
                task.getState() instanceof Finished) {
            return 0;
        }
        print("GoInto resumeDownloadTaskForSmartTV(For SmartTV)" + task.getAppPackName());

        // checkDownloadTask can fill in missing names on a stored task as well as on new ones.
        int checkResult = checkDownloadTask(task);
        if (checkResult != 0)
            return checkResult;

        // Network is checked only on resume, not in createDownloadTaskForSmartTV.
        checkResult = checkEnvironmentValid(task);
        if (checkResult != 0)
            return checkResult;

        //判断savepath是处于/data/data还是/mnt/sdcard
        int downloadType = FileUtil.getAppDownloadMode(task.getSavePath());
        //下载路径在外置sdcard下---->go to SDCardModeDownload
        if (downloadType == 1) {
            // DOWNLOADING is set before the mode routine runs. A repeated resume call returns
            // early through the check above even if the routine then fails and sets FAILED.
            task.setState(DownloadContext.DOWNLOADING);
            return processSDCardModeDownload(task, prepareDownloadListener);
        }
        //下载路径在data--->go to dataModeDownload
        else if (downloadType == 0) {
            // Mode 0 from FileUtil.getAppDownloadMode is handled by the data-storage routine.
            task.setState(DownloadContext.DOWNLOADING);
            return processDataModeDownload(task, prepareDownloadListener);
        }
        //其他情况--->删除后重建该任务
        else {
            // Any other mode from getAppDownloadMode removes the task's rows and files, then
            // rebuilds it through the creation path.
            deleteDownloadTask(task);
            return createDownloadTaskForSmartTV(task, prepareDownloadListener);
        }

    }


    /*------------------------------------------------------------User Download Option------------------------------------------------------------*/


    /*
    *--------------------------------核心下载过程操作函数---------------------------------------
    *1.处理对象：DownloadContext集合与DownloadTask
    *2.修改状态并更新DB，集合中对象通过DownloadContext方法管理
    *3.通过RemoteService上报下载状态
    */

    @Override
    public void startAllDownloadTask() {
        // Restarts every paused or failed task in the context. Each one goes through
        // doDownloadTask, so threadStart is cleared and the resume-or-create decision is made
        // again per task.
        List<DownloadTask> pauseAndFailedTaskList = getDownloadContext().getPauseAndFailedTasks();
        for (DownloadTask task : pauseAndFailedTaskList) {
            doDownloadTask(task);
        }
    }

    //启动更新安装包
    @Override
    public void startBatchDownloadTask(List<DownloadTask> updateAppList) {
        // Each task is passed separately. A task already in the context is resumed, others are
        // created, and return codes are ignored.
        for (DownloadTask downloadTask : updateAppList) {
            doDownloadTask(downloadTask);
        }
    }

    //pause
    @Override
    public void pauseDownloadTask(DownloadTask task) {
        // Null and finished tasks are left alone. Every other state is set to PAUSE, its speed
        // zeroed and a pause reported.
        if (task == null)
            return;
        if (task.getState() instanceof Finished)
            return;
        // Changing the state is what stops the transfer. This method does not touch the threads
        // directly.
        task.setState(DownloadContext.PAUSE);
        task.setSpeed(0L);
        reportDownloadPause(task);
        // Writes status 1 with error code 0 and end date 0 through DbService directly, without the
        // error handling of updateDownloadStatus above, so a database exception reaches the
        // caller.
        getDbService().updateDownloadStatus(task.getTaskId(), 1, 0, 0L);
        HiLog.d("DownloadThread", "DownloadThread: " + task.getState().toString());
    }

    //pause
    @Override
    public void pauseAllDownloadTask() {
        // In-memory tasks are paused and reported one by one, then a single bulk database update
        // converts every stored downloading row.
        List<DownloadTask> downloadingTaskList = getDownloadContext().getDownloadingTasks();
        for (DownloadTask task : downloadingTaskList) {
            //设置为暂停状态
            task.setState(DownloadContext.PAUSE);
            task.setSpeed(0L);
            reportDownloadPause(task);
        }
        //更新数据库
        getDbService().updateDownloadingToPause();
    }

    @Override
    public void pauseAllUpgradeDownloadTask() {
        // Only upgrade tasks currently downloading are paused, each with its own database write of
        // status 1, because the bulk update would also hit non-upgrade tasks.
        List<DownloadTask> upgradeDownloadingTaskList = getDownloadContext().getUpgradeDownloadingTasks();
        for (DownloadTask task : upgradeDownloadingTaskList) {
            task.setState(DownloadContext.PAUSE);
            task.setSpeed(0L);
            reportDownloadPause(task);
            //更新数据库
            getDbService().updateDownloadStatus(task.getTaskId(), 1, 0, 0L);
        }
    }

    /**
     * Cancel only acts on tasks the context reports as unfinished. The cancel report is sent
     * before the database delete, so it goes out even when the delete then fails and the task
     * stays in memory.
     */
    @Override
    public void cancelDownloadTask(DownloadTask task) {//需要完全删除downloadtask
        if (task == null)
            return;

        // Finished tasks are ignored here. deleteDownloadTask is the method that removes them.
        if (getDownloadContext().isDownloadTaskUnfinished(task)) {
            if (task.getState() instanceof Downloading) {
                task.setState(DownloadContext.PAUSE);
            }

            // The state was switched to PAUSE just before, so running threads see a
            // non-downloading state before the rows disappear.
            reportDownloadCancel(task);
            //1.删除数据库中downloadingThread & downloadTask 表中信息
            if (deleteDownloadingThreadAndDownloadTask(task.getTaskId())) {
                print("******cancelSingleDownloadTask: deleteDownloadingThreadAndDownloadTask for" +
                        " downloadTask(appName:" + task.getAppName() + ") succ!");
                //2.删除DownloadContext中的记录
                print("******Next to remove downloadTask(appName:" + task.getAppName() +
                        ") from downloadContext List and delete its File on disk!");
                // The task leaves the context only after its rows are gone, keeping memory and
                // database consistent when the delete fails.
                getDownloadContext().removeDownloadTask(task.getTaskId());
                //3.删除文件
                FileDeleteThread fileDeleteThread = new FileDeleteThread(task.getSaveFile(), null, 0);
                // Only the main save file is queued for deletion, not a patch file or a .tmp file.
                addFileDeleteThread(fileDeleteThread);
                print("******cancelSingleDownloadTask for " + task.getAppName() + " exec succ!");
                print("-----------------------------------------------------------");
            } else {
                print("******cancelSingleDownloadTask: deleteDownloadingThreadAndDownloadTask for" +
                        " downloadTask(appName:" + task.getAppName() + ") Fail! Exit!!!");
            }
        }
    }

    /**
     * Same steps as cancelDownloadTask for each task, but without the unfinished check. All file
     * deletions are gathered into one FileDeleteThread queued after the loop.
     */
    public void batchCancelDownloadTask(List<DownloadTask> downloadTaskList) {
        if (downloadTaskList != null && downloadTaskList.size() > 0) {
            // Only files of tasks whose database delete succeeded are collected.
            List<File> delDownloadFileList = new ArrayList<File>();
            for (DownloadTask task : downloadTaskList) {
                // Running tasks are paused first so their threads stop before their rows are
                // deleted.
                if (task.getState() instanceof Downloading) {
                    task.setState(DownloadContext.PAUSE);
                }
                // Every task in the list is reported as cancelled, even if its database delete
                // then fails.
                reportDownloadCancel(task);
                //1.删除数据库中downloadingThread & downloadTask 表中信息
                if (deleteDownloadingThreadAndDownloadTask(task.getTaskId())) {
                    print("******cancelDownloadTask: deleteDownloadingThreadAndDownloadTask for" +
                            " downloadTask(appName:" + task.getAppName() + ") succ!");
                    //2.删除DownloadContext中的记录
                    getDownloadContext().removeDownloadTask(task.getTaskId());
                    //3.删除文件
                    delDownloadFileList.add(task.getSaveFile());
                    print("******cancelDownloadTask for " + task.getAppName() + " exec succ! file:" + task.getSaveFile().getPath());
                    print("----------------------------------------------------------");
                } else {
                    print("******cancelDownloadTask: deleteDownloadingThreadAndDownloadTask for" +
                            " downloadTask(appName:" + task.getAppName() + ") Fail! Exit!!!");
                }
            }

            // No deletion job is queued when nothing was deleted from the database.
            if (delDownloadFileList.size() > 0) {
                print("delDownloadFileList Size:" + delDownloadFileList.size());
                FileDeleteThread fileDeleteThread = new FileDeleteThread(null, delDownloadFileList, 1);
                addFileDeleteThread(fileDeleteThread);
            }
        }
    }

    @Override
    public void CancelAllDownloadTask() {
        // Passes every unfinished task in the context to batchCancelDownloadTask.
        batchCancelDownloadTask(getDownloadContext().getUnfinishedTasks());
    }

    //终止下载更新任务并删除所有文件
    @Override
    public void CancelAllUpgradeDownloadTask() {
        // Limits the batch cancel to unfinished upgrade tasks.
        batchCancelDownloadTask(getDownloadContext().getUnfinishedUpgradeTasks());
    }


    //delete db & file
    @Override
    public void deleteDownloadTask(DownloadTask task) {
        // Removes a task's rows through deleteDownloadTask(long), then queues deletion of its save
        // file and its .tmp companion. Patch tasks also get their patch file and its .tmp removed;
        // video tasks get their extra files removed. The cancel report is sent before the database
        // step.
        if (task == null)
            return;

        if (task.getState() instanceof Downloading) {
            task.setState(DownloadContext.PAUSE);
        }
        // For an appointment task deleteDownloadTask(long) may only reset the task rather than
        // remove it, yet the files are still queued for deletion below because it returns true.
        reportDownloadCancel(task);
        //1.清理数据库中downloadTask
        if (deleteDownloadTask(task.getTaskId())) {
            // File deletions run only after the database step returns true, so a failed delete
            // leaves the files on disk.
            print("??????deleteSingleDownloadTask: delete DownloadTask in db for " + task.getAppName() + " succ!");
            //2.删除文件
            FileDeleteThread fileDeleteThread = new FileDeleteThread(task.getSaveFile(), null, 0);
            addFileDeleteThread(fileDeleteThread);

            //delete tmp file
            File delFile = new File(task.getSaveFile().getAbsolutePath() + ".tmp");
            // The .tmp name is the save file's absolute path with ".tmp" appended. Example:
            // /x/app.apk gives /x/app.apk.tmp.
            FileDeleteThread fileDeleteThreadTmp = new FileDeleteThread(delFile, null, 0);
            addFileDeleteThread(fileDeleteThreadTmp);

            //patch task also needs its patch files deleted
            if (task.isPatchTask()) {
                //删除补丁文件
                FileDeleteThread filePatchDeleteThread = new FileDeleteThread(task.getPatchSaveFile(), null, 0);
                // Patch tasks store a separate patch file, removed along with its .tmp companion.
                addFileDeleteThread(filePatchDeleteThread);
                //delete tmp file
                File delFilePatch = new File(task.getPatchSaveFile().getAbsolutePath() + ".tmp");
                FileDeleteThread filePatchDeleteThreadTmp = new FileDeleteThread(delFilePatch, null, 0);
                addFileDeleteThread(filePatchDeleteThreadTmp);
            } else if (CommonTools.isVideoTask(task)) {
                //多文件电影需要额外多加文件删除
                if (CommonTools.isMultiTask(task)) {
                    // Multi-file videos list their files in extraInfo as JSON with an OBJ_LIST
                    // array. An empty extraInfo or missing array deletes nothing extra, and any
                    // JSON error is only logged.
                    String extraInfo = task.getExtraInfo();
                    if (!TextUtils.isEmpty(extraInfo)) {
                        try {
                            // optJSONArray returns null when OBJ_LIST is absent or not an array,
                            // which the null check below handles.
                            JSONArray array = new JSONObject(extraInfo).optJSONArray("OBJ_LIST");
                            if (array != null) {
                                if (array.length() > 0) {
                                    List<File> delFileList = new ArrayList<File>();
                                    // The deletion job is queued inside the loop with the list
                                    // built so far. With two entries, the first job holds the
                                    // files of entry 0 and the second holds those of entries 0 and
                                    // 1.
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject file = array.getJSONObject(i);
                                        long fileId = file.optLong("FILEID");
                                        String suffixName = file.optString("SUFFIXNAME");
                                        // Each file is named from FILEID and SUFFIXNAME inside
                                        // savePath. Example: FILEID 42 with SUFFIXNAME ".ts" gives
                                        // savePath/42.ts and savePath/42.ts.tmp. optLong gives 0
                                        // and optString an empty string when a key is missing.
                                        String filePath = task.getSavePath() + File.separator + fileId + suffixName;
                                        String filePathTmp = task.getSavePath() + File.separator + fileId + suffixName + ".tmp";
                                        File realFile = new File(filePath);
                                        File realFileTmp = new File(filePathTmp);
                                        delFileList.add(realFile);
                                        delFileList.add(realFileTmp);
                                        FileDeleteThread filePatchDeleteThread = new FileDeleteThread(task.getSaveFile(), delFileList, 1);
                                        addFileDeleteThread(filePatchDeleteThread);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    try {
                        // A single-file video may leave other files in its folder sharing its name
                        // prefix. All of them except the save file, which is already queued, are
                        // collected.
                        File savePathFiles = new File(task.getSavePath());
                        if (savePathFiles.exists()) {
                            File[] savePathFile = savePathFiles.listFiles();
                            if (savePathFile != null && savePathFile.length > 0) {
                                List<File> delFileList = new ArrayList<File>();
                                boolean flag = false;
                                // fileName must be non-null, since endsWith is called on it. Any
                                // exception here is caught and only logged.
                                String fileName = task.getFileName();
                                print("******deleteSingleDownloadTask fileName " + fileName);
                                fileName.endsWith(".cipher");
                                //去掉.cipher后缀后的文件名前缀
                                String fileName1 = fileName.endsWith(".cipher") ? fileName.substring(0, fileName.indexOf(".cipher")) : fileName;
                                // Matching uses the name with a trailing ".cipher" removed, up to
                                // its first occurrence. Example: fileName "movie.cipher" gives the
                                // prefix "movie", so "movie.tmp" or "movie_1" in the folder are
                                // deleted.
                                for (int i = 0; i < savePathFile.length; i++) {
                                    if (savePathFile[i].getName().startsWith(fileName1) &&
                                            !task.getSaveFile().getAbsolutePath().equals(savePathFile[i].getAbsolutePath())) {
                                        flag = true;
                                        delFileList.add(savePathFile[i]);
                                    }
                                }
                                // A deletion job is queued only when at least one extra file
                                // matched.
                                if (flag) {
                                    FileDeleteThread filePatchDeleteThread = new FileDeleteThread(task.getSaveFile(), delFileList, 1);
                                    addFileDeleteThread(filePatchDeleteThread);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            print("******deleteSingleDownloadTask for " + task.getAppName() + " exec succ!");
        } else {
            print("??????deleteSingleDownloadTask: delete DownloadTask in db for " + task.getAppName() + " fail! deleteDownloadTask exec fail!!!");
        }
    }

    /**
     * Only tasks in the Finished state are deleted. Others in the list are skipped without a
     * report.
     */
    public void batchDeleteDownloadTask(List<DownloadTask> downloadTaskList) {
        if (downloadTaskList != null && downloadTaskList.size() > 0) {
            for (DownloadTask task : downloadTaskList) {
                // Unfinished tasks are skipped here; cancel is the operation that removes those.
                if (task.getState() instanceof Finished) {
                    deleteDownloadTask(task);
                }
            }
        }
    }

    //删除全部
    @Override
    public void deleteAllDownloadTask() {
        // Passes every task in the context, but batchDeleteDownloadTask removes only the finished
        // ones.
        batchDeleteDownloadTask(getDownloadContext().getAllTasks());
    }

    @Override
    public void deleteAllUpgradeDownloadTask() {
        // Limits deletion to finished upgrade tasks.
        batchDeleteDownloadTask(getDownloadContext().getUpgradeFinishedTasks());
    }

    //安装后删除
    @Override
    public void deleteDownloadTaskAfterInstall(String packName, String apkVersion) {
        // The finished task is looked up in the database by package name and version. A null
        // result only logs and deletes nothing.
        DownloadTask downloadTask = getFinishedDownloadTaskByPackNameAndVersionCode(packName, apkVersion);
        if (downloadTask != null) {
            print("!!!!!!!!!!!!DownloadTask is not null! TaskId:" + downloadTask.getTaskId());
            deleteDownloadTask(downloadTask);
        } else {
            print("!!!!!!!!!!!!***Install delete:DownloadTask is null!");
        }
    }


    //线程池操作---下载job及文件删除job添加
    private void addDownloadThread(DownloadThread downloadThread) {
        // Queues the thread on DownloadThreadPool. Whether it runs at once depends on the pool.
        DownloadThreadPool.addTask(downloadThread);
    }

    /**
     * File deletions go through their own queue on DownloadThreadPool, so callers never wait for
     * disk deletion.
     */
    private void addFileDeleteThread(FileDeleteThread fileDeleteThread) {
        DownloadThreadPool.addFileDeleteTask(fileDeleteThread);
    }

    /**
     * All progress messages go to HiLog at info level under the DownloadDebug tag.
     */
    private static void print(String msg) {
        HiLog.i(TAG, msg, 1);
    }

    //手动check
    private static void printCheck(String msg) {
        // Logs under a separate tag, downloadCheck, at info level.
        HiLog.i("downloadCheck", msg);
    }
}
