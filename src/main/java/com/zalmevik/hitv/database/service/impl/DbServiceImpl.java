/*
 * Stores download tasks, their per-range progress rows and notify tasks in SQLite, and runs every
 * statement on one worker thread. Each public method wraps its work in a local Callable or an
 * anonymous Runnable and submits it to a single-thread executor. Callable-based methods block on
 * the Future and turn any failure into a fixed default such as false, 0, -1, null or an empty
 * list. Runnable-based methods return at once and drop their Future. All jobs share one lazily
 * opened connection from getWritableDatabase and release it through close, which only adjusts a
 * counter; multi-statement changes run inside one transaction, and realCloseDatabase must come
 * last because it shuts the executor down.
 */
package com.zalmevik.hitv.database.service.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zalmevik.hitv.database.DatabaseHelper;
import com.zalmevik.hitv.database.service.DbService;
import com.zalmevik.hitv.download.bean.DownloadTask;
import com.zalmevik.hitv.download.bean.Part;
import com.zalmevik.hitv.logging.HiLog;
import com.zalmevik.hitv.remoteservice.bean.NotifyTask;
import com.zalmevik.hitv.util.CalculateDate;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Implements DbService so that no two statements ever run at the same time: the only place they
 * run is inside jobs on the one executor thread. The deprecation suppression covers platform calls
 * such as isDbLockedByOtherThreads, which are used while acquiring the shared connection.
 */
@SuppressWarnings("deprecation")
public class DbServiceImpl implements DbService {
    /**
     * Log tag for the Log.i calls and the private print helper; printCheck writes under its own
     * fixed tag instead.
     */
    private static final String TAG = "DbServiceTest";
    private static final String DB_LOCK = "DB_LOCK";
    /**
     * Built with exactly one worker thread, so queued jobs run one at a time in submission order.
     * A blocking method called right after a fire-and-forget one therefore runs after it and sees
     * that earlier write.
     */
    private ExecutorService singleThreadPool;
    /**
     * The single connection handed to every job. It is opened on first use and replaced when found
     * closed. The public DbService methods reach it only from inside their submitted jobs.
     */
    private SQLiteDatabase mSQLiteDatabase;
    private Context mContext = null;
    private DatabaseHelper mDatabaseHelper = null;
    /**
     * Bookkeeping only: getWritableDatabase adds one and close subtracts one. Nothing in this
     * class opens or closes the connection based on this value.
     */
    private volatile int openedConnections = 0;
        
    /**
     * Keeps the context for the DatabaseHelper and creates the executor. No connection is opened
     * until the first job calls getWritableDatabase.
     */
    public DbServiceImpl(Context context) {
        mContext = context;
        singleThreadPool = Executors.newFixedThreadPool(1);
        mDatabaseHelper = new DatabaseHelper(mContext);
    }

    /**
     * The argument is ignored, so any reference may be passed. Jobs call this after their
     * statements to balance the increment made in getWritableDatabase.
     */
    public void close(SQLiteDatabase mSQLiteDatabase) {
        // Only the connection count is updated; the database stays open until realCloseDatabase()
        openedConnections--;
    }

    /**
     * Reads and writes share the same connection. Read-only queries therefore also go through the
     * lock wait and raise the counter.
     */
    public SQLiteDatabase getReadableDatabase() {
        return getWritableDatabase();
    }

    /**
     * Returns the shared connection and opens it through the helper when none exists yet. The lock
     * wait below also treats a lock held by the calling thread as busy. Call this before
     * beginTransaction on that thread; a call made inside an open transaction would keep sleeping.
     */
    public SQLiteDatabase getWritableDatabase() {
        if (mSQLiteDatabase == null) {
            mSQLiteDatabase = mDatabaseHelper.getWritableDatabase();
        }
        // A connection that has been closed, for example by the job that realCloseDatabase queues,
        // is not reused. The field is pointed at a freshly opened one from the helper instead.
        if (!mSQLiteDatabase.isOpen()) {
            mSQLiteDatabase.close();
            mSQLiteDatabase = mDatabaseHelper.getWritableDatabase();
        }
        // Polls every 10 ms until neither this thread nor any other holds the database lock. An
        // interrupt during the sleep is only printed, and the loop keeps waiting.
        while (mSQLiteDatabase.isDbLockedByCurrentThread() || mSQLiteDatabase.isDbLockedByOtherThreads()) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Counted only after the lock wait has ended, just before the connection is handed out.
        openedConnections++;
        return mSQLiteDatabase;
    }

    /**
     * Inserts one DownloadTask row from the task's fields and returns the row id that
     * SQLiteDatabase.insert reports. TASKID is not supplied, and the object's own id is not
     * updated, unlike in insertDownloadTaskAndDownloadingThreads. No DownloadingThread rows are
     * created. A rejected insert returns -1 through the normal path; a job that throws, or an
     * interrupted wait, returns 0.
     */
    @Override
    public long insertDownloadTask(final DownloadTask downloadTask) {
        // Logged under the check tag before the job is queued, so the line appears even when the
        // job later fails.
        printCheck("downloadTask:" + downloadTask.getTaskId());
        // A local Callable so the insert result can come back through a Future. It captures
        // downloadTask, which is why the parameter is final.
        class MyThread implements Callable<Long> {
            @Override
            public Long call() throws Exception {
                SQLiteDatabase mSQLiteDatabase = getWritableDatabase();
                ContentValues initialValues = new ContentValues();
                initialValues.put("APPID", downloadTask.getAppId());
                initialValues.put("APPNAME", downloadTask.getAppName());
                initialValues.put("APPSIZE", downloadTask.getAppSize());
                initialValues.put("APPVERSION", downloadTask.getAppVersion());
                initialValues.put("APKVERSION", downloadTask.getApkVersion());
                initialValues.put("APPPACKNAME", downloadTask.getAppPackName());
                initialValues.put("APPICONURL", downloadTask.getAppIconUrl());
                initialValues.put("ICONCACHEPATH", downloadTask.getIconCachePath());
                initialValues.put("APPDOWNLOADURL", downloadTask.getAppDownloadUrl());
                initialValues.put("DEVELOPER", downloadTask.getDeveloper());
                initialValues.put("SAVEPATH", downloadTask.getSavePath());
                initialValues.put("FILENAME", downloadTask.getFileName());
                // The state object is stored as its numeric value. The reader methods pass that
                // int straight back into the DownloadTask constructor.
                initialValues.put("DOWNLOADSTATUS", downloadTask.getState().getStateValue());
                initialValues.put("INSTALLSTATUS", downloadTask.getInstallStatus());
                initialValues.put("THREADSIZE", downloadTask.getThreadSize());
                initialValues.put("LOGINNAME", downloadTask.getLoginName());
                initialValues.put("SUBSCRIBERID", downloadTask.getSubscriberId());
                initialValues.put("DOWNLOADSIZE", downloadTask.getDownloadSize());
                initialValues.put("CREATEDATE", downloadTask.getCreateDate());
                initialValues.put("ENDDATE", downloadTask.getEndDate());
                initialValues.put("DOWNLOADTYPE", downloadTask.getDownloadType());
                initialValues.put("STORETYPE", downloadTask.getStoreType());
                initialValues.put("ERRORCODE", downloadTask.getErrorCode());
                initialValues.put("GENREINFO", downloadTask.getGenreInfo());
                initialValues.put("SESSIONID", downloadTask.getSessionId());
                initialValues.put("NETWORKFLAG", downloadTask.getNetworkFlag());
                // Booleans are stored as 1 or 0. The readers turn any non-zero value back into
                // true.
                initialValues.put("ISPATCHTASK", downloadTask.isPatchTask() ? 1 : 0);
                initialValues.put("PATCHURL", downloadTask.getPatchUrl());
                initialValues.put("PATCHSAVEPATH", downloadTask.getPatchSavePath());
                initialValues.put("PATCHFILENAME", downloadTask.getPatchFileName());
                initialValues.put("PATCHFILESIZE", downloadTask.getPatchFileSize());
                initialValues.put("PATCHMD5", downloadTask.getPatchMd5());
                initialValues.put("SIGNMD5", downloadTask.getSignMd5());
                initialValues.put("TARGETAPKPATCHVERSION", downloadTask.getTargetApkPatchVersion());
                initialValues.put("ISAPPOINTMENTTASK", downloadTask.isAppointmentTask() ? 1 : 0);
                initialValues.put("APPOINTMENTNUMS", downloadTask.getAppointmentNums());
                initialValues.put("APPOINTMENTBEGINTIME", downloadTask.getAppointmentBeginTime());
                initialValues.put("DESCRIPTION", downloadTask.getDescription());
                initialValues.put("APPOINTMENTURL", downloadTask.getAppointmentUrl());
                initialValues.put("EXTRAINFO", downloadTask.getExtraInfo());
                // The second argument is SQLite's null-column hack, naming TASKID as the column
                // that would be set to NULL if initialValues were empty; here it always has
                // entries. insert signals failure by returning -1 rather than by throwing.
                long returnValue = mSQLiteDatabase.insert("DownloadTask", "TASKID", initialValues);
                Log.i(TAG, "***insertDownloadTask returnValue:" + returnValue);
                // Skipped when a step above throws. The exception then reaches future.get below
                // instead of a result.
                close(mSQLiteDatabase);
                return returnValue;
            }
        }
        // submit queues this job behind earlier ones, and get blocks the caller until it has run.
        // The method is therefore synchronous even though the work happens on the executor thread.
        // Both ExecutionException and InterruptedException land in the catch.
        Future<Long> future = singleThreadPool.submit(new MyThread());
        try {
            long result = future.get().longValue();
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            // 0 is this method's failure value, distinct from the -1 that a rejected insert
            // returns through the normal path.
            return 0;
        }
    }

