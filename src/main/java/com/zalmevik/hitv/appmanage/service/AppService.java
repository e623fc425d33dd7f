/*
 * Declares the app-management operations on a Context: installing the APK of a downloaded
 * DownloadTask, uninstalling by APK path, and reading PackageInfo for an installed package or an
 * APK file, including that file's version code as a String.
 */
package com.zalmevik.hitv.appmanage.service;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.zalmevik.hitv.download.bean.DownloadTask;

/**
 * Installing downloaded apps and reading package information.
 */
public interface AppService {
    int appInstall(Context ctx, DownloadTask downloadTask);

    void uninstallApkByApkPath(Context ctx, String apkFilePath);

    PackageInfo getPackageInfoByPackageName(Context ctx, String packageName);

    PackageInfo getPackageInfoFromApkFile(Context ctx, String apkFilePath);

    String getVersionCodeFromApkFile(Context ctx, String apkFilePath);

    PackageManager getPackageManager(Context ctx);
}
