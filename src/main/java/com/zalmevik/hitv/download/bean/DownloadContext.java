/*
 * Keeps the in-memory set of download tasks in a ConcurrentHashMap keyed by task ID and answers
 * queries over it. A task enters through addDownloadTask only when the download service can also
 * find it by ID, and leaves through removeDownloadTask. Each query walks the map and returns a new
 * list. It picks tasks by comparing the integer value of their state with a constant or with one
 * of the shared static state objects, and some queries also require an upgrade download type.
 * getTaskStateByStateValue turns a stored status number back into one of those shared objects.
 */
package com.zalmevik.hitv.download.bean;

import android.text.TextUtils;

import com.zalmevik.hitv.download.bean.state.Downloading;
import com.zalmevik.hitv.download.bean.state.Failed;
import com.zalmevik.hitv.download.bean.state.Finished;
import com.zalmevik.hitv.download.bean.state.Patching;
import com.zalmevik.hitv.download.bean.state.Pause;
import com.zalmevik.hitv.download.bean.state.Ready;
import com.zalmevik.hitv.download.bean.state.TaskState;
import com.zalmevik.hitv.util.HiCommonService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 下载任务容器类
 */
public class DownloadContext implements Serializable {
    private static final long serialVersionUID = 1001668043133633463L;
    
    public static final int MAX_THREAD_COUNT = 5; // 一个任务下载最大线程个数
    
    /**
     * These state objects are shared by every caller. Queries compare their getStateValue() result
     * with the task's, not the object itself, so any TaskState with a matching value counts. Being
     * static, they are not written when this object is serialized.
     */
    public static Ready READY = new Ready();
    
    public static Downloading DOWNLOADING = new Downloading();
    
    public static Failed FAILED = new Failed();
    
    public static Finished FINISHED = new Finished();
    
    public static Pause PAUSE = new Pause();
    
    public static Patching PATCHING = new Patching();
    
    public static String DOWNLOADFINISHEDBROADCAST = "com.zalmevik.hitv.appstore.client.action.DOWNLOADFINISHEDBROADCAST";// 下载完成后发送的广播
    
    /**
     * The map is public and can be reassigned; the query methods' null checks then make them
     * return empty lists. Its iterators are weakly consistent, so a walk never throws
     * ConcurrentModificationException but may or may not see tasks added or removed during it.
     */
    public ConcurrentHashMap<Long, DownloadTask> downloadTasks;// 下载任务容器
    
    // 默认包名和版本
    public static final String DEFAULTPACKNAME = "packName";
    public static final String DEFAULTAPPVERSION = "appVersion";

    /**
     * 构造函数初始化容器
     * 
     */
    public DownloadContext() {
        downloadTasks = new ConcurrentHashMap<Long, DownloadTask>();
    }
    
    /**
     * 批量 下载失败
     * 
     * @return
     */
    public List<DownloadTask> getFailedTasks() {
        return getDownloadTasksByState(FAILED);
    }
    
    /**
     * 正在下载的
     * 
     * @return
     */
    public List<DownloadTask> getDownloadingTasks() {
        return getDownloadTasksByState(DOWNLOADING);
    }
    
    /**
     * 获取正在下载的升级包(DOWNLOADTYPE为1、3、5)
     * 
     * @return
     */
    public List<DownloadTask> getUpgradeDownloadingTasks() {
        return getUpgradeDownloadTasksByState(DOWNLOADING);
    }
    
    /**
     * 批量 已暂停
     * 
     * @return
     */
    public List<DownloadTask> getPauseTasks() {
        return getDownloadTasksByState(PAUSE);
    }
    
    /**
     * 批量 下载完成包
     * 
     * @return
     */
    public List<DownloadTask> getFinishedTasks() {
        return getDownloadTasksByState(FINISHED);
    }
    
    
    /**
     * 获取下载完成的升级包(DOWNLOADTYPE为1、3、5)
     * 
     * @return
     */
    public List<DownloadTask> getUpgradeFinishedTasks() {
        return getUpgradeDownloadTasksByState(FINISHED);
    }
    
