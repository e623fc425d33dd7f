/*
 * Singleton that turns per-task download events into course-level callbacks for registered
 * listeners. One course is tracked at a time: the id from the latest addDownloadListener call is
 * shared by the report methods, which ignore tasks whose store type is not 0 or whose subscriber
 * id differs. Pause, resume, cancel and finish each scan every task from DownloadVideoUtil and
 * notify only when the whole course has reached that state, while progress combines all of the
 * course's tasks. Failures show a toast posted to the main thread.
 */
package com.zalmevik.hiclass.download;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zalmevik.hiclass.HiClassApp;
import com.zalmevik.hiclass.util.ToastUtils;
import com.zalmevik.hitv.download.bean.DownloadTask;
import com.zalmevik.hitv.download.bean.state.Downloading;
import com.zalmevik.hitv.download.bean.state.Finished;
import com.zalmevik.hitv.logging.HiLog;

import java.util.ArrayList;
import java.util.List;

public class DownloadNotifyController {
    /**
     * Created lazily on the first getInstance call.
     */
    private static DownloadNotifyController downloadNotifyController = null;
    private long mCourseId;

    private List<CourseDownloadListener> downloadListeners = new ArrayList<>();

    /**
     * Bound to the main looper so the failure toast is shown on the UI thread whichever thread
     * reports the failure.
     */
    private Handler mHandler;

    private DownloadNotifyController() {
        mHandler = new Handler(Looper.getMainLooper());
    }

    public static DownloadNotifyController getInstance() {
        if ( downloadNotifyController == null ) {
            downloadNotifyController = new DownloadNotifyController();
        }
        return downloadNotifyController;
    }

    /**
     * Overwrites the tracked course id on every call, even when the listener is null or already
     * registered, so all listeners are then notified about this course only.
     */
    public void addDownloadListener(long courseId, CourseDownloadListener downloadListener) {
        this.mCourseId = courseId;
        if ( downloadListener != null && !downloadListeners.contains(downloadListener)) {
            downloadListeners.add(downloadListener);
        }
    }

    public void removeDownloadListener( CourseDownloadListener downloadListener) {
        if ( downloadListener != null ) {
            downloadListeners.remove(downloadListener);
        }
    }

    public void reportDownloadStart(DownloadTask downloadtask) {

    }
    /**
     * The message is built on the calling thread; only showing the toast is posted to the main
     * thread.
     */
    public void reportDownloadFailed(DownloadTask downloadtask) {
        if( HiClassApp.getInstance().getApplicationContext() != null) {
            String msg = DownloadVideoUtil.getDownloadErrorReason(HiClassApp.getInstance().getApplicationContext(), downloadtask.getErrorCode(), downloadtask.getAppName());
            if( !TextUtils.isEmpty(msg)) { // 其他错误保持默认处理（不提示）
                this.mHandler.post(() -> ToastUtils.showShortToast(msg));
            }
        }
    }

    public void reportDownloadPatching(DownloadTask downloadtask) {

    }

    public void reportDownloadInstallFinish(DownloadTask downloadtask) {

    }

