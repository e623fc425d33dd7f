/*
 * Checks the server for a newer app version, offers it in a dialog, downloads the APK on a
 * background thread and hands it to the system installer. checkUpdate stores the server response
 * and derives the target file paths. The dialog's buttons lead to remindNextTime or upgradeNow;
 * upgradeNow may first request storage permission, then startDownLoad runs downLoadApkWork on a
 * new thread. That thread posts progress, completion or error codes to mHandler, which updates the
 * dialog on its looper and calls installApk after a complete download. All of these share the one
 * instance's fields, so checkUpdate must succeed before a download can start.
 */
package com.zalmevik.hiclass.util;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.zalmevik.hiclass.HiClassApp;
import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.base.BaseCompatActivity;
import com.zalmevik.hiclass.model.CheckAPPVersionResult;
import com.zalmevik.hiclass.view.SelfUpgradeDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;

public class SelfUpgradeUtil {

    /**
     * Message codes exchanged between the download thread and mHandler; PERMISSION_GRANTED below
     * shares the same code space, so values must stay distinct.
     */
    private static final int DOWNLOAD_PROGRESS = 1;
    private static final int DOWNLOAD_COMPLETED = 2;
    private static final int DOWNLOAD_APK_ERROR = 3;
    private static final int MAX_BUFFER_SIZE = 1024;
    private static String TAG = SelfUpgradeUtil.class.getSimpleName();
    /**
     * Static, so it keeps the last computed target file across getInstance calls; downloadByStream
     * renames the temp file to it and installApk reads it.
     */
    private static File apkFile;
    /**
     * Failure code from the version check that is reported to the user as "already the latest
     * version" instead of a system error.
     */
    private static int LAST_VERSION_ERROR = 205001;
    private static class SingletonHolder { //静态内部类
        static final SelfUpgradeUtil INSTANCE = new SelfUpgradeUtil();
    }
    /**
     * Public so that code outside this class can post it to mHandler once storage permission
     * arrives; it only restarts the download while isWaitingPermission is set.
     */
    public static final int PERMISSION_GRANTED = 0x04;
    private final static long RE_DOWNLOAD_SIZE = 10 * 1024;
    private SelfUpgradeDialog mDialog;
    private BaseCompatActivity mContext;
    private String downloadFilePath;
    private String tempDownloadFilePath;
    private CheckAPPVersionResult.Response mCheckResult;
    private String packageName = HiClassApp.getInstance().getApplicationContext().getPackageName();
    private Thread downloadThread;
    private String fileName;

    private boolean intercept = false;
    private int mDownloadProgress = 0;
    private boolean isWaitingPermission = false;


    private SelfUpgradeUtil() {
    }

    /**
     * Returns the single shared instance and replaces its activity each time, so dialogs,
     * permission requests and installs use the activity from the most recent call.
     */
    public static SelfUpgradeUtil getInstance(BaseCompatActivity context) {
        SelfUpgradeUtil selfUpgradeUtil = SingletonHolder.INSTANCE;
        selfUpgradeUtil.mContext = context;
        return selfUpgradeUtil;
    }

