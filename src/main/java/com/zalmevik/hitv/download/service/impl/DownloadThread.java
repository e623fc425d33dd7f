/*
 * Runs one part of a task as a Runnable: run picks a single-file or multi-file path, download
 * streams a byte range into a ".tmp" file and keeps the Part's progress, and saveProgress and
 * reportProgress push that progress to the service. Several threads of one task share the task
 * object and its file; they synchronize on the task when marking it failed or finished. The task's
 * state is polled before every read and is the only stop signal.
 */
package com.zalmevik.hitv.download.service.impl;

import android.text.TextUtils;

import com.zalmevik.hitv.download.bean.DownloadContext;
import com.zalmevik.hitv.download.bean.DownloadTask;
import com.zalmevik.hitv.download.bean.Part;
import com.zalmevik.hitv.download.bean.PrepareDownloadListener;
import com.zalmevik.hitv.download.bean.state.Downloading;
import com.zalmevik.hitv.environment.EnvironmentService;
import com.zalmevik.hitv.logging.HiLog;
import com.zalmevik.hitv.util.CommonTools;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one part of a task into the task's file under a ".tmp" name, from where the part
 * stopped before. It stops as soon as the task leaves the Downloading state (pause, cancel),
 * keeping its progress in the part and the database. The thread that completes the last part
 * renames the file, marks the task finished and reports it. A multi-file task's single part runs
 * over the OBJ_LIST files in turn, each saved as FILEID + SUFFIXNAME. A failure marks the task
 * failed with error code 9.
 */
public class DownloadThread implements Runnable {
    /**
     * Stored as both the error code and the database value for any IOException or RuntimeException
     * during the part.
     */
    public static final int ERROR_DOWNLOAD = 9;
    private static final String TAG = "DownloadThread";
    /**
     * Used for both the connect and the read timeout, in milliseconds.
     */
    private static final int TIMEOUT = 15 * 1000;
    private static final long PROGRESS_INTERVAL = 500;

    private final DownloadServiceImpl mService;
    private final DownloadTask mTask;
    private final Part mPart;
    private final PrepareDownloadListener mListener;
    /**
     * Progress last written to the database; saveProgress compares against it to skip needless
     * writes.
     */
    private long mSavedLength;
    /**
     * Time and length at the last progress report; speed is the bytes added since then over the
     * time passed.
     */
    private long mLastReport;
    private long mLastReportLength;

    public DownloadThread(DownloadServiceImpl service, DownloadTask task, Part part,
                          PrepareDownloadListener listener) {
        mService = service;
        mTask = task;
        mPart = part;
        mListener = listener;
    }

    private boolean isDownloading() {
        return mTask.getState() instanceof Downloading;
    }

    @Override
    public void run() {
        // A task paused or cancelled before this thread got to run leaves the part untouched.
        if (!isDownloading()) {
            return;
        }
        // Starting from the part's stored length is what makes a restart resume instead of
        // beginning again.
        mSavedLength = mPart.getCurrentLength();
        mLastReport = System.currentTimeMillis();
        mLastReportLength = mSavedLength;
        try {
            boolean complete = CommonTools.isMultiTask(mTask) ? downloadFiles() : downloadSingle();
            // Runs even when download stopped early for a pause, so the database keeps the bytes
            // already written.
            saveProgress();
            if (complete) {
                finishIfLast();
            }
        } catch (IOException | RuntimeException e) {
            HiLog.e("download of task " + mTask.getTaskId() + " failed: " + e);
            saveProgress();
            // Locked on the task so parallel parts cannot both mark it failed; the state check
            // also keeps a paused or already failed task from being overwritten.
            synchronized (mTask) {
                if (isDownloading()) {
                    mTask.setState(DownloadContext.FAILED);
                    mTask.setErrorCode(ERROR_DOWNLOAD);
                    mService.updateDownloadStatus(mTask.getTaskId(), DownloadTask.STATUSFAIL, ERROR_DOWNLOAD, null);
                    mService.reportDownloadFailed(mTask);
                }
            }
        }
    }

