/*
 * Wraps PackageManager and activity intents to install, uninstall, launch and inspect APKs, mostly
 * returning small integer status codes. appInstall reports the start to the remote service, then
 * calls installOrUpdateApkByApkPath. That method checks the path and file before starting the
 * system installer with a VIEW intent of the package-archive MIME type. Uninstalling starts
 * ACTION_DELETE for a package name given directly or read from an APK file. Launching tries the
 * launcher intent first, then the first enabled exported activity. getVersionCodeFromApkFile
 * builds on getPackageInfoFromApkFile, and no state is kept between calls.
 */
package com.zalmevik.hitv.appmanage.service.impl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import com.zalmevik.hitv.appmanage.service.AppService;
import com.zalmevik.hitv.download.bean.DownloadTask;
import com.zalmevik.hitv.logging.HiLog;
import com.zalmevik.hitv.util.HiCommonService;

import java.io.File;

public class AppServiceImpl implements AppService {
    private static final String TAG = "AppManageDebug";

    /**
     * Each operation has its own code group, and the values overlap across groups (0 is success
     * for install, uninstall and run), so a code means something only together with the method
     * that returned it.
     */
    private static final int APKINSTALL_NORMAL = 0x00;
    private static final int APKINSTALL_FILEPATHERROR = 0x01;
    private static final int APKINSTALL_FILENOTEXIST = 0x02;
    private static final int APKINSTALL_EXCEPTION = 0x03;
    private static final int APKUNINSTALL_NORMAL = 0x00;
    private static final int APKUNINSTALL_PACKAGENAMEERROR = 0x01;
    private static final int APKUNINSTALL_EXCEPTION = 0x02;
    private static final int APKRUN_NORMAL = 0x00;
    private static final int APKRUN_NOPACKNAME = 0x01;
    private static final int APKRUN_FAIL = 0x02;

    /**
     * Synchronized so updates made through this instance run one at a time. Database errors are
     * logged and swallowed, so the caller never sees them.
     */
    private synchronized void updateDownloadTaskInstallStatus(long taskId, int installStatus) {
        try {
            HiCommonService.getInstance().getDbService().updateDownloadTaskInstallStaus(taskId, installStatus);
            print("!!!!*****updateDownloadTaskInstallStatus succ!" + " taskId:" + taskId + "   installStatus:" + installStatus);
        } catch (Exception e) {
            e.printStackTrace();
            print("********!!!!!!!!Sqlite update downloadTask installStatus error!" + " Reason:" + e.toString());
        }
    }

    /**
     * Starts the same installer intent as installOrUpdateApkByApkPath but without path checks or a
     * status code, so an exception from startActivity reaches the caller.
     */
    public void installOrUpdateApkByApkFile(Context ctx, File apkFile) {
        Intent intent = new Intent();
        // FLAG_ACTIVITY_NEW_TASK is required when ctx is not an Activity, for example an
        // application or service context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction("android.intent.action.VIEW");
        String type = "application/vnd.android.package-archive";
        intent.setDataAndType(Uri.fromFile(apkFile), type);
        ctx.startActivity(intent);
    }

    @Override
    public int appInstall(Context ctx, DownloadTask downloadTask) {
        print("appInstall begin......");

        //安装监控
        HiCommonService.getInstance().getRemoteService().reportAppInstallStart(downloadTask);
        print("update downloadTask install status succ!");

        // The path is savePath plus the separator plus fileName, e.g. "/sdcard/dl" and "a.apk"
        // give "/sdcard/dl/a.apk". The result only tells whether the installer screen was started.
        return installOrUpdateApkByApkPath(ctx, downloadTask.getSavePath() + File.separator + downloadTask.getFileName());
    }

    public int installOrUpdateApkByApkPath(Context ctx, String apkFilePath) {
        print("installOrUpdateApkByApkPath execute!!!");
        if (apkFilePath != null) {
            print("apkFilePath:" + apkFilePath);
        } else {
            print("apkFilePath is null!");
        }
        // A null or empty path returns APKINSTALL_FILEPATHERROR (1) before the file system is
        // touched.
        if (apkFilePath == null || apkFilePath.equals("")) {
            return APKINSTALL_FILEPATHERROR;
        }
        print(" install start!!! ");
        File apkFile = new File(apkFilePath);
        // A zero-length file is treated like a missing one and returns APKINSTALL_FILENOTEXIST
        // (2).
        if (!apkFile.exists() || apkFile.length() <= 0) {
            return APKINSTALL_FILENOTEXIST;
        }
        // Any exception from building or starting the intent, such as no activity handling it,
        // maps to APKINSTALL_EXCEPTION (3).
        try {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction("android.intent.action.VIEW");
            String type = "application/vnd.android.package-archive";
            intent.setDataAndType(Uri.fromFile(apkFile), type);
            print("begin to start install activity!");
            ctx.startActivity(intent);
        } catch (Exception e) {
            print("!!!!!!!!!!!!!!" + e.toString());
            return APKINSTALL_EXCEPTION;
        }
        // Success only means the installer UI was launched; the user can still cancel it.
        return APKINSTALL_NORMAL;
    }

    /**
     * Returns 1 for a null or empty name, 2 if starting the activity throws, and 0 once the system
     * uninstall dialog has been started.
     */
    public int uninstallApkByPackName(Context ctx, String packageName) {
        if (packageName == null || packageName.equals("")) {
            return APKUNINSTALL_PACKAGENAMEERROR;
        }
        try {
            // ACTION_DELETE identifies the target app by a URI of the form "package:<name>".
            Uri packageURI = Uri.parse("package:" + packageName);
            Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
            ctx.startActivity(uninstallIntent);
        } catch (Exception e) {
            print("!!!!!!!!!!!!! " + e.toString());
            return APKUNINSTALL_EXCEPTION;
        }
        return APKUNINSTALL_NORMAL;
    }