    /**
     * On success it records the response, updates the app-wide isHaveUpdate flag, decides between
     * showing the dialog and toasting, then derives the download paths; toasts appear only when
     * needToast is true.
     */
    public void checkUpdate(final boolean needToast) {
        RequestUtil.getInstance().checkAppVersion(mContext, new RequestUtil.RequestCallback<CheckAPPVersionResult.Response>() {
            @Override
            public void success(CheckAPPVersionResult.Response result) {
                if (result == null) {
                    if (needToast) {
                        ToastUtils.showShortToastSafe(R.string.system_error);
                    }
                    return;
                }
                mCheckResult = result;
                HiClassApp.getInstance().isHaveUpdate = result.getUpdateFlag() != 0;
                // The dialog appears only when the server's latest version is greater than the
                // fixed value 340104 and updateFlag is positive; every other case ends in the
                // "already latest" toast.
                if (340104L < result.getLatestVersion()) {
                    if (result.getUpdateFlag() > 0) {
                        showDialog(mContext, result);
                    } else {
                        if (needToast) {
                            ToastUtils.showShortToastSafe(R.string.alread_last_version_now);
                        }
                    }
                } else {
                    if (needToast) {
                        ToastUtils.showShortToastSafe(R.string.alread_last_version_now);
                    }
                }

                // The paths are built even when no dialog is shown. For package a.b and latest
                // version 12 the file is a.b12.apk in the app's external Downloads directory, and
                // the partial download goes to a.b12.apk.tmp beside it.
                fileName = packageName + mCheckResult.getLatestVersion() + ".apk";
                apkFile = new File(mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName);
                downloadFilePath = apkFile.getAbsolutePath();
                tempDownloadFilePath = downloadFilePath + ".tmp";
            }

            @Override
            public void fail(int code, String msg) {
                if (needToast) {
                    ToastUtils.showShortToastSafe(code == LAST_VERSION_ERROR ?
                            R.string.alread_last_version_now : R.string.system_error);
                }
            }
        });
    }