    private boolean downloadSingle() throws IOException {
        String url = mTask.isPatchTask() ? mTask.getPatchUrl() : mTask.getAppDownloadUrl();
        File target = mTask.isPatchTask() ? mTask.getPatchSaveFile() : mTask.getSaveFile();
        // Offset 0 because a single-file part counts its progress from its own begin.
        return download(url, tmp(target), mPart.getBegin(), mPart.getLength(), 0);
    }

    /** The part covers all files one after another; files already whole are skipped. */
    private boolean downloadFiles() throws IOException {
        JSONArray list;
        try {
            // A missing or malformed OBJ_LIST becomes an IOException, so the task fails with error
            // code 9.
            list = new JSONObject(mTask.getExtraInfo()).getJSONArray("OBJ_LIST");
        } catch (Exception e) {
            throw new IOException("no OBJ_LIST in " + mTask.getExtraInfo());
        }
        // Part bytes covered by the files before the current one.
        long before = 0;
        for (int i = 0; i < list.length(); i++) {
            JSONObject file = list.optJSONObject(i);
            long size = file.optLong("SIZE");
            // This file's share of the part's progress, e.g. sizes 100 and 200 with progress 150
            // give done 100 for the first (skipped) and 50 for the second.
            long done = Math.max(0, Math.min(size, mPart.getCurrentLength() - before));
            File target = new File(mTask.getSavePath(), file.optLong("FILEID") + file.optString("SUFFIXNAME"));
            // A file of unknown size (0 or less) is always fetched, to its end.
            if (done < size || size <= 0) {
                if (!download(file.optString("URL"), tmp(target), 0, size, before)) {
                    return false;
                }
            }
            // Also runs for a file skipped as whole, so a ".tmp" left by an earlier run still gets
            // its final name.
            rename(target);
            // For an unknown size the bytes actually written to this file advance the offset
            // instead.
            before += size > 0 ? size : Math.max(0, mPart.getCurrentLength() - before);
        }
        return true;
    }

    private static File tmp(File target) {
        return new File(target.getPath() + ".tmp");
    }

    /**
     * Downloads bytes [from + done, from + length) of url into file at the same offsets, where
     * done is the part's progress less partOffset. A length of 0 or less means "to the end".
     * Returns false when stopped before the end.
     */
    private boolean download(String url, File file, long from, long length, long partOffset) throws IOException {
        if (TextUtils.isEmpty(url)) {
            throw new IOException("no url");
        }
        long done = mPart.getCurrentLength() - partOffset;
        if (length > 0 && done >= length) {
            return true;
        }
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        // E.g. from 1000, length 500, done 200: start 1200 and header "bytes=1200-1499"; unknown
        // length gives "bytes=1200-"; start 0 with unknown length sends no Range.
        long start = from + done;
        if (start > 0 || length > 0) {
            conn.setRequestProperty("Range", "bytes=" + start + "-" + (length > 0 ? String.valueOf(from + length - 1) : ""));
        }
        try {
            int code = conn.getResponseCode();
            // Only 200 and 206 are accepted; any other code fails the task.
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            try (InputStream in = conn.getInputStream();
                 RandomAccessFile out = new RandomAccessFile(file, "rw")) {
                // A 200 means the server ignored the Range and sends from byte 0, so start bytes
                // are read past; skip can return less, hence the loop, and a non-positive result
                // is treated as a short body.
                if (code == HttpURLConnection.HTTP_OK && start > 0) {
                    // The server sent the whole file: skip what is already there.
                    long skip = start;
                    while (skip > 0) {
                        long n = in.skip(skip);
                        if (n <= 0) {
                            throw new IOException("short body from " + url);
                        }
                        skip -= n;
                    }
                }
                // Bytes land at the same offset as in the remote file, so parts sharing one file
                // never overlap.
                out.seek(start);
                byte[] buffer = new byte[EnvironmentService.getDownloadBufferSize(length)];
                long saveUnit = EnvironmentService.getDownloadSaveUnitSize(length);
                int n;
                while (length <= 0 || done < length) {
                    // Checked before every read, so a pause takes effect within one buffer;
                    // returning false skips the final forced report and the finish.
                    if (!isDownloading()) {
                        return false;
                    }
                    // Never asks for bytes past the range end; the cast is safe because the value
                    // is at most buffer.length.
                    int want = length > 0 ? (int) Math.min(buffer.length, length - done) : buffer.length;
                    n = in.read(buffer, 0, want);
                    if (n == -1) {
                        // End of stream before a known length is a failure; with unknown length it
                        // is the normal end.
                        if (length > 0) {
                            throw new IOException("connection closed at " + (from + done) + " of " + url);
                        }
                        break;
                    }
                    out.write(buffer, 0, n);
                    done += n;
                    // partOffset keeps the part's progress running across all files of a
                    // multi-file task.
                    mPart.setCurrentLength(partOffset + done);
                    // The database is written only once at least saveUnit bytes have accrued since
                    // the last save.
                    if (mPart.getCurrentLength() - mSavedLength >= saveUnit) {
                        saveProgress();
                    }
                    reportProgress(false);
                }
            }
        } finally {
            conn.disconnect();
        }
        // Forced so the range's final progress is always reported, however short the interval.
        reportProgress(true);
        return true;
    }