    /**
     * Inserts a task and its DownloadingThread rows in one transaction after resetting the
     * object's progress. On success the object carries the new id and a fresh parts list, and 0 is
     * returned. On any failure -1 is returned and neither table keeps the new rows, but the
     * object's download size and parts have already been reset.
     */
    @Override
    public int insertDownloadTaskAndDownloadingThreads(final DownloadTask downloadTask) {
    	printCheck("downloadTask:" + downloadTask.getTaskId());
        class MyThread implements Callable<Integer> {
            @Override
            public Integer call() throws Exception {
                // Stays -1 unless every step inside the transaction succeeds.
                int returnValue = -1;
                // Obtained before beginTransaction, because getWritableDatabase keeps waiting
                // while the calling thread holds the lock.
                SQLiteDatabase mSQLiteDatabase = getWritableDatabase();
                mSQLiteDatabase.beginTransaction();
                try {
                    // Progress is reset on the object first, so DOWNLOADSIZE is stored as 0 and
                    // the parts list is rebuilt from scratch below. These changes to the object
                    // are not undone if the transaction later rolls back.
                    downloadTask.setDownloadSize(0);
                    downloadTask.getParts().clear();
                    ContentValues initialValues = new ContentValues();
                    initialValues.put("APPID", downloadTask.getAppId());
                    initialValues.put("APPNAME", downloadTask.getAppName());
                    initialValues.put("APPSIZE", downloadTask.getAppSize());
                    initialValues.put("APPVERSION", downloadTask.getAppVersion());
                    initialValues.put("APKVERSION", downloadTask.getApkVersion());
                    initialValues.put("APPPACKNAME", downloadTask.getAppPackName());
                    initialValues.put("APPICONURL", downloadTask.getAppIconUrl());
                    initialValues.put("ICONCACHEPATH", downloadTask.getIconCachePath());
                    initialValues.put("APPDOWNLOADURL", downloadTask.getAppDownloadUrl());
                    initialValues.put("DEVELOPER", downloadTask.getDeveloper());
                    initialValues.put("SAVEPATH", downloadTask.getSavePath());
                    initialValues.put("FILENAME", downloadTask.getFileName());
                    initialValues.put("DOWNLOADSTATUS", downloadTask.getState().getStateValue());
                    initialValues.put("INSTALLSTATUS", downloadTask.getInstallStatus());
                    initialValues.put("THREADSIZE", downloadTask.getThreadSize());
                    initialValues.put("LOGINNAME", downloadTask.getLoginName());
                    initialValues.put("SUBSCRIBERID", downloadTask.getSubscriberId());
                    initialValues.put("DOWNLOADSIZE", downloadTask.getDownloadSize());
                    initialValues.put("CREATEDATE", downloadTask.getCreateDate());
                    initialValues.put("ENDDATE", downloadTask.getEndDate());
                    initialValues.put("DOWNLOADTYPE", downloadTask.getDownloadType());
                    initialValues.put("STORETYPE", downloadTask.getStoreType());
                    initialValues.put("ERRORCODE", downloadTask.getErrorCode());
                    initialValues.put("GENREINFO", downloadTask.getGenreInfo());
                    initialValues.put("SESSIONID", downloadTask.getSessionId());
                    initialValues.put("NETWORKFLAG", downloadTask.getNetworkFlag());
                    initialValues.put("ISPATCHTASK", downloadTask.isPatchTask() ? 1 : 0);
                    initialValues.put("PATCHURL", downloadTask.getPatchUrl());
                    initialValues.put("PATCHSAVEPATH", downloadTask.getPatchSavePath());
                    initialValues.put("PATCHFILENAME", downloadTask.getPatchFileName());
                    initialValues.put("PATCHFILESIZE", downloadTask.getPatchFileSize());
                    initialValues.put("PATCHMD5", downloadTask.getPatchMd5());
                    initialValues.put("SIGNMD5", downloadTask.getSignMd5());
                    initialValues.put("TARGETAPKPATCHVERSION", downloadTask.getTargetApkPatchVersion());
                    initialValues.put("ISAPPOINTMENTTASK", downloadTask.isAppointmentTask() ? 1 : 0);
                    initialValues.put("APPOINTMENTNUMS", downloadTask.getAppointmentNums());
                    initialValues.put("APPOINTMENTBEGINTIME", downloadTask.getAppointmentBeginTime());
                    initialValues.put("DESCRIPTION", downloadTask.getDescription());
                    initialValues.put("APPOINTMENTURL", downloadTask.getAppointmentUrl());
                    initialValues.put("EXTRAINFO", downloadTask.getExtraInfo());
                    // insert reports failure by returning -1 instead of throwing. The check below
                    // turns that into an exception, which jumps to the catch without marking the
                    // transaction successful.
                    long downloadTaskId = mSQLiteDatabase.insert("DownloadTask", "TASKID", initialValues);
                    print("***!!!insert DownloadTask successfully! downloadTaskId:" + downloadTaskId);
                    if(downloadTaskId==-1){
                        throw new SQLException("DownloadTask insert error");
                    }
                    // Written back before the parts are built, so each Part and each thread row
                    // carries the real id.
                    downloadTask.setTaskId(downloadTaskId);
                    // 设置线程的开始位置和结束位置
                    long block = downloadTask.getAppSize() / downloadTask.getThreadSize() + 1;
                    // Splits appSize into threadSize ranges of block bytes each. For appSize 100
                    // and threadSize 3, block is 100/3+1 = 34, giving starts 0, 34 and 68 with
                    // lengths 34, 34 and 32. A threadSize of 0 throws ArithmeticException in the
                    // division, which the catch below handles, so the method returns -1.
                    for (int i = 0; i < downloadTask.getThreadSize(); i++) {
                        long length = block;
                        // The last range takes whatever the earlier full blocks leave, so the
                        // lengths always add up to appSize. With appSize 99 and threadSize 3,
                        // block is 34 and the lengths are 34, 34 and 31.
                        if (i == downloadTask.getThreadSize() - 1) {
                            length = downloadTask.getAppSize() - i * block;
                        }
                        // The fifth argument is i + 1, numbering ranges from 1. getPartsByTaskId
                        // rebuilds the same numbering with s + 1.
                        Part p = new Part(i * block, length, 0, downloadTaskId, i + 1);
                        downloadTask.getParts().add(p);
                        // The row mirrors the Part with a download size of 0. THREADID is not
                        // supplied, so the table supplies it.
                        mSQLiteDatabase
                                .execSQL(
                                        "insert into DownloadingThread(TASKID, STARTPOS, LENGTH, DOWNLOADSIZE) values(?,?,?,?)",
                                        new Object[] { downloadTaskId, i * block, length, 0 });
                    }
                    print("***!!!insert downloadTask(ID:" + downloadTaskId + ",name:" + downloadTask.getAppName() + ") packageName:" + downloadTask.getAppPackName() + ") downloadingThreads into db succ!");
                    // Reached only when the task insert and every range insert succeeded. Without
                    // this call, endTransaction below rolls back the task row and any thread rows
                    // already written.
                    mSQLiteDatabase.setTransactionSuccessful();
                    returnValue = 0;
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs on every path, so the transaction is always ended. It commits only when
                    // setTransactionSuccessful was reached.
                    mSQLiteDatabase.endTransaction();
                }
                // Reached on both success and failure, because the catch above swallows the
                // exception.
                close(mSQLiteDatabase);
                return returnValue;
            }
        }
        Future<Integer> future = singleThreadPool.submit(new MyThread());
        try {
            int result = future.get().intValue();
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            // Reached only when the Future itself fails, such as an interrupted wait. Failures
            // inside the job already come back as -1 through the normal return.
            return -1;
        }
    }