    private void showDialog(Activity context, CheckAPPVersionResult.Response result) {
        if (context == null || result == null) {
            return;
        }
        // The dialog is rebuilt only when none exists or it belongs to a different activity;
        // otherwise the existing one and its listeners are reused.
        if (mDialog == null || mDialog.getContext() != context) {
            mDialog = new SelfUpgradeDialog(context, result);
            mDialog.setNextTimeListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    remindNextTime();
                }
            });
            mDialog.setDownLoadListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    upgradeNow();
                }
            });
        }
        mDialog.show();
    }

    private void remindNextTime() {
        if (mCheckResult == null) {
            return;
        }
        // An updateFlag of 2 ends the whole process when the user declines, so the app cannot be
        // used without upgrading.
        if (mCheckResult.getUpdateFlag() == 2) {
            System.exit(0);
        }
    }

    private void upgradeNow() {
        // Without storage permission the request is made with code 111, and isWaitingPermission is
        // set so a later PERMISSION_GRANTED message can also start the download.
        if (mContext.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            isWaitingPermission = true;
            mContext.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    111, grantResults -> {
                        if (Utils.isGranted(grantResults)) {
                            startDownLoad();
                        } else {
                            mContext.showPopupWindows(mContext.getString(R.string.storage),
                                    mContext.getString(R.string.download_unStarted));
                        }
                    });
        } else {
            startDownLoad();
        }
    }

    /**
     * Needs mDialog to exist, since it switches the dialog to its progress bar before the download
     * thread starts.
     */
    public void startDownLoad() {
        mDialog.showProgressBar();
        isWaitingPermission = false;
        downloadThread = new Thread(downLoadApkWork);
        downloadThread.start();
    }

    /**
     * Created with the no-argument constructor, so it handles messages on the looper of the thread
     * that first built the singleton. Progress is read from mDownloadProgress, not from the
     * message.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWNLOAD_PROGRESS:
                    if (mDialog != null) {
                        mDialog.updateProgress(mDownloadProgress);
                    }
                    break;
                case DOWNLOAD_COMPLETED:
                    ToastUtils.showShortToast(R.string.download_completed);
                    installApk();
                    break;
                case DOWNLOAD_APK_ERROR:
                    ToastUtils.showShortToast(R.string.DOWNLOAD_ERROR_DEFAULT_HINT);
                    if (mDialog != null) {
                        mDialog.showButtons();
                    }
                    break;
                case PERMISSION_GRANTED:
                    if (isWaitingPermission) {
                        startDownLoad();
                    }
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Without a download URL the thread posts an error at once, which brings the dialog's buttons
     * back.
     */
    private Runnable downLoadApkWork = new Runnable() {
        @Override
        public void run() {
            if (TextUtils.isEmpty(mCheckResult.getDownloadUrl())) {
                mHandler.sendEmptyMessage(DOWNLOAD_APK_ERROR);
                return;
            }
            download();
        }
    };

    /**
     * Always starts at byte 0, so every attempt downloads the whole file again.
     */
    private void download() {
        File tmpFile = new File(tempDownloadFilePath);
        long downloadPointer = 0;
        downloadByStream(downloadPointer, tmpFile);
    }

    private void downloadByStream(long downloadPointer, File tmpFile) {
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            URL downloadUrl = new URL(mCheckResult.getDownloadUrl());
            connection = (HttpURLConnection) downloadUrl.openConnection();
            connection.setConnectTimeout(6000);
            connection.setReadTimeout(8000);
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Accept-Language", "zh-CN");
            connection.setRequestProperty("Referer", downloadUrl.toString());
            // Requests bytes from the pointer up to the last byte of the reported size; with
            // pointer 0 and a fileSize of 1000 the header is "bytes=0-999".
            String range = "bytes=" + downloadPointer + "-" + (mCheckResult.getFileSize() - 1);
            connection.setRequestProperty("Range", range);
            connection.connect();

            int responseCode = connection.getResponseCode();
            Log.d(TAG, "run: downLoad responseCode=" + responseCode);
            int length = connection.getContentLength();

            inputStream = connection.getInputStream();
            // Opened without append, so any earlier partial temp file is overwritten from its
            // start.
            fileOutputStream = new FileOutputStream(tmpFile);
            byte[] buf = new byte[MAX_BUFFER_SIZE];
            int count = 0;
            int numRead = 0;
            while (!intercept) {
                numRead = inputStream.read(buf);
                count += numRead;
                // Percentage of the response length received so far; after 512 of 2048 bytes it is
                // 25.
                mDownloadProgress = (int) (((float) count / length) * 100);
                Log.d(TAG, "run: mDownloadProgress=" + mDownloadProgress + ", count=" + count
                        + ", length=" + length + ", fileSize=" + mCheckResult.getFileSize());
                mHandler.sendEmptyMessage(DOWNLOAD_PROGRESS);
                // A read returning zero or less is taken as the end of the stream: the temp file
                // is renamed to the final APK name and completion is posted, which triggers
                // installApk on the handler's thread.
                if (numRead <= 0) {
                    tmpFile.renameTo(apkFile);
                    mHandler.sendEmptyMessage(DOWNLOAD_COMPLETED);
                    break;
                }
                fileOutputStream.write(buf, 0, numRead);
            }
            fileOutputStream.close();
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
            mHandler.sendEmptyMessage(DOWNLOAD_APK_ERROR);
        } finally {
            HttpHandler.closeQuietly(fileOutputStream);
            HttpHandler.closeQuietly(inputStream);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Returns true only when the archive parses, declares the same package name and carries a
     * signature set equal to the installed app's; comparing sets ignores order and duplicates.
     */
    private boolean hasSameSignature(File file) {
        try {
            PackageManager pm = mContext.getPackageManager();
            PackageInfo archiveInfo = pm.getPackageArchiveInfo(file.getAbsolutePath(),
                    PackageManager.GET_SIGNATURES);
            PackageInfo installedInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            if (archiveInfo == null || archiveInfo.signatures == null
                    || archiveInfo.signatures.length == 0 || installedInfo.signatures == null
                    || !packageName.equals(archiveInfo.packageName)) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(archiveInfo.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(installedInfo.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    private void installApk() {
        // A missing file or a signature mismatch is reported as a download error, which restores
        // the dialog's buttons instead of installing.
        if (!apkFile.exists() || !hasSameSignature(apkFile)) {
            mHandler.sendEmptyMessage(DOWNLOAD_APK_ERROR);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        String type = "application/vnd.android.package-archive";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            StringBuilder mStringBuilder = new StringBuilder(packageName);
            String authorities = mStringBuilder.append(".fileProvider").toString();
            Uri apkUri = FileProvider.getUriForFile(mContext, authorities, apkFile);
            intent.setDataAndType(apkUri, type);
        } else {
            intent.setDataAndType(Uri.fromFile(apkFile), type);
        }
        mContext.startActivity(intent);
        // The process ends right after the installer activity is launched.
        System.exit(0);
    }

}