    public void reportDownloadPause( DownloadTask downloadtask) {
        // Store type 0 plus a matching subscriber id limits this to tasks of the tracked course.
        if( downloadtask.getStoreType() == 0
                && downloadtask.getSubscriberId() == this.mCourseId) {
            // 本课程没有正在下载的任务时才通知暂停；
            List<DownloadTask> tasks = DownloadVideoUtil.getAllTask();

            // Any other task of the course still in Downloading suppresses the callback, so the
            // course is reported paused only when none of its tasks is downloading.
            for ( int i = 0; i < tasks.size(); i++) {
                DownloadTask task = tasks.get(i);
                if (task.getSubscriberId() == this.mCourseId
                        && task.getState() instanceof Downloading) {
                    HiLog.d( " exists downloading task not to notify:" + task.getAppName() + " getAppPackName:" + task.getAppPackName());
                    return;
                }

            }
            try {
                // Listeners are walked from the end, so one that removes itself in its callback
                // doesn't make the loop skip an entry or run past the end; an exception from one
                // listener stops the remaining ones from being called.
                for (int i = downloadListeners.size() - 1; i >= 0; i --) {
                    downloadListeners.get(i).reportDownloadPause(this.mCourseId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * A waiting task is reported through reportDownloadResume, which still requires every task of
     * the course to be downloading.
     */
    public void reportDownloadWaiting(DownloadTask downloadtask) {
        if( downloadtask.getStoreType() == 0
                && downloadtask.getSubscriberId() == this.mCourseId) {
            reportDownloadResume(downloadtask);
        }
    }

    public void reportDownloadResume( DownloadTask downloadtask) {
        if( downloadtask.getStoreType() == 0
                && downloadtask.getSubscriberId() == this.mCourseId) {

            // 本课程所有任务都在下载时才通知恢复；
            List<DownloadTask> tasks = DownloadVideoUtil.getAllTask();

            // A single task of the course outside the Downloading state is enough to skip the
            // callback.
            for ( int i = 0; i < tasks.size(); i++) {
                DownloadTask task = tasks.get(i);
                if (task.getSubscriberId() == this.mCourseId
                        && !(task.getState() instanceof Downloading)) {
                    HiLog.d( " not exists downloading task not to notify:" + task.getAppName() + " getAppPackName:" + task.getAppPackName());
                    return;
                }

            }
            try {
                for (int i = downloadListeners.size() - 1; i >= 0; i --) {
                    downloadListeners.get(i).reportDownloadResume(this.mCourseId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public void reportDownloadCancel( DownloadTask downloadtask) {

        if( downloadtask.getStoreType() == 0
                && downloadtask.getSubscriberId() == this.mCourseId) {// 本课程的任务全部取消后才通知
            // Any task still listed for the course blocks the callback, so it fires only once
            // getAllTask no longer contains any of the course's tasks.
            List<DownloadTask> tasks = DownloadVideoUtil.getAllTask();

            for ( int i = 0; i < tasks.size(); i++) {
                DownloadTask task = tasks.get(i);
                if (task.getSubscriberId() == this.mCourseId) {
                    HiLog.d( " not cancel all task not to notify:" + task.getAppName() + " getAppPackName:" + task.getAppPackName());
                    return;
                }

            }

            try {
                for (int i = downloadListeners.size() - 1; i >= 0; i --) {
                    downloadListeners.get(i).reportDownloadCancel(this.mCourseId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void reportDownloadFinish( DownloadTask downloadtask) {
        if( downloadtask.getStoreType() == 0
                && downloadtask.getSubscriberId() == this.mCourseId) {
            // 确认所有任务都完成了才扑灭进度条；
            List<DownloadTask> tasks = DownloadVideoUtil.getAllTask();

            // A single course task not in the Finished state stops the callback, so listeners hear
            // of completion only once.
            for ( int i = 0; i < tasks.size(); i++) {
                DownloadTask task = tasks.get(i);
                if (task.getSubscriberId() == this.mCourseId
                        && !(task.getState() instanceof Finished)) {
                    HiLog.d( " unfinisd not to notify:" + task.getAppName() + " getAppPackName:" + task.getAppPackName());
                    return;
                }

            }

            // Encryption runs only on the task that triggered this report and only after listeners
            // are told; if a listener throws, the encryption is skipped.
            try {
                for (int i = downloadListeners.size() - 1; i >= 0; i --) {
                    downloadListeners.get(i).reportDownloadFinish(this.mCourseId);
                }


                //下载完成，加密
                FileCipherUtil.encryptAndPauseVideo(downloadtask);
            }catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    public void reportDownloadProgress(DownloadTask downloadtask) {



        if( downloadtask.getStoreType() == 0
                && downloadtask.getSubscriberId() == this.mCourseId) {
            // 计算总进度
            List<DownloadTask> tasks = DownloadVideoUtil.getAllTask();
            // Sums getProgress over the course's tasks and divides by 100 times their count with
            // integer division; for example two tasks reporting 5000 and 10000 give 15000 / 200 =
            // 75.
            int total_progress = 0;
            int count = 0;
            for ( int i = 0; i < tasks.size(); i++) {
                DownloadTask task = tasks.get(i);
                if( task.getSubscriberId() == this.mCourseId) {
                    total_progress += task.getProgress();
                    count ++;
                }
            }

            // Guards the division when none of the listed tasks belongs to the course; the
            // reported value is then 0.
            if (count != 0 ) {
                total_progress = total_progress / (100 * count);
            }

                HiLog.d(" reportDownloadProgress to notify:" + total_progress + " mCourseId:"+mCourseId);

            try {
                for (int i = downloadListeners.size() - 1; i >= 0; i --) {
                    downloadListeners.get(i).reportDownloadProgress(this.mCourseId, total_progress);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