    /**
     * Sets INSTALLSTATUS on one task row and reports whether a row matched. The id is appended to
     * the where clause as a number, so an unknown id gives false rather than an error.
     */
    @Override
    public boolean updateDownloadTaskInstallStaus(final long taskId, final int installStatus) {
        printCheck("downloadTask:" + taskId);
        class MyThread implements Callable<Boolean> {
            @Override
            public Boolean call() throws Exception {
                boolean result = false;
                SQLiteDatabase mSQLiteDatabase = getWritableDatabase();
                ContentValues initialValues = new ContentValues();
                initialValues.put("INSTALLSTATUS", installStatus);
                // update returns the number of rows changed; any count above 0 counts as success.
                if (mSQLiteDatabase.update("DownloadTask", initialValues,
                        "TASKID" + "=" + taskId, null) > 0) {
                    result = true;
                }
                close(mSQLiteDatabase);
                return result;
            }
        }
        Future<Boolean> future = singleThreadPool.submit(new MyThread());
        try {
            boolean result = future.get().booleanValue();
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
 
    /**
     * Writes a new DOWNLOADSTATUS for one task and reports whether a row matched. Two status codes
     * also write an extra column: 2 adds ERRORCODE and 6 adds ENDDATE. For status 1, the errorCode
     * and endDate arguments are ignored entirely.
     */
    @Override
    public boolean updateDownloadStatus(final long taskId, final int downloadStatus, final Integer errorCode, 
            final Long endDate) {
        printCheck("downloadTask:" + taskId);
        class MyThread implements Callable<Boolean> {

            @Override
            public Boolean call() throws Exception {
                boolean result = false;
                SQLiteDatabase mSQLiteDatabase = getWritableDatabase();
                ContentValues initialValues = new ContentValues();
                initialValues.put("DOWNLOADSTATUS", downloadStatus);
                // With status 2 and errorCode 5, both DOWNLOADSTATUS and ERRORCODE change.
                // ContentValues accepts a null Integer, so passing null here writes SQL NULL into
                // ERRORCODE.
                if (downloadStatus == 2) {
                    initialValues.put("ERRORCODE", errorCode);
                }
                // Status 6 is the same value that finishDownloadDbProcess writes and that the
                // getFinished lookups search for.
                if (downloadStatus == 6) {
                    initialValues.put("ENDDATE", endDate);
                }
                // Any other column keeps its stored value, because ContentValues holds only the
                // keys put above.
                if (mSQLiteDatabase.update("DownloadTask", initialValues,
                        "TASKID" + "=" + taskId, null) > 0) {
                    result = true;
                }
                close(mSQLiteDatabase);
                return result;
            }

        }
        Future<Boolean> future = singleThreadPool.submit(new MyThread());
        try {
            boolean result = future.get().booleanValue();
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }

    /**
     * Overwrites every stored column of the row whose TASKID equals downloadTask.getTaskId() with
     * the object's current fields, inside a transaction. Returns true when a row matched, and
     * false when none did or any step threw.
     */
    @Override
    public boolean updateAllDownloadStatus(final DownloadTask downloadTask) {
        printCheck("downloadTask:" + downloadTask.getTaskId());
        class MyThread implements Callable<Boolean> {

            @Override
            public Boolean call() throws Exception {
                SQLiteDatabase mSQLiteDatabase = null;
                try {
                    mSQLiteDatabase = getWritableDatabase();
                    // The connection is fetched before beginTransaction, for the same lock-wait
                    // reason as in the other transactional jobs.
                    mSQLiteDatabase.beginTransaction();
                    ContentValues initialValues = new ContentValues();
                    initialValues.put("APPID", downloadTask.getAppId());
                    initialValues.put("APPNAME", downloadTask.getAppName());
                    initialValues.put("APPSIZE", downloadTask.getAppSize());
                    initialValues.put("APPVERSION", downloadTask.getAppVersion());
                    initialValues.put("APKVERSION", downloadTask.getApkVersion());
                    initialValues.put("APPPACKNAME", downloadTask.getAppPackName());
                    initialValues.put("APPICONURL", downloadTask.getAppIconUrl());
                    initialValues.put("ICONCACHEPATH", downloadTask.getIconCachePath());
                    initialValues.put("APPDOWNLOADURL", downloadTask.getAppDownloadUrl());
                    initialValues.put("DEVELOPER", downloadTask.getDeveloper());
                    initialValues.put("SAVEPATH", downloadTask.getSavePath());
                    initialValues.put("FILENAME", downloadTask.getFileName());
                    initialValues.put("DOWNLOADSTATUS", downloadTask.getState().getStateValue());
                    initialValues.put("INSTALLSTATUS", downloadTask.getInstallStatus());
                    initialValues.put("THREADSIZE", downloadTask.getThreadSize());
                    initialValues.put("LOGINNAME", downloadTask.getLoginName());
                    initialValues.put("SUBSCRIBERID", downloadTask.getSubscriberId());
                    initialValues.put("DOWNLOADSIZE", downloadTask.getDownloadSize());
                    initialValues.put("CREATEDATE", downloadTask.getCreateDate());
                    initialValues.put("ENDDATE", downloadTask.getEndDate());
                    initialValues.put("DOWNLOADTYPE", downloadTask.getDownloadType());
                    initialValues.put("STORETYPE", downloadTask.getStoreType());
                    initialValues.put("ERRORCODE", downloadTask.getErrorCode());
                    initialValues.put("GENREINFO", downloadTask.getGenreInfo());
                    initialValues.put("SESSIONID", downloadTask.getSessionId());
                    initialValues.put("NETWORKFLAG", downloadTask.getNetworkFlag());
                    initialValues.put("ISPATCHTASK", downloadTask.isPatchTask() ? 1 : 0);
                    initialValues.put("PATCHURL", downloadTask.getPatchUrl());
                    initialValues.put("PATCHSAVEPATH", downloadTask.getPatchSavePath());
                    initialValues.put("PATCHFILENAME", downloadTask.getPatchFileName());
                    initialValues.put("PATCHFILESIZE", downloadTask.getPatchFileSize());
                    initialValues.put("PATCHMD5", downloadTask.getPatchMd5());
                    initialValues.put("SIGNMD5", downloadTask.getSignMd5());
                    initialValues.put("TARGETAPKPATCHVERSION", downloadTask.getTargetApkPatchVersion());
                    initialValues.put("ISAPPOINTMENTTASK", downloadTask.isAppointmentTask() ? 1 : 0);
                    initialValues.put("APPOINTMENTNUMS", downloadTask.getAppointmentNums());
                    initialValues.put("APPOINTMENTBEGINTIME", downloadTask.getAppointmentBeginTime());
                    initialValues.put("DESCRIPTION", downloadTask.getDescription());
                    initialValues.put("APPOINTMENTURL", downloadTask.getAppointmentUrl());
                    initialValues.put("EXTRAINFO", downloadTask.getExtraInfo());
                    // The row is chosen by the object's current id. A row count of 0 means no
                    // stored task has that id, and the method then returns false after still
                    // committing.
                    int num = mSQLiteDatabase.update("DownloadTask", initialValues,
                            "TASKID" + "=" + downloadTask.getTaskId(), null);
                    boolean result = false;
                    if(num > 0) {
                        result = true;
                    }
                    Log.i(TAG, "***updateDownloadStatus exec result:");
                    // Commit, end and release all happen inside the try. If one of them throws,
                    // the catch ends any transaction still open and the method falls through to
                    // false.
                    mSQLiteDatabase.setTransactionSuccessful();
                    mSQLiteDatabase.endTransaction();
                    close(mSQLiteDatabase);
                    return result;
                } catch (Exception e) {
                    e.printStackTrace();
                    // getWritableDatabase may have thrown before the variable was assigned. The
                    // failure may also have come after endTransaction already ran. Both conditions
                    // are therefore checked before ending the transaction again.
                    if (mSQLiteDatabase != null && mSQLiteDatabase.inTransaction()) {
                        mSQLiteDatabase.endTransaction();
                    }
                }
                // Reached only after an exception. close is not called on this path.
                return false;
            }
            
        }
        Future<Boolean> future = singleThreadPool.submit(new MyThread());
        try {
            boolean result = future.get().booleanValue();
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Queues a bulk change of every DownloadTask row with status 0 to status 1 and returns without
     * waiting. A later blocking call sees the change because jobs run in order.
     */
    @Override
    public void updateDownloadingToPause() {
        printCheck("downloadTask:");
        // submit is used and the returned Future is dropped. An exception thrown by this job is
        // therefore captured in that Future and never seen by the caller.
        singleThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase mSQLiteDatabase = getWritableDatabase();
                mSQLiteDatabase
                        .execSQL(
                                "update DownloadTask set DOWNLOADSTATUS=1 where DOWNLOADSTATUS=0",
                                new Object[] {});
                close(mSQLiteDatabase);
            }
        });
    }

    /**
     * Queues a bulk change of every row with status 2 to status 1, setting ERRORCODE to 0 at the
     * same time, and returns without waiting.
     */
    @Override
    public void updateFailTaskToPause() {
        printCheck("downloadTask:");
        singleThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase mSQLiteDatabase = getWritableDatabase();
                // Both columns change in one statement, so a row never ends up with the new status
                // while keeping its old error code.
                String sql = "update DownloadTask set DOWNLOADSTATUS=1, ERRORCODE=0 where DOWNLOADSTATUS=2";
                mSQLiteDatabase.execSQL(sql, new Object[] {});
                close(mSQLiteDatabase);
            }
        });
    }

    /**
     * Queues the close of the shared connection behind the tasks already queued, which still run,
     * and stops the executor. Later calls to any queuing method throw
     * RejectedExecutionException from submit, which sits outside their try blocks.
     */
    @Override
    public void realCloseDatabase() {
        // The close job is queued only while the executor still accepts work, since submit on a
        // shut-down executor would throw. A second call only repeats shutdown, which then has no
        // further effect.
        if (singleThreadPool != null && !singleThreadPool.isShutdown()) {
            singleThreadPool.submit(new Runnable() {
                @Override
                public void run() {
                    // Runs on the executor thread after all earlier jobs, so no queued statement
                    // finds the connection closed partway through. The field is not cleared; a
                    // later getWritableDatabase would see the closed state and reopen.
                    if (mSQLiteDatabase != null) {
                        try {
                            mSQLiteDatabase.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
        if (singleThreadPool != null) {
            singleThreadPool.shutdown();
        }
    }

    /**
     * Sets APKVERSION on one task row and returns true when a row matched. It returns false for an
     * unknown id or a failed job.
     */
    @Override
    public boolean updateDownloadTaskApkVersion(final long taskId, final String apkVersion) {
        printCheck("downloadTask:" + taskId);
        class MyThread implements Callable<Boolean> {
            public Boolean call() throws Exception {
                boolean result = false;
                SQLiteDatabase mSQLiteDatabase = getWritableDatabase();
                ContentValues initialValues = new ContentValues();
                initialValues.put("APKVERSION", apkVersion);
                if (mSQLiteDatabase.update("DownloadTask", initialValues,
                        "TASKID" + "=" + taskId, null) > 0) {
                    result = true;
                }
                close(mSQLiteDatabase);
                return result;
            }
        }
        Future<Boolean> future = singleThreadPool.submit(new MyThread());
        try {
            boolean result = future.get().booleanValue();
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
  
    /**
     * Sets SAVEPATH on one task row and returns true when a row matched. It returns false for an
     * unknown id or a failed job.
     */
    @Override
    public boolean updateDownloadTaskSavePath(final long taskId, final String savePath) {
        printCheck("downloadTask:" + taskId);
        class MyThread implements Callable<Boolean> {
            public Boolean call() throws Exception {
                boolean reslut = false;
                SQLiteDatabase mSQLiteDatabase = getWritableDatabase();
                ContentValues initialValues = new ContentValues();
                initialValues.put("SAVEPATH", savePath);
                if (mSQLiteDatabase.update("DownloadTask", initialValues,
                        "TASKID" + "=" + taskId, null) > 0) {
                    reslut = true;
                }
                close(mSQLiteDatabase);
                return reslut;
            }
        }
        Future<Boolean> future = singleThreadPool.submit(new MyThread());
        try {
            boolean result = future.get().booleanValue();
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Queues the removal of a task's thread rows and its task row as one transaction, then returns
     * immediately. If either delete throws, endTransaction rolls both back and close is skipped;
     * the exception stays in the discarded Future.
     */
    @Override
    public void deleteDownloadingThreadAndDownloadTask(final long taskId) {
        printCheck("downloadTask:" + taskId);
        singleThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase mSQLiteDatabase = getWritableDatabase();
                // Fetched before the transaction begins, so the lock wait in getWritableDatabase
                // cannot see this thread's own lock.
                mSQLiteDatabase.beginTransaction();
                try {
                    mSQLiteDatabase.execSQL("delete from DownloadingThread where TASKID=?",
                            new Object[] { taskId });
                    mSQLiteDatabase.execSQL("delete from DownloadTask where TASKID=?",
                            new Object[] { taskId });
                    mSQLiteDatabase.setTransactionSuccessful();
                } finally {
                    mSQLiteDatabase.endTransaction();
                }
                close(mSQLiteDatabase);
            }
        });
    }

    /**
     * Deletes only the DownloadTask row, leaving any DownloadingThread rows with that TASKID in
     * place. Returns the number of rows removed: 0 when none matched or when the job failed.
     */
    @Override
    public int deleteDownloadTask(final long taskId) {
        printCheck("downloadTask:" + taskId);
        class MyThread implements Callable<Integer> {
            public Integer call() throws Exception {
                SQLiteDatabase mSQLiteDatabase = getWritableDatabase();

                // The id is appended as a number, so the clause matches at most the rows whose
                // TASKID equals it.
                int result = mSQLiteDatabase.delete("DownloadTask", "TASKID" + "=" + taskId,
                        null);
                close(mSQLiteDatabase);
                return result;
            }
        }
        Future<Integer> future = singleThreadPool.submit(new MyThread());
        try {
            int result = future.get().intValue();
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * With a null where clause, delete removes every row of DownloadTask and returns how many
     * there were. DownloadingThread and NotifyTask are left untouched.
     */
    @Override
    public int deleteDownloadTask() {
        printCheck("downloadTask:");
        class MyThread implements Callable<Integer> {
            public Integer call() throws Exception {
                SQLiteDatabase mSQLiteDatabase = getWritableDatabase();
                int result = mSQLiteDatabase.delete("DownloadTask", null, null);
                close(mSQLiteDatabase);
                return result;
            }
        }
        Future<Integer> future = singleThreadPool.submit(new MyThread());
        try {
            int result = future.get().intValue();
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Queues one transaction that sets a task's status to 6, overwrites ERRORCODE, stamps an end
     * date and deletes the task's thread rows, then returns at once. After it runs, the
     * getFinished lookups, which search for status 6, can find the task.
     */
    @Override
    public void finishDownloadDbProcess(final long taskId) {
        printCheck("downloadTask:" + taskId);
        singleThreadPool.submit(new Runnable() {
            public void run() {
                SQLiteDatabase mSQLiteDatabase = getWritableDatabase();
                // Both statements share this transaction. The status change and the removal of
                // thread rows are committed together or not at all.
                mSQLiteDatabase.beginTransaction();
                try {
                    ContentValues initialValues = new ContentValues();
                    initialValues.put("DOWNLOADSTATUS", 6);
                    initialValues.put("ERRORCODE", "");
                    // The end date comes from CalculateDate.today().getTime() when the job runs on
                    // the executor, which can be later than the moment the method was called.
                    initialValues.put("ENDDATE", CalculateDate.today().getTime());
                    // The row count is ignored. For an unknown id nothing changes, the thread
                    // delete still runs, and the transaction still commits.
                    mSQLiteDatabase.update("DownloadTask", initialValues,
                            "TASKID" + "=" + taskId, null);
                    mSQLiteDatabase.execSQL("delete from DownloadingThread where TASKID=?",
                            new Object[] { taskId });
                    mSQLiteDatabase.setTransactionSuccessful();
                } finally {
                    mSQLiteDatabase.endTransaction();
                }
                close(mSQLiteDatabase);
            }
        });
    }

    /**
     * Finds a task with the given package name and app version among rows whose status is 6 and
     * rebuilds it as a DownloadTask. Returns null when nothing matches or the job fails.
     */
    @Override
    public DownloadTask getFinishedDownloadTaskByPackNameAndAppVersion(final String packageName,
            final String tempAppVersion) {
        printCheck("downloadTask:" + packageName);
        class MyThread implements Callable<DownloadTask> {
            @Override
            public DownloadTask call() throws Exception {
                SQLiteDatabase mSQLiteDatabase = getReadableDatabase();
                DownloadTask downloadTask = null;
                Cursor cursor = mSQLiteDatabase
                        .rawQuery(
                                "select * from DownloadTask where APPPACKNAME=? AND APPVERSION=? AND DOWNLOADSTATUS=?",
                                new String[] { packageName, tempAppVersion, String.valueOf(6) });
                // When several rows match, only the first row the cursor yields is used; the query
                // has no ORDER BY.
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    // Columns are looked up by name, so this reader does not depend on the table's
                    // column order, unlike getPartsByTaskId and getNotifyTasks.
                    long taskId = cursor.getLong(cursor.getColumnIndex("TASKID"));
                    long appId = cursor.getLong(cursor.getColumnIndex("APPID"));
                    String appName = cursor.getString(cursor.getColumnIndex("APPNAME"));
                    long appSize = cursor.getLong(cursor.getColumnIndex("APPSIZE"));
                    String appVersion = cursor.getString(cursor.getColumnIndex("APPVERSION"));
                    String apkVersion = cursor.getString(cursor.getColumnIndex("APKVERSION"));
                    String appPackName = cursor.getString(cursor.getColumnIndex("APPPACKNAME"));
                    String appIconUrl = cursor.getString(cursor.getColumnIndex("APPICONURL"));
                    String iconCachePath = cursor.getString(cursor.getColumnIndex("ICONCACHEPATH"));
                    String appDownloadUrl = cursor.getString(cursor.getColumnIndex("APPDOWNLOADURL"));
                    String developer = cursor.getString(cursor.getColumnIndex("DEVELOPER"));
                    String savePath = cursor.getString(cursor.getColumnIndex("SAVEPATH"));
                    String fileName = cursor.getString(cursor.getColumnIndex("FILENAME"));
                    int downloadStatus = cursor.getInt(cursor.getColumnIndex("DOWNLOADSTATUS"));
                    int installStatus = cursor.getInt(cursor.getColumnIndex("INSTALLSTATUS"));
                    int threadSize = cursor.getInt(cursor.getColumnIndex("THREADSIZE"));
                    String loginName = cursor.getString(cursor.getColumnIndex("LOGINNAME"));
                    // getLong and getInt return primitives that are boxed here. subscriberId,
                    // endDate and errorCode are therefore never null, even though they are
                    // declared as wrappers.
                    Long subscriberId = cursor.getLong(cursor.getColumnIndex("SUBSCRIBERID"));
                    long downloadSize = cursor.getLong(cursor.getColumnIndex("DOWNLOADSIZE"));
                    long createDate = cursor.getLong(cursor.getColumnIndex("CREATEDATE"));
                    Long endDate = cursor.getLong(cursor.getColumnIndex("ENDDATE"));
                    int downloadType = cursor.getInt(cursor.getColumnIndex("DOWNLOADTYPE"));
                    int storeType = cursor.getInt(cursor.getColumnIndex("STORETYPE"));
                    Integer errorCode = cursor.getInt(cursor.getColumnIndex("ERRORCODE"));
                    String genreInfo = cursor.getString(cursor.getColumnIndex("GENREINFO"));
                    String sessionId = cursor.getString(cursor.getColumnIndex("SESSIONID"));
                    int networkFlag = cursor.getInt(cursor.getColumnIndex("NETWORKFLAG"));
                    // Any non-zero stored value reads as true, matching the 1 or 0 written by the
                    // insert and update methods.
                    boolean isPatchTask = cursor.getInt(cursor.getColumnIndex("ISPATCHTASK")) == 0 ? false
                            : true;
                    String patchUrl = cursor.getString(cursor.getColumnIndex("PATCHURL"));
                    String patchSavePath = cursor.getString(cursor.getColumnIndex("PATCHSAVEPATH"));
                    String patchFileName = cursor.getString(cursor.getColumnIndex("PATCHFILENAME"));
                    long patchFileSize = cursor.getLong(cursor.getColumnIndex("PATCHFILESIZE"));
                    String patchMd5 = cursor.getString(cursor.getColumnIndex("PATCHMD5"));
                    String signMd5 = cursor.getString(cursor.getColumnIndex("SIGNMD5"));
                    long targetApkVersion = cursor.getLong(cursor.getColumnIndex("TARGETAPKPATCHVERSION"));
                    boolean isAppointmentTask = cursor.getInt(cursor.getColumnIndex("ISAPPOINTMENTTASK")) == 0 ? false
                            : true;
                    long appointmentNums = cursor.getLong(cursor.getColumnIndex("APPOINTMENTNUMS"));
                    long appointmentBeginTime = cursor.getLong(cursor.getColumnIndex("APPOINTMENTBEGINTIME"));
                    String description = cursor.getString(cursor.getColumnIndex("DESCRIPTION"));
                    String appointmentUrl = cursor.getString(cursor.getColumnIndex("APPOINTMENTURL"));
                    String extraInfo = cursor.getString(cursor.getColumnIndex("EXTRAINFO"));
                    // The call lists downloadType and storeType before createDate and endDate,
                    // unlike the column reads above. A new field must go in the position the
                    // constructor expects, not in column order.
                    downloadTask = new DownloadTask(taskId, appId, appName, appSize, appVersion, apkVersion, appPackName,
                            appIconUrl, iconCachePath, appDownloadUrl, developer, savePath, fileName, downloadStatus,
                            installStatus, threadSize, loginName, subscriberId,downloadSize, downloadType,storeType, 
                            createDate, endDate, errorCode, genreInfo, sessionId, networkFlag,isPatchTask, patchUrl, 
                            patchSavePath, patchFileName, patchFileSize, patchMd5,signMd5, targetApkVersion, 
                            isAppointmentTask, appointmentNums, appointmentBeginTime,description, appointmentUrl, extraInfo);
                }
                cursor.close();
                close(mSQLiteDatabase);
                return downloadTask;
            }

        }
        Future<DownloadTask> future = singleThreadPool.submit(new MyThread());
        try {
            // A null result here means either that no row matched or, through the catch, that the
            // job failed.
            DownloadTask downloadTask = future.get();
            return downloadTask;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Uses the same row-to-object mapping, keyed by TASKID. The id arrives as a String and is
     * bound as a query argument, so the caller passes the decimal text of the id.
     */
    @Override
    public DownloadTask getDownloadTaskByTaskId(final String taskIdValue) {
        printCheck("downloadTask:" + taskIdValue);
        class MyThread implements Callable<DownloadTask> {
            @Override
            public DownloadTask call() throws Exception {
                SQLiteDatabase mSQLiteDatabase = getReadableDatabase();
                DownloadTask downloadTask = null;
                // Binding the value as a selection argument keeps the text out of the SQL string,
                // unlike the numeric where clauses built by concatenation elsewhere.
                Cursor cursor = mSQLiteDatabase.rawQuery("select * from DownloadTask where TASKID=?",
                        new String[] { taskIdValue });
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    long taskId = cursor.getLong(cursor.getColumnIndex("TASKID"));
                    long appId = cursor.getLong(cursor.getColumnIndex("APPID"));
                    String appName = cursor.getString(cursor.getColumnIndex("APPNAME"));
                    long appSize = cursor.getLong(cursor.getColumnIndex("APPSIZE"));
                    String appVersion = cursor.getString(cursor.getColumnIndex("APPVERSION"));
                    String apkVersion = cursor.getString(cursor.getColumnIndex("APKVERSION"));
                    String appPackName = cursor.getString(cursor.getColumnIndex("APPPACKNAME"));
                    String appIconUrl = cursor.getString(cursor.getColumnIndex("APPICONURL"));
                    String iconCachePath = cursor.getString(cursor.getColumnIndex("ICONCACHEPATH"));
                    String appDownloadUrl = cursor.getString(cursor.getColumnIndex("APPDOWNLOADURL"));
                    String developer = cursor.getString(cursor.getColumnIndex("DEVELOPER"));
                    String savePath = cursor.getString(cursor.getColumnIndex("SAVEPATH"));
                    String fileName = cursor.getString(cursor.getColumnIndex("FILENAME"));
                    int downloadStatus = cursor.getInt(cursor.getColumnIndex("DOWNLOADSTATUS"));
                    int installStatus = cursor.getInt(cursor.getColumnIndex("INSTALLSTATUS"));
                    int threadSize = cursor.getInt(cursor.getColumnIndex("THREADSIZE"));
                    String loginName = cursor.getString(cursor.getColumnIndex("LOGINNAME"));
                    Long subscriberId = cursor.getLong(cursor.getColumnIndex("SUBSCRIBERID"));
                    long downloadSize = cursor.getLong(cursor.getColumnIndex("DOWNLOADSIZE"));
                    long createDate = cursor.getLong(cursor.getColumnIndex("CREATEDATE"));
                    Long endDate = cursor.getLong(cursor.getColumnIndex("ENDDATE"));
                    int downloadType = cursor.getInt(cursor.getColumnIndex("DOWNLOADTYPE"));
                    int storeType = cursor.getInt(cursor.getColumnIndex("STORETYPE"));
                    Integer errorCode = cursor.getInt(cursor.getColumnIndex("ERRORCODE"));
                    String genreInfo = cursor.getString(cursor.getColumnIndex("GENREINFO"));
                    String sessionId = cursor.getString(cursor.getColumnIndex("SESSIONID"));
                    int networkFlag = cursor.getInt(cursor.getColumnIndex("NETWORKFLAG"));
                    boolean isPatchTask = cursor.getInt(cursor.getColumnIndex("ISPATCHTASK")) == 0 ? false : true;
                    String patchUrl = cursor.getString(cursor.getColumnIndex("PATCHURL"));
                    String patchSavePath = cursor.getString(cursor.getColumnIndex("PATCHSAVEPATH"));
                    String patchFileName = cursor.getString(cursor.getColumnIndex("PATCHFILENAME"));
                    long patchFileSize = cursor.getLong(cursor.getColumnIndex("PATCHFILESIZE"));
                    String patchMd5 = cursor.getString(cursor.getColumnIndex("PATCHMD5"));
                    String signMd5 = cursor.getString(cursor.getColumnIndex("SIGNMD5"));
                    long targetApkVersion = cursor.getLong(cursor.getColumnIndex("TARGETAPKPATCHVERSION"));
                    boolean isAppointmentTask = cursor.getInt(cursor.getColumnIndex("ISAPPOINTMENTTASK")) == 0 ? false : true;
                    long appointmentNums = cursor.getLong(cursor.getColumnIndex("APPOINTMENTNUMS"));
                    long appointmentBeginTime = cursor.getLong(cursor.getColumnIndex("APPOINTMENTBEGINTIME"));
                    String description = cursor.getString(cursor.getColumnIndex("DESCRIPTION"));
                    String appointmentUrl = cursor.getString(cursor.getColumnIndex("APPOINTMENTURL"));
                    String extraInfo = cursor.getString(cursor.getColumnIndex("EXTRAINFO"));
                    downloadTask = new DownloadTask(taskId, appId, appName, appSize, appVersion, apkVersion, appPackName,
                            appIconUrl, iconCachePath, appDownloadUrl, developer, savePath, fileName, downloadStatus,
                            installStatus, threadSize, loginName, subscriberId, downloadSize, downloadType,storeType, createDate, 
                            endDate, errorCode, genreInfo, sessionId, networkFlag,isPatchTask, patchUrl,patchSavePath, 
                            patchFileName, patchFileSize, patchMd5, signMd5, targetApkVersion, isAppointmentTask, appointmentNums, 
                            appointmentBeginTime,description, appointmentUrl, extraInfo);
                }
                cursor.close();
                close(mSQLiteDatabase);
                return downloadTask;
            }
        }
        Future<DownloadTask> future = singleThreadPool.submit(new MyThread());
        try {
            DownloadTask downloadTask = future.get();
            return downloadTask;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns every DownloadTask row as an object, in the order the query yields them. The list is
     * empty both when the table has no rows and when the job fails, so callers cannot tell the two
     * apart.
     */
    @Override
    public List<DownloadTask> getDownloadTasks() {
        printCheck("downloadTask:");
        class MyThread implements Callable<List<DownloadTask>> {
            @Override
            public List<DownloadTask> call() throws Exception {
                List<DownloadTask> downloadTaskList = new ArrayList<DownloadTask>();
                SQLiteDatabase mSQLiteDatabase = getReadableDatabase();
                Cursor cursor = mSQLiteDatabase.rawQuery("select * from DownloadTask", null);
                if (cursor != null && cursor.getCount() > 0) {
                    // A fresh cursor sits before the first row, so moveToNext visits every row,
                    // including the first.
                    while (cursor.moveToNext()) {
                        long taskId = cursor.getLong(cursor.getColumnIndex("TASKID"));
                        long appId = cursor.getLong(cursor.getColumnIndex("APPID"));
                        String appName = cursor.getString(cursor.getColumnIndex("APPNAME"));
                        long appSize = cursor.getLong(cursor.getColumnIndex("APPSIZE"));
                        String appVersion = cursor.getString(cursor.getColumnIndex("APPVERSION"));
                        String apkVersion = cursor.getString(cursor.getColumnIndex("APKVERSION"));
                        String appPackName = cursor.getString(cursor.getColumnIndex("APPPACKNAME"));
                        String appIconUrl = cursor.getString(cursor.getColumnIndex("APPICONURL"));
                        String iconCachePath = cursor.getString(cursor.getColumnIndex("ICONCACHEPATH"));
                        String appDownloadUrl = cursor.getString(cursor.getColumnIndex("APPDOWNLOADURL"));
                        String developer = cursor.getString(cursor.getColumnIndex("DEVELOPER"));
                        String savePath = cursor.getString(cursor.getColumnIndex("SAVEPATH"));
                        String fileName = cursor.getString(cursor.getColumnIndex("FILENAME"));
                        int downloadStatus = cursor.getInt(cursor.getColumnIndex("DOWNLOADSTATUS"));
                        int installStatus = cursor.getInt(cursor.getColumnIndex("INSTALLSTATUS"));
                        int threadSize = cursor.getInt(cursor.getColumnIndex("THREADSIZE"));
                        String loginName = cursor.getString(cursor.getColumnIndex("LOGINNAME"));
                        Long subscriberId = cursor.getLong(cursor.getColumnIndex("SUBSCRIBERID"));
                        long downloadSize = cursor.getLong(cursor.getColumnIndex("DOWNLOADSIZE"));
                        long createDate = cursor.getLong(cursor.getColumnIndex("CREATEDATE"));
                        Long endDate = cursor.getLong(cursor.getColumnIndex("ENDDATE"));
                        int downloadType = cursor.getInt(cursor.getColumnIndex("DOWNLOADTYPE"));
                        int storeType = cursor.getInt(cursor.getColumnIndex("STORETYPE"));
                        Integer errorCode = cursor.getInt(cursor.getColumnIndex("ERRORCODE"));
                        String genreInfo = cursor.getString(cursor.getColumnIndex("GENREINFO"));
                        String sessionId = cursor.getString(cursor.getColumnIndex("SESSIONID"));
                        int networkFlag = cursor.getInt(cursor.getColumnIndex("NETWORKFLAG"));
                        boolean isPatchTask = cursor.getInt(cursor.getColumnIndex("ISPATCHTASK")) == 0 ? false : true;
                        String patchUrl = cursor.getString(cursor.getColumnIndex("PATCHURL"));
                        String patchSavePath = cursor.getString(cursor.getColumnIndex("PATCHSAVEPATH"));
                        String patchFileName = cursor.getString(cursor.getColumnIndex("PATCHFILENAME"));
                        long patchFileSize = cursor.getLong(cursor.getColumnIndex("PATCHFILESIZE"));
                        String patchMd5 = cursor.getString(cursor.getColumnIndex("PATCHMD5"));
                        String signMd5 = cursor.getString(cursor.getColumnIndex("SIGNMD5"));
                        long targetApkVersion = cursor.getLong(cursor.getColumnIndex("TARGETAPKPATCHVERSION"));
                        boolean isAppointmentTask = cursor.getInt(cursor.getColumnIndex("ISAPPOINTMENTTASK")) == 0 ? false : true;
                        long appointmentNums = cursor.getLong(cursor.getColumnIndex("APPOINTMENTNUMS"));
                        long appointmentBeginTime = cursor.getLong(cursor.getColumnIndex("APPOINTMENTBEGINTIME"));
                        String description = cursor.getString(cursor.getColumnIndex("DESCRIPTION"));
                        String appointmentUrl = cursor.getString(cursor.getColumnIndex("APPOINTMENTURL"));
                        String extraInfo = cursor.getString(cursor.getColumnIndex("EXTRAINFO"));
                        DownloadTask downloadTask = new DownloadTask(taskId, appId, appName, appSize, appVersion,
                                apkVersion, appPackName, appIconUrl, iconCachePath, appDownloadUrl, developer,
                                savePath, fileName, downloadStatus, installStatus, threadSize,
                                loginName, subscriberId, downloadSize, 
                                downloadType,storeType,createDate, endDate,errorCode, genreInfo, sessionId, networkFlag,
                                isPatchTask, patchUrl, patchSavePath, patchFileName, patchFileSize, patchMd5,
                                signMd5, targetApkVersion, isAppointmentTask, appointmentNums,
                                appointmentBeginTime, description, appointmentUrl, extraInfo);
                        downloadTaskList.add(downloadTask);
                    }
                }
                cursor.close();
                close(mSQLiteDatabase);
                return downloadTaskList;
            }
        }
        
        Future<List<DownloadTask>> future = singleThreadPool.submit(new MyThread());
        try {
            List<DownloadTask> downloadTaskList = future.get();
            return downloadTaskList;
        } catch (Exception e) {
            e.printStackTrace();
            // A new empty list rather than null, so callers can iterate the result without a null
            // check.
            List<DownloadTask> downloadTaskList = new ArrayList<DownloadTask>();
            return downloadTaskList;
        }
    }

	/**
	 * Matches on APKVERSION instead of APPVERSION, still limited to rows with status 6. Only the
	 * first match is returned, and null when none matches or the job fails.
	 */
	@Override
	public DownloadTask getFinishedDownloadTaskByPackNameAndApkVersion(final String packageName,
	        final String apkVer) {
	        printCheck("downloadTask:" + packageName);
	        class MyThread implements Callable<DownloadTask> {
	            @Override
	            public DownloadTask call() throws Exception {
	                SQLiteDatabase mSQLiteDatabase = getReadableDatabase();
	                DownloadTask downloadTask = null;
	                Cursor cursor = mSQLiteDatabase
	                        .rawQuery(
	                                "select * from DownloadTask where APPPACKNAME=? AND APKVERSION=? AND DOWNLOADSTATUS=?",
	                                new String[] { packageName, apkVer, String.valueOf(6) });
	                // Uses the same first-row-only rule as the app-version lookup when several
	                // finished rows share the package and version.
	                if (cursor != null && cursor.getCount() > 0) {
	                    cursor.moveToFirst();
	                    long taskId = cursor.getLong(cursor.getColumnIndex("TASKID"));
	                    long appId = cursor.getLong(cursor.getColumnIndex("APPID"));
	                    String appName = cursor.getString(cursor.getColumnIndex("APPNAME"));
	                    long appSize = cursor.getLong(cursor.getColumnIndex("APPSIZE"));
	                    String appVersion = cursor.getString(cursor.getColumnIndex("APPVERSION"));
	                    String apkVersion = cursor.getString(cursor.getColumnIndex("APKVERSION"));
	                    String appPackName = cursor.getString(cursor.getColumnIndex("APPPACKNAME"));
	                    String appIconUrl = cursor.getString(cursor.getColumnIndex("APPICONURL"));
	                    String iconCachePath = cursor.getString(cursor.getColumnIndex("ICONCACHEPATH"));
	                    String appDownloadUrl = cursor.getString(cursor.getColumnIndex("APPDOWNLOADURL"));
	                    String developer = cursor.getString(cursor.getColumnIndex("DEVELOPER"));
	                    String savePath = cursor.getString(cursor.getColumnIndex("SAVEPATH"));
	                    String fileName = cursor.getString(cursor.getColumnIndex("FILENAME"));
	                    int downloadStatus = cursor.getInt(cursor.getColumnIndex("DOWNLOADSTATUS"));
	                    int installStatus = cursor.getInt(cursor.getColumnIndex("INSTALLSTATUS"));
	                    int threadSize = cursor.getInt(cursor.getColumnIndex("THREADSIZE"));
	                    String loginName = cursor.getString(cursor.getColumnIndex("LOGINNAME"));
	                    Long subscriberId = cursor.getLong(cursor.getColumnIndex("SUBSCRIBERID"));
	                    long downloadSize = cursor.getLong(cursor.getColumnIndex("DOWNLOADSIZE"));
	                    long createDate = cursor.getLong(cursor.getColumnIndex("CREATEDATE"));
	                    Long endDate = cursor.getLong(cursor.getColumnIndex("ENDDATE"));
	                    int downloadType = cursor.getInt(cursor.getColumnIndex("DOWNLOADTYPE"));
	                    int storeType = cursor.getInt(cursor.getColumnIndex("STORETYPE"));
	                    Integer errorCode = cursor.getInt(cursor.getColumnIndex("ERRORCODE"));
	                    String genreInfo = cursor.getString(cursor.getColumnIndex("GENREINFO"));
	                    String sessionId = cursor.getString(cursor.getColumnIndex("SESSIONID"));
	                    int networkFlag = cursor.getInt(cursor.getColumnIndex("NETWORKFLAG"));
	                    boolean isPatchTask = cursor.getInt(cursor.getColumnIndex("ISPATCHTASK")) == 0 ? false
	                            : true;
	                    String patchUrl = cursor.getString(cursor.getColumnIndex("PATCHURL"));
	                    String patchSavePath = cursor.getString(cursor.getColumnIndex("PATCHSAVEPATH"));
	                    String patchFileName = cursor.getString(cursor.getColumnIndex("PATCHFILENAME"));
	                    long patchFileSize = cursor.getLong(cursor.getColumnIndex("PATCHFILESIZE"));
	                    String patchMd5 = cursor.getString(cursor.getColumnIndex("PATCHMD5"));
	                    String signMd5 = cursor.getString(cursor.getColumnIndex("SIGNMD5"));
	                    long targetApkVersion = cursor.getLong(cursor.getColumnIndex("TARGETAPKPATCHVERSION"));
	                    boolean isAppointmentTask = cursor.getInt(cursor.getColumnIndex("ISAPPOINTMENTTASK")) == 0 ? false
	                            : true;
	                    long appointmentNums = cursor.getLong(cursor.getColumnIndex("APPOINTMENTNUMS"));
	                    long appointmentBeginTime = cursor.getLong(cursor.getColumnIndex("APPOINTMENTBEGINTIME"));
	                    String description = cursor.getString(cursor.getColumnIndex("DESCRIPTION"));
	                    String appointmentUrl = cursor.getString(cursor.getColumnIndex("APPOINTMENTURL"));
	                    String extraInfo = cursor.getString(cursor.getColumnIndex("EXTRAINFO"));
	                    downloadTask = new DownloadTask(taskId, appId, appName, appSize, appVersion, apkVersion, appPackName,
	                            appIconUrl, iconCachePath, appDownloadUrl, developer, savePath, fileName, downloadStatus,
	                            installStatus, threadSize, loginName, subscriberId,downloadSize, downloadType,storeType, 
	                            createDate, endDate, errorCode, genreInfo, sessionId, networkFlag,isPatchTask, patchUrl, 
	                            patchSavePath, patchFileName, patchFileSize, patchMd5,signMd5, targetApkVersion, 
	                            isAppointmentTask, appointmentNums, appointmentBeginTime,description, appointmentUrl, extraInfo);
	                }
	                cursor.close();
	                close(mSQLiteDatabase);
	                return downloadTask;
	            }

	        }
	        Future<DownloadTask> future = singleThreadPool.submit(new MyThread());
	        try {
	            DownloadTask downloadTask = future.get();
	            return downloadTask;
	        } catch (Exception e) {
	            e.printStackTrace();
	            return null;
	        }

	    }

	/**
	 * Inserts one DownloadingThread row per Part currently on the task, using the task's id and
	 * each part's begin, length and current length, all in one transaction. An empty parts list
	 * inserts nothing and still returns true. A failing insert rolls back every row of this call;
	 * the exception skips close, reaches future.get, and the method returns false.
	 */
	@Override
	public boolean insertDownloadingThread(final DownloadTask downloadTask) {
		printCheck("downloadTask:" + downloadTask.getTaskId());
		class MyThread implements Callable<Boolean> {
			public Boolean call() throws Exception {
				SQLiteDatabase mSQLiteDatabase = getWritableDatabase();
				mSQLiteDatabase.beginTransaction();
				boolean result = false;
				try {
					// Unlike insertDownloadTaskAndDownloadingThreads, the parts are written as
					// they are, so partial progress already held in each Part is stored.
					List<Part> parts = downloadTask.getParts();
					for (Part part : parts) {
						mSQLiteDatabase
								.execSQL(
										"insert into DownloadingThread(TASKID, STARTPOS, LENGTH, DOWNLOADSIZE) values(?,?,?,?)",
										new Object[] { downloadTask.getTaskId(),
												part.getBegin(), part.getLength(),
												part.getCurrentLength() });
					}
					mSQLiteDatabase.setTransactionSuccessful();
					result = true;
				} finally {
					// Always ends the transaction, committing only when the loop finished and
					// setTransactionSuccessful ran.
					mSQLiteDatabase.endTransaction();
				}
				close(mSQLiteDatabase);
				return result;
			}
		}
		Future<Boolean> future = singleThreadPool.submit(new MyThread());
		try {
			boolean result = future.get().booleanValue();
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Sets DOWNLOADSIZE on the single thread row selected by its THREADID and returns true when a
	 * row matched.
	 */
	@Override
	public boolean updateDownloadingThreadSize(final long threadId, final long downloadSize) {
		// Logs the new size, since no task id is available in this overload.
		printCheck("downloadTask:" + downloadSize);
		class MyThread implements Callable<Boolean> {
			public Boolean call() throws Exception {
				boolean result = false;
				SQLiteDatabase mSQLiteDatabase = getWritableDatabase();
				ContentValues initialValues = new ContentValues();
				initialValues.put("DOWNLOADSIZE", downloadSize);
				// THREADID is the id that the table supplies, not the 1-based position that Part
				// objects carry.
				if (mSQLiteDatabase.update("DownloadingThread", initialValues,
						"THREADID" + "=" + threadId, null) > 0) {
					result = true;
				}
				close(mSQLiteDatabase);
				return result;
			}
		}
		Future<Boolean> future = singleThreadPool.submit(new MyThread());
		try {
			boolean result = future.get().booleanValue();
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Overload that finds the thread row by task id and start position instead of THREADID, and
	 * returns without waiting. An update that matches nothing is silent, and a failing statement
	 * stays in the discarded Future.
	 */
	@Override
	public void updateDownloadingThreadSize(final long taskId, final long startPos, final long downloadSize) {
		printCheck("downloadTask:" + taskId);
		singleThreadPool.submit(new Runnable() {
			public void run() {
				SQLiteDatabase mSQLiteDatabase = getWritableDatabase();
				// TASKID and STARTPOS together pick the range, because each range of a task was
				// created with a distinct start.
				mSQLiteDatabase
						.execSQL(
								"update DownloadingThread set DOWNLOADSIZE=? where TASKID=? and STARTPOS=?",
								new Object[] { downloadSize, taskId, startPos });
				close(mSQLiteDatabase);
			}
		});
	}

	/**
	 * Queues the removal of every thread row of a task, leaves the task row in place, and returns
	 * without waiting.
	 */
	@Override
	public void deleteDownloadingThreadByTaskId(final long taskId) {
		printCheck("downloadTask:" + taskId);
		singleThreadPool.submit(new Runnable() {
			public void run() {
				SQLiteDatabase mSQLiteDatabase = getWritableDatabase();
				mSQLiteDatabase.execSQL(
						"delete from DownloadingThread where TASKID=?",
						new Object[] { taskId });
				close(mSQLiteDatabase);
			}
		});
	}

	/**
	 * Rebuilds a task's parts from its DownloadingThread rows. Returns an empty list when there
	 * are none or when the job fails.
	 */
	@Override
	public List<Part> getPartsByTaskId(final long downloadTaskId) {
		printCheck("downloadTask:" + downloadTaskId);
		class MyThread implements Callable<List<Part>> {
			public List<Part> call() throws Exception {
				SQLiteDatabase mSQLiteDatabase = getReadableDatabase();
				Cursor cursor = mSQLiteDatabase.rawQuery(
						"select * from DownloadingThread where TASKID=?",
						new String[] { String.valueOf(downloadTaskId) });
				List<Part> partList = new ArrayList<Part>();
				// An empty cursor skips the loop, and the empty list is returned.
				if (cursor != null && cursor.getCount() > 0) {
					int s = 0;
					while (cursor.moveToNext()) {
						// Columns are read by position 0 to 4 rather than by name, so this relies
						// on the order in which the table defines them. Adding or reordering
						// columns in the table changes what is read here.
						long thread_id = cursor.getLong(0);
						long taskId = cursor.getLong(1);
						long startPos = cursor.getLong(2);
						long length = cursor.getLong(3);
						long downloadSize = cursor.getLong(4);
						// The fifth argument counts rows in cursor order starting at 1 instead of
						// reading a stored value. The value read from column 0 is not passed on.
						Part part = new Part(startPos, length, downloadSize,
								taskId, s + 1);
						partList.add(part);
						s++;
					}
				}
				cursor.close();
				close(mSQLiteDatabase);
				return partList;
			}
		}
		Future<List<Part>> future = singleThreadPool.submit(new MyThread());
		try {
			List<Part> partList = future.get();
			return partList;
		} catch (Exception e) {
			e.printStackTrace();
			List<Part> partList = new ArrayList<Part>();
			return partList;
		}
	}
	
	/**
	 * Inserts one NotifyTask row and returns its row id. It returns -1 when insert rejects the row
	 * and 0 when the job fails. Unlike the download methods, it writes no check log line first.
	 */
	@Override
    public long insertNotifyTask(final NotifyTask notifyTask) {
        class MyThread implements Callable<Long> {
            @Override
            public Long call() throws Exception {
                SQLiteDatabase mSQLiteDatabase = getWritableDatabase();
                ContentValues initialValues = new ContentValues();
                initialValues.put("APPID", notifyTask.getAppId());
                initialValues.put("APPNAME", notifyTask.getAppName());
                initialValues.put("APPSIZE", notifyTask.getAppSize());
                initialValues.put("APPVERSION", notifyTask.getAppVersion());
                initialValues.put("APKVERSION", notifyTask.getApkVersion());
                initialValues.put("APPPACKNAME", notifyTask.getAppPackName());
                initialValues.put("APPICONURL", notifyTask.getAppIconUrl());
                initialValues.put("DEVELOPER", notifyTask.getDeveloper());
                initialValues.put("ACTIONTYPE", notifyTask.getActionType());
                initialValues.put("LOGINNAME", notifyTask.getLoginName());
                initialValues.put("SUBSCRIBERID", notifyTask.getSubscriberId());
                initialValues.put("CREATEDATE", notifyTask.getCreateDate());
                // TASKID is again the null-column hack and is not supplied, so the returned row id
                // comes from SQLite.
                long returnValue = mSQLiteDatabase.insert("NotifyTask", "TASKID", initialValues);
                Log.i(TAG, "***insertNotifyTask returnValue:" + returnValue);
                close(mSQLiteDatabase);
                return returnValue;
            }
        }
        Future<Long> future = singleThreadPool.submit(new MyThread());
        try {
            long result = future.get().longValue();
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }
    
    /**
     * Deletes one NotifyTask row by id and returns the number of rows removed: 0 when none matched
     * or the job failed.
     */
    @Override
    public int deleteNotifyTask(final long taskId) {
        class MyThread implements Callable<Integer> {
            public Integer call() throws Exception {
                SQLiteDatabase mSQLiteDatabase = getWritableDatabase();
                int result = mSQLiteDatabase.delete("NotifyTask", "TASKID" + "="
                        + taskId, null);
                close(mSQLiteDatabase);
                return result;
            }
        }
        Future<Integer> future = singleThreadPool.submit(new MyThread());
        try {
            int result = future.get().intValue();
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }
    
    /**
     * Returns all NotifyTask rows as objects, or an empty list when there are none or the job
     * fails.
     */
    @Override
    public List<NotifyTask> getNotifyTasks() {
        class MyThread implements Callable<List<NotifyTask>> {
            @Override
            public List<NotifyTask> call() throws Exception {
                SQLiteDatabase mSQLiteDatabase = getReadableDatabase();
                Cursor cursor = mSQLiteDatabase.rawQuery("select * from NotifyTask", null);
                List<NotifyTask> notifyTaskList = new ArrayList<NotifyTask>();
                if (cursor != null && cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        // Columns 0 to 12 are read by position. The table's column order must
                        // match these reads and the constructor's parameter order.
                        long taskId = cursor.getLong(0);
                        long appId = cursor.getLong(1);
                        String appName = cursor.getString(2);
                        long appSize = cursor.getLong(3);
                        String appVersion = cursor.getString(4);
                        String apkVersion = cursor.getString(5);
                        String appPackName = cursor.getString(6);
                        String appIconUrl = cursor.getString(7);
                        String developer = cursor.getString(8);
                        int actionType = cursor.getInt(9);
                        String loginName = cursor.getString(10);
                        Long subscriberId = cursor.getLong(11);
                        long createDate = cursor.getLong(12);
                        NotifyTask notifyTask = new NotifyTask(taskId, appId, appName, appSize, appVersion,
                                apkVersion, appPackName, appIconUrl, developer, actionType, loginName, subscriberId, createDate);
                        notifyTaskList.add(notifyTask);
                    }
                }
                cursor.close();
                close(mSQLiteDatabase);
                return notifyTaskList;
            }
        }
        
        Future<List<NotifyTask>> future = singleThreadPool.submit(new MyThread());
        try {
            List<NotifyTask> notifyTaskList = future.get();
            return notifyTaskList;
        } catch (Exception e) {
            e.printStackTrace();
            List<NotifyTask> notifyTaskList = new ArrayList<NotifyTask>();
            return notifyTaskList;
        }
    }
    
    /**
     * Debug-level log through HiLog under TAG. It records the progress steps in
     * insertDownloadTaskAndDownloadingThreads.
     */
    private static void print(String msg) {
        HiLog.d(TAG, msg, 2);
    }
   
    /**
     * Info-level log under the downloadCheck tag. The task and thread methods call it before
     * queuing their job; the NotifyTask methods and realCloseDatabase do not.
     */
    private static void printCheck(String msg) {
        HiLog.i("downloadCheck", msg, 2);
    }
}