    @Override
    public void uninstallApkByApkPath(Context ctx, String apkFilePath) {
        PackageManager pm = ctx.getPackageManager();
        // Reads the package name from the APK's manifest without installing it. A null result, for
        // an unreadable or non-APK file, makes the method log and return without effect.
        PackageInfo info = pm.getPackageArchiveInfo(apkFilePath, PackageManager.GET_ACTIVITIES);
        if (info == null) {
            print("Cannot get packInfo from APK: " + apkFilePath);
            return;
        }
        ApplicationInfo appInfo = info.applicationInfo;
        Uri packageURI = Uri.parse("package:" + appInfo.packageName);
        Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
        // Unlike uninstallApkByPackName, an exception from startActivity here reaches the caller.
        ctx.startActivity(uninstallIntent);
    }

    public int runApk(Context ctx, String packageName) {
        PackageManager pm = ctx.getPackageManager();
        // Returns null when the package has no launcher entry, or when it is not installed, which
        // sends control to the fallback branch.
        Intent intent = pm.getLaunchIntentForPackage(packageName);
        if (intent != null) {
            try {
                ctx.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                return APKRUN_FAIL;
            }
            print("Run APK(" + packageName + ") By Lanucher Intent Mode Succ!");
            return APKRUN_NORMAL;
        } else {
            try {
                // Flag 1 is PackageManager.GET_ACTIVITIES, so the activities array is filled in.
                // If the package is not installed, the NameNotFoundException is caught below and
                // returns APKRUN_NOPACKNAME (1).
                PackageInfo packageInfo = pm.getPackageInfo(packageName, 1);
                if (packageInfo.activities != null && packageInfo.activities.length > 0) {
                    for (int i = 0; i < packageInfo.activities.length; i++) {
                        ActivityInfo ai = packageInfo.activities[i];
                        // Takes the first activity in manifest order that is enabled and exported,
                        // since another app's unexported activity cannot be started from here. A
                        // startActivity failure in this branch also lands in the outer catch and
                        // returns APKRUN_NOPACKNAME.
                        if (ai != null && ai.isEnabled() && ai.exported) {
                            String firstActivityName = ai.name;
                            intent = new Intent();
                            intent.setComponent(new ComponentName(packageName, firstActivityName));
                            ctx.startActivity(intent);
                            print("Run APK(" + packageName + ") By First Activity Mode Succ!");
                            return APKRUN_NORMAL;
                        }
                    }
                    // Reached when activities exist but none is both enabled and exported.
                    print("Run APK(" + packageName + ") By First Activity Mode Fail! activitys[] is null or length is 0!");
                    return APKRUN_FAIL;
                } else {
                    print("Run APK(" + packageName + ") By First Activity Mode Fail! activitys[] is null or length is 0!");
                    return APKRUN_FAIL;
                }
            } catch (Exception e) {
                return APKRUN_NOPACKNAME;
            }
        }
    }

    @Override
    public PackageInfo getPackageInfoByPackageName(Context ctx, String packageName) {
        PackageManager packageManager = ctx.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            // GET_SIGNATURES makes the returned info carry the signing certificates. Any lookup
            // failure, including a package that is not installed, gives null.
            packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
        } catch (Exception e) {
            return null;
        }
        return packageInfo;
    }

    @Override
    public PackageInfo getPackageInfoFromApkFile(Context ctx, String apkFilePath) {
        PackageInfo packageInfo = null;
        PackageManager packageManager = ctx.getPackageManager();
        try {
            // Flags 0 ask only for basic manifest fields such as package name and version.
            packageInfo = packageManager.getPackageArchiveInfo(apkFilePath, 0);
            HiLog.d("!!!!!!***get packInfo from APK, exception:" + packageInfo);
        } catch (Exception e) {
            e.printStackTrace();
            HiLog.d("!!!!!!***Cannot get packInfo from APK, exception:" + e.toString());
            return null;
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
            HiLog.d("!!!!!!***Cannot get packInfo from APK, exception:" + error.toString());
            return null;
        }
        return packageInfo;
    }

    @Override
    public String getVersionCodeFromApkFile(Context ctx, String apkFilePath) {
        // Stays "" when the APK cannot be parsed, so callers must check for an empty string rather
        // than null.
        String versionCode = "";
        PackageInfo packInfo = getPackageInfoFromApkFile(ctx, apkFilePath);
        if (packInfo != null) {
            long appVersionCode;
            // Before API 28 only the int versionCode field exists. From API 28 on,
            // getLongVersionCode also holds versionCodeMajor in its upper 32 bits; with no major
            // part, versionCode 42 becomes "42" either way.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                appVersionCode = packInfo.versionCode;
            } else {
                appVersionCode = packInfo.getLongVersionCode();
            }
            print("!!!!!!*** Get PackInfo From " + apkFilePath + ", VersionCode is:" + appVersionCode);
            versionCode = String.valueOf(appVersionCode);
        } else {
            print("!!!!!!*** Get NULL PackInfo From " + apkFilePath);
        }
        return versionCode;
    }

    @Override
    public PackageManager getPackageManager(Context ctx) {
        return ctx.getPackageManager();
    }

    private static void print(String msg) {
        HiLog.i(TAG, msg);
    }
}
