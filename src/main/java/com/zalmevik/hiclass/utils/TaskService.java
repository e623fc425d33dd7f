/*
 * Gives the app three places to run work: a thread pool for background tasks, the main thread
 * through a Handler on the main looper, and one "db_thread" HandlerThread that runs database work
 * one task at a time in post order. Pool tasks are wrapped so that any Throwable goes to
 * CrashHandler. mBackTasks maps each submitted runnable to its wrapper, so callers can cancel by
 * their own reference. Delayed background tasks wait on the main Handler first and only then enter
 * the pool. One shared instance is built lazily with double-checked locking on the volatile field.
 */
package com.zalmevik.hiclass.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.zalmevik.hiclass.logreport.CrashHandler;
import com.ju.lib.utils.log.LogUtil;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * class desc：后台任务管理类<br/>
 */

public class TaskService {
    private final Handler mHandler;

    private final Handler mDbHandler;

    private final ThreadPoolExecutor mExecutorService;

    // Maps each queued runnable to the wrapper actually held by the pool queue.
    private final ConcurrentHashMap<Runnable, Runnable> mBackTasks = new ConcurrentHashMap<>();

    private static volatile TaskService sTaskService = null;

    private static String TAG = TaskService.class.getSimpleName();

    private TaskService() {
        int cpuSize = Runtime.getRuntime().availableProcessors();
        // The queue is unbounded, so the pool queues extra tasks instead of starting threads past
        // cpuSize.
        mExecutorService = new ThreadPoolExecutor(
                cpuSize, cpuSize * 2 + 1,
                1L, TimeUnit.MINUTES,
                new LinkedBlockingDeque<Runnable>(),
                new ThreadFactory() {
                    private final AtomicInteger mCount = new AtomicInteger(1);

                    @Override
                    public Thread newThread(Runnable r) {
                        return new Thread(r, "TaskService #" + mCount.getAndIncrement());
                    }
                });
        // Lets even core threads end after one idle minute, so an idle pool holds no threads.
        mExecutorService.allowCoreThreadTimeOut(true);

        mHandler = new Handler(Looper.getMainLooper());
        HandlerThread thread = new HandlerThread("db_thread");
        thread.start();
        mDbHandler = new Handler(thread.getLooper());
    }

    public static TaskService getInstance() {
        if (sTaskService == null) {
            synchronized (TaskService.class) {
                if (sTaskService == null) {
                    sTaskService = new TaskService();
                }
            }
        }

        return sTaskService;
    }

    /**
     * 线程池中执行任务, 异常交给 CrashHandler 处理
     * @param runnable 执行任务
     */
    public void doBackTask(final Runnable runnable) {
        if (runnable == null) {
            return;
        }
        LogUtil.d(TAG, "doBackTask:", runnable);
        // The wrapper passes any Throwable to CrashHandler, so it is always reported.
        Runnable task = new Runnable() {
            @Override
            public void run() {
                // remove(key, value) drops the entry only if it still maps to this wrapper, so a
                // later submission of the same runnable keeps its own entry.
                mBackTasks.remove(runnable, this);
                Thread t = Thread.currentThread();
                try {
                    runnable.run();
                } catch (Throwable e) {
                    CrashHandler.getInstance().uncaughtException(t, e);
                }
            }
        };
        // Submitting the same runnable twice replaces the first mapping, so only the later wrapper
        // can still be cancelled.
        mBackTasks.put(runnable, task);
        mExecutorService.execute(task);
        LogUtil.d(TAG, "doBackTask finished:", runnable);
    }

    public void removeBackTask(Runnable runnable) {
        if (mExecutorService==null || runnable == null) {
            return;
        }

        // Succeeds only while the wrapper is still waiting in the queue; a task that is already
        // running or finished returns false.
        Runnable task = mBackTasks.remove(runnable);
        boolean remove = task != null && mExecutorService.remove(task);
        LogUtil.d(TAG, "removeBackTask remove:", remove);
    }
    
    /**
     * The base run does nothing, and this object itself is what reaches the pool, so the work lies
     * in a subclass's run. mInternalRunnable keeps the main-thread callback so that it can be
     * cancelled.
     */
    public static class InternalDelayRunnable implements Runnable {
        public Runnable mInternalRunnable = null;

        @Override
        public void run() {
        }
    }

    public void doOneDelayBackTask(final InternalDelayRunnable runnable, long delay) {
        if (runnable == null) {
            return;
        }
        final long delay_new = (delay<0)?0:delay;
        // A second call overwrites the stored callback, so the earlier post can no longer be
        // cancelled through this object.
        runnable.mInternalRunnable = () -> doBackTask(runnable);
        mHandler.postDelayed(runnable.mInternalRunnable, delay_new);
    }

    public void removeOneDelayBackTask(InternalDelayRunnable runnable)
    {
        if (mExecutorService == null || runnable == null) {
            return;
        }

        // Cancels at both stages: the pool wrapper if the delay has passed and it is queued, and
        // the pending main-thread post if it has not.
        Runnable task = mBackTasks.remove(runnable);
        boolean remove = task != null && mExecutorService.remove(task);
        LogUtil.d(TAG, "removeBackTask remove:", remove);
        if (mHandler != null && runnable != null && runnable.mInternalRunnable != null) {
            mHandler.removeCallbacks(runnable.mInternalRunnable);
        }
    }

    public void doBackTask(final Runnable runnable, long delay) {
        if (runnable == null) {
            return;
        }
        final long delay_new = (delay<0)?0:delay;
        // The posted wrapper is anonymous, so it cannot be taken off the main queue;
        // removeBackTask works only once the task has reached the pool queue.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                doBackTask(runnable);
            }
        }, delay_new);
    }

    /**
     * 主线程中执行任务
     */
    public void postTaskInMain(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        mHandler.post(runnable);
    }


    /**
     * 主线程中执行任务(带延迟时间)
     */
    public void postTaskInMain(Runnable runnable, long delay) {
        if (runnable == null) {
            return;
        }
        mHandler.postDelayed(runnable, delay);
    }

    public void removeTaskInMain(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        mHandler.removeCallbacks(runnable);
    }


    /**
     * 数据库话题投递线程
     */
    public void doDbTask(Runnable runnable) {
        if (mDbHandler != null) {
            mDbHandler.post(runnable);
        }
    }

    /**
     * 数据库话题投递线程(带延迟时间)
     */
    public void doDbTask(Runnable runnable, long delay) {
        if (mDbHandler != null) {
            mDbHandler.postDelayed(runnable, delay);
        }
    }

    public Handler getDbHandler() {
        return mDbHandler;
    }



    /**
     * 主线程 Handler
     */
    public Handler getHandler() {
        return mHandler;
    }

    public void runOnUiThread(Runnable runnable) {
        // Runs synchronously when already on the main thread; otherwise the task is queued and
        // this method returns before it runs.
        if (isRunUIThread()) {
            runnable.run();
        } else {
            postTaskInMain(runnable);
        }
    }

    public static boolean isRunUIThread() {
        return Thread.currentThread().getId() == getMainThreadId();
    }

    private static long getMainThreadId() {
        return Looper.getMainLooper().getThread().getId();
    }
}