    private void saveProgress() {
        if (mPart.getCurrentLength() != mSavedLength) {
            mSavedLength = mPart.getCurrentLength();
            mService.updateDownloadingThreadSize(mTask.getTaskId(), mPart.getBegin(), mSavedLength);
        }
    }

    private void reportProgress(boolean force) {
        long now = System.currentTimeMillis();
        if (force || now - mLastReport >= PROGRESS_INTERVAL) {
            // At least 1 ms avoids division by zero; e.g. 250000 bytes in 500 ms gives 500000
            // bytes per second.
            long elapsed = Math.max(1, now - mLastReport);
            mTask.setSpeed((mPart.getCurrentLength() - mLastReportLength) * 1000 / elapsed);
            mLastReport = now;
            mLastReportLength = mPart.getCurrentLength();
            mService.reportDownloadProgress(mTask);
        }
    }

    private static void rename(File target) throws IOException {
        File tmp = tmp(target);
        // Without a ".tmp" there is nothing to move; an older file at the final name is deleted
        // first.
        if (tmp.exists()) {
            if (target.exists()) {
                target.delete();
            }
            if (!tmp.renameTo(target)) {
                throw new IOException("cannot rename " + tmp);
            }
        }
    }

    /** Only the thread that ends the last unfinished part finishes the task. */
    private void finishIfLast() throws IOException {
        // Same lock as run's failure block, so finish and failure cannot both happen.
        synchronized (mTask) {
            if (!isDownloading()) {
                return;
            }
            for (Part part : mTask.getParts()) {
                // Parts of unknown length count as complete.
                if (part.getLength() > 0 && part.getCurrentLength() < part.getLength()) {
                    return;
                }
            }
            // Multi-file tasks already renamed each file in downloadFiles.
            if (!CommonTools.isMultiTask(mTask)) {
                rename(mTask.isPatchTask() ? mTask.getPatchSaveFile() : mTask.getSaveFile());
            }
            // Setting FINISHED also makes any other thread still running this task stop at its
            // next state check.
            mTask.setState(DownloadContext.FINISHED);
            mTask.setSpeed(0L);
            mService.finishDownloadDbProcess(mTask.getTaskId());
            HiLog.d(TAG, "task " + mTask.getTaskId() + " finished");
            mService.reportDownloadFinish(mTask);
            if (mListener != null) {
                mListener.onPrepared(mTask);
            }
        }
    }
}