    /**
     * 获取所有的下载包
     * 
     * @return
     */
    public List<DownloadTask> getAllTasks() {
        // Returns a new list holding the same task objects. Adding or removing list entries leaves
        // the map untouched, but changes made to a task show through both.
        List<DownloadTask> result = new ArrayList<DownloadTask>();
        if (null != downloadTasks && downloadTasks.size() > 0) {
            Iterator<Map.Entry<Long, DownloadTask>> iter = downloadTasks.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<Long, DownloadTask> entry = iter.next();
                DownloadTask downloadTask = entry.getValue();
                result.add(downloadTask);
            }
        }
        return result;
    }
    
    /**
     * 获取未下载完成的包
     * 
     * @return
     */
    public List<DownloadTask> getUnfinishedTasks() {
        List<DownloadTask> result = new ArrayList<DownloadTask>();
        if (null != downloadTasks && downloadTasks.size() > 0) {
            Iterator<Map.Entry<Long, DownloadTask>> iter = downloadTasks.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<Long, DownloadTask> entry = iter.next();
                DownloadTask downloadTask = entry.getValue();
                // Keeps every task whose state value differs from STATUSFINISH. That admits more
                // states than isDownloadTaskUnfinished, which accepts only three listed values.
                if (downloadTask.getState().getStateValue() != DownloadTask.STATUSFINISH) {
                	result.add(downloadTask);
                }
            }
        }
        return result;
    }
    
    /**
     * 获取未下载完成的升级包(DOWNLOADTYPE为1、3、5)
     * 
     * @return
     */
    public List<DownloadTask> getUnfinishedUpgradeTasks() {
        List<DownloadTask> result = new ArrayList<DownloadTask>();
        if (null != downloadTasks && downloadTasks.size() > 0) {
            Iterator<Map.Entry<Long, DownloadTask>> iter = downloadTasks.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<Long, DownloadTask> entry = iter.next();
                DownloadTask downloadTask = entry.getValue();
                // Both conditions must hold: the task is not finished, and its download type is
                // one of the three upgrade types. A task of any other type is left out whatever
                // its state.
                if (downloadTask.getState().getStateValue() != DownloadTask.STATUSFINISH && (downloadTask.getDownloadType() == DownloadTask.DOWNLOADTYPE_UPGRADE
                        || downloadTask.getDownloadType() == DownloadTask.DOWNLOADTYPE_UPGRADE_ASSISTANT || downloadTask.getDownloadType() == DownloadTask.DOWNLOADTYPE_UPGRADE_WEIXIN)) {
                    result.add(downloadTask);
                }
            }
        }
        return result;
    }
    
    /**
     * 获取下载暂停或者下载失败的包
     * 
     * @return
     */
    public List<DownloadTask> getPauseAndFailedTasks() {
        List<DownloadTask> result = new ArrayList<DownloadTask>();
        if (null != downloadTasks && downloadTasks.size() > 0) {
            Iterator<Map.Entry<Long, DownloadTask>> iter = downloadTasks.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<Long, DownloadTask> entry = iter.next();
                DownloadTask downloadTask = entry.getValue();
                // Keeps a task whose state value equals either constant; a task in any other state
                // is skipped.
                if (downloadTask.getState().getStateValue() == DownloadTask.STATUSPENDING || downloadTask.getState().getStateValue() == DownloadTask.STATUSFAIL) {
                	result.add(downloadTask);
                }
            }
        }
        return result;
    }
    
    /**
     * 容器添加下载任务，仅当数据库中存在该任务时添加
     * 
     * @param downloadTask 下载任务
     */
    public void addDownloadTask(DownloadTask downloadTask) {
        if (downloadTask != null) {
            // The task ID is looked up as its decimal string. The object put into the map is the
            // one passed in, not the one returned, and an existing entry with the same ID is
            // replaced. A null task or one unknown to the service is ignored.
            DownloadTask dbTask = HiCommonService.getInstance().getDownloadService()
                    .getDownloadTaskByTaskId(String.valueOf(downloadTask.getTaskId()));
            if (dbTask != null) {
                downloadTasks.put(downloadTask.getTaskId(), downloadTask);
            }
        }
    }
    
    /**
     * 删除容器内下载任务
     * 
     * @param taskId 下载任务ID
     */
    public void removeDownloadTask(long taskId) {
        // Boxed to match the Long keys; an ID not in the map leaves it unchanged.
        downloadTasks.remove(Long.valueOf(taskId));
    }
    
    /**
     * 根据下载状态获取下载结果集
     * 
     * @param state 下载状态
     * @return 下载结果集
     */
    private List<DownloadTask> getDownloadTasksByState(TaskState state) {
        List<DownloadTask> result = new ArrayList<DownloadTask>();
        
        if (null != downloadTasks && downloadTasks.size() > 0) {
            Iterator<Map.Entry<Long, DownloadTask>> iter = downloadTasks.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<Long, DownloadTask> entry = iter.next();
                DownloadTask downloadTask = entry.getValue();
                // Compares values, so the state argument only supplies the value to match.
                if (state.getStateValue() == downloadTask.getState().getStateValue()) {
                	result.add(downloadTask);
                }
            }
        }
        return result;
    }
    
    private List<DownloadTask> getUpgradeDownloadTasksByState(TaskState state) {
        List<DownloadTask> result = new ArrayList<DownloadTask>();
        
        if (null != downloadTasks && downloadTasks.size() > 0) {
            Iterator<Map.Entry<Long, DownloadTask>> iter = downloadTasks.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<Long, DownloadTask> entry = iter.next();
                DownloadTask downloadTask = entry.getValue();
                if (state.getStateValue() == downloadTask.getState().getStateValue()) {
                    // The state must match first; then only the three upgrade download types are
                    // kept.
                    if (downloadTask.getDownloadType() == DownloadTask.DOWNLOADTYPE_UPGRADE || downloadTask.getDownloadType() == DownloadTask.DOWNLOADTYPE_UPGRADE_WEIXIN
                            || downloadTask.getDownloadType() == DownloadTask.DOWNLOADTYPE_UPGRADE_ASSISTANT) {
                        result.add(downloadTask);
                    }
                }
            }
        }
        return result;
    }
    
    /**
     * 根据taskID 获取下载任务
     * 
     * @param: taskID
     * @return: DownloadTask
     */
    public DownloadTask getDownloadTaskByTaskId(long taskId) {
        // Returns null when no task has this ID.
        return downloadTasks.get(Long.valueOf(taskId));
    }
    
    /**
     * 根据应用包名和版本号查找DownloadTask对象
     * 
     * @param pkgName
     * @param versionCode
     * @return
     */
    public DownloadTask getDownloadTaskByPackageNameAndVersionCode(String pkgName, long versionCode) {
        DownloadTask result = null;
        // The version code is matched against the task's session ID as text: version code 205
        // finds a task whose session ID is the string "205".
        String verCode = String.valueOf(versionCode);
        if (downloadTasks != null && downloadTasks.size() > 0) {
            Iterator<Map.Entry<Long, DownloadTask>> iter = downloadTasks.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<Long, DownloadTask> entry = iter.next();
                DownloadTask tempTask = entry.getValue();
                // Tasks with no package name are skipped, so the equals call below never runs on
                // null.
                if (TextUtils.isEmpty(tempTask.getAppPackName())) {
                    continue;
                }
                if (tempTask.getAppPackName().equals(pkgName) && verCode.equals(tempTask.getSessionId())) {
                    result = tempTask;
                    // The first match wins. ConcurrentHashMap iteration order is unspecified, so
                    // when several tasks match, which one is returned is not fixed. The result is
                    // null when none match or pkgName is null.
                    break;
                }
            }
        }
        return result;
    }
    
    /**
     * 判断下载未完成任务状态
     * 
     * @return true:下载中，暂停，失败任务状态
     */
    public boolean isDownloadTaskUnfinished(DownloadTask task) {
        // Needs a non-null task whose state is non-null. The result is true only for the
        // downloading, pending and failed values; any other value gives false.
        boolean isUnfinished = (task.getState().getStateValue() == DownloadTask.STATUSDOWNLOADING) || (task.getState().getStateValue() == DownloadTask.STATUSPENDING)
                || (task.getState().getStateValue() == DownloadTask.STATUSFAIL);
        return isUnfinished;
    }
    
    /**
     * 判断是否存在正在下载的任务
     * 
     * @return
     */
    public boolean isDownloadingTaskExist() {
        boolean isExist = false;
        if (null != downloadTasks && downloadTasks.size() > 0) {
            Iterator<Map.Entry<Long, DownloadTask>> iter = downloadTasks.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<Long, DownloadTask> entry = iter.next();
                int taskState = entry.getValue().getState().getStateValue();
                // 0 is the raw value that getTaskStateByStateValue maps to DOWNLOADING. The loop
                // stops at the first task found with it.
                if (taskState == 0) {
                    isExist = true;
                    break;
                }
            }
        }
        return isExist;
    }
    
    /**
     * 根据下载结果值获取下载状态
     * 
     * @param stateValue 下载结果值
     * @return 下载状态
     */
    public static TaskState getTaskStateByStateValue(int stateValue) {
        // The cases follow the status codes listed for the DOWNLOADSTATUS column. Any other value
        // falls back to READY: 3 matches no case and returns READY, while 6 returns FINISHED.
        TaskState state = READY;
        switch (stateValue) {
            case 0:
                state = DOWNLOADING;
                break;
            case 1:
                state = PAUSE;
                break;
            case 2:
                state = FAILED;
                break;
            case 6:
                state = FINISHED;
                break;
            case 9:
                state = PATCHING;
                break;
            default:
                break;
        }
        return state;
    }

}
