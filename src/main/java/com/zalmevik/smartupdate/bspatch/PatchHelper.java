/*
 * Rebuilds a new APK from an old APK plus a binary patch through the native applyPatch method, and
 * can open the system installer on the result. A single shared instance loads the native library
 * in its constructor and keeps the latest Context in a static field. getPackageInfo uses that
 * Context, so getApkFilePath can supply the installed package's path as the old APK. patchFile
 * checks its inputs, calls applyPatch, and then sets mode 755 on the output through chmodFile
 * before installApk hands that file to the installer.
 */
package com.zalmevik.smartupdate.bspatch;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.FileUtils;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;

/**
 * Apk差分升级助手类，调用Jni方法完成差分合成
 * 需要原始版本包(old.apk)以及原始版本包到目标包的差分文件(patch)，合成目标包(new.apk)
 */

public class PatchHelper {
    private static final String TAG = PatchHelper.class.getSimpleName() + "Tag";

    /**
     * Static so that getPackageInfo can reach it. Every getInstance call with a non-null Context
     * overwrites it, so the latest caller's Context is the one used.
     */
    private static Context sContext;

    /**
     * Created lazily by getInstance. The constructor, and so the library load, runs only while
     * this is still null.
     */
    private static PatchHelper patchHelper = null;

    private PatchHelper(Context context) {

        sContext = context;

        // 加载bspatch使用的jni库
        System.loadLibrary("Patcher");

    }

    /**
     * 单例
     */
    public static PatchHelper getInstance(Context context) {

        // A null Context returns null and leaves any existing instance and stored Context as they
        // were.
        if (context == null) {
            return null;
        }

        if (patchHelper == null) {
            patchHelper = new PatchHelper(context);
        }

        // Refreshed even when the instance already exists, so a later caller's Context replaces
        // the one given at construction.
        sContext = context;

        return patchHelper;
    }


    /**
     * 根据软件包名 获取文件路径
     *
     * @param packageName 软件包名
     * @return 以下几种情况下返回null
     * 1）参数无效
     * 2）没有找到软件包信息
     */
    public String getApkFilePath(String packageName) {

        if (TextUtils.isEmpty(packageName)) {
            return null;
        }

        String apkFilePath = null;

        // An uninstalled package makes getPackageInfo throw NameNotFoundException. That case is
        // logged and null is returned.
        try {
            PackageInfo packageInfo = getPackageInfo(packageName);

            // 得到apk文件路径
            apkFilePath = packageInfo.applicationInfo.sourceDir;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return apkFilePath;
    }

    /**
     * 获取指定包名的的PackageInfo
     *
     * @param packageName 软件包名
     * @return 对应包名的PackageInfo对象
     * @throws PackageManager.NameNotFoundException
     */
    private PackageInfo getPackageInfo(String packageName) throws PackageManager.NameNotFoundException {

        // Requires getInstance to have run first, because sContext is only assigned there.
        PackageManager packageManager = sContext.getPackageManager();

        // 第二个参数设为0，表示不指定获取什么类型的信息
        PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);

        return packageInfo;
    }

    /**
     * 使用Jni接口基于patch文件+old.apk合成new.apk，并修改new.apk的文件权限
     *
     * @param oldApkPath
     * @param newApkPath
     * @param patchFile
     * @return -101 参数为空，-102 文件不存在，否则为applyPatch的返回值
     */

    public int patchFile(String oldApkPath, String newApkPath, String patchFile) {

        Log.d(TAG, "patchFile(String oldApkPath = " + oldApkPath + ", String newApkPath = " + newApkPath + ", String patchFile = " + patchFile + ")");

        // Step1. 检查输入参数
        if (TextUtils.isEmpty(oldApkPath) || TextUtils.isEmpty(newApkPath) || TextUtils.isEmpty(patchFile)) {
            return -101;
        }

        // Step2. 检查指定路径文件是否存在
        File oldApkFile = new File(oldApkPath);
        File patch = new File(patchFile);
        // Only the old APK and the patch must exist; the output path is not checked here.
        if (!oldApkFile.exists() || !patch.exists()) {
            return -102;
        }

        // Step3. 对原始版本包(old.apk)进行差分合成，生成目标版本包(new.apk)
        int ret = applyPatch(oldApkPath, newApkPath, patchFile);
        Log.d(TAG, "applyPatch result = " + ret);

        // Step4. 修改 newApkFile 的文件权限
        File newApkFile = new File(newApkPath);
        // Runs whatever applyPatch returned, so the permissions are set even when the merge
        // reports an error. The chmodFile result is discarded and only ret is returned.
        chmodFile(newApkFile);

        return ret;
    }

    /**
     * 功能描述：将文件权限位置为 755，失败时使用setPermissions置为 755
     *
     * @param file
     * @return
     */

    public static boolean chmodFile(File file) {

        if (file == null) {
            return false;
        }

        // Declared outside the try so the finally block can destroy the child process whether or
        // not exec or waitFor threw.
        Process process = null;
        boolean result;

        try {
            //chmod 755 permission file
            String command = "chmod 755 " + file.getAbsolutePath();
            Runtime runtime = Runtime.getRuntime();
            process = runtime.exec(command);
            // Blocks until chmod exits. A nonzero exit status falls back to
            // FileUtils.setPermissions, passing -1 for both owner ids.
            int status = process.waitFor();

            if (status == 0) {
                Log.d(TAG, "chmod success");
            } else {
                // chmod失败了，使用setPermissions试试
                Log.d(TAG, "chmod fail & begin to use setPermissions");
                FileUtils.setPermissions(file.getAbsolutePath(), 0755, -1, -1);
            }

            result = true;
        } catch (Exception e) {
            e.printStackTrace();

            // chmod失败了，使用setPermissions试试
            FileUtils.setPermissions(file.getAbsolutePath(), 0755, -1, -1);

            result = true;
        } finally {
            try {
                if (process != null) {
                    process.destroy();
                }
            } catch (Exception e) {
                Log.d(TAG, "Unexpected error - " + e.getMessage());
            }
        }

        // Both the try and catch branches set true, so false comes back only for a null file.
        return result;
    }

    /**
     * 跳转到安装界面 安装指定路径的apk
     */

    public void installApk(Context context, String filePath) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse("file://" + filePath), "application/vnd.android.package-archive");

        // NEW_TASK lets the activity start from a non-Activity Context such as a service or the
        // application context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

    }

    /**
     * 使用patch文件和旧安装包 生成新安装包
     *
     * @param oldApkPath 旧安装包的存放路径
     * @param newApkPath 新安装包将要存放路径
     * @param patchFile  patch文件存放路径
     * @return native方法的返回值
     */
    public native int applyPatch(String oldApkPath, String newApkPath, String patchFile);

}
