/*
 * Runs an app's self-upgrade as a chain of stages in one service: check the last install, fetch
 * the full-apk and optional diff strategy, remind the user or stay silent, download the diff or
 * full apk, check MD5 and signature, patch, and install. Each stage posts the next stage's id
 * through sendEmptyMessage, which records it in Global and queues it on a main-thread Handler.
 * Network, file and install stages move onto new threads. Stages share their state through Global,
 * which onDestroy clears. Any diff failure clears the diff URL and falls back to the full apk.
 */
package com.zalmevik.upgrade;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.IPackageInstallObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.zalmevik.hitv.hicloud.bean.global.ErrorInfo;
import com.zalmevik.hitv.hicloud.bean.upgrade.AppDiffUpgradeReply;
import com.zalmevik.hitv.hicloud.bean.upgrade.AppUpgradeReply;
import com.zalmevik.smartupdate.bspatch.PatchHelper;
import com.zalmevik.upgrade.ui.DownloadNotifer;
import com.zalmevik.upgrade.ui.SelfUpgradeActivity;
import com.zalmevik.upgrade.util.Blacklist;
import com.zalmevik.upgrade.util.CommonMethod;
import com.zalmevik.upgrade.util.FileUtil;
import com.zalmevik.upgrade.util.IgnoreList;
import com.zalmevik.upgrade.util.SUSConst.IDownloadResultCode;
import com.zalmevik.upgrade.util.SUSConst.IInstallResult;
import com.zalmevik.upgrade.util.SUSConst.IUpdateFlag;
import com.zalmevik.upgrade.util.SUSConst.IUpgradeEvent;
import com.zalmevik.upgrade.util.SUSConst.IUpgradeMod;
import com.zalmevik.upgrade.util.SUSLog;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

public class SelfUpgradeService extends Service {
    private static final String TAG = SelfUpgradeService.class.getSimpleName() + "Tag";
    /**
     * Number of attempts each strategy query makes; with the backoff in the query loops the waits
     * are 4000, 8000 and 16000 ms.
     */
    private final int RETRY_TIMES = 3;
    /**
     * Reply code a strategy reply must carry to be used; any other value makes the query methods
     * return null.
     */
    private final int CORRECT_REPLY = 0;
    /**
     * Passed as the flags argument to the reflected installPackage call in silentInstall.
     */
    private static final int INSTALL_REPLACE_EXISTING = 2;

    //handler message id
    //this service is only for upgrade procedure handling
    public static final int CHECK_LAST_INSTALL_RESULT = 1;
    public static final int LOAD_STRATEGY = 2;
    public static final int SHOW_DOWNLOAD_REMINDER = 3;
    public static final int DOWNLOAD_PREPARE = 4;
    public static final int DOWNLOAD_DIFF = 5;
    public static final int CHECK_DIFF = 6;
    public static final int PATCH_DIFF = 7;
    public static final int DOWNLOAD_APK = 8;
    public static final int CHECK_APK = 9;
    public static final int SHOW_INSTALL_REMINDER = 10;
    public static final int INSTALL_APK = 11;

    /**
     * Start gate: launch clears it and onCreate sets it back under the class lock, so a service
     * start that did not pass through launch finds it true and is refused.
     */
    private static boolean sDisableSelfUpgradeService = true;
    /**
     * Running instance, set in onCreate only after the gate passes and cleared in onDestroy; the
     * static helpers and handleMessage do nothing while it is null.
     */
    public static SelfUpgradeService sInstance = null;

    /**
     * Opens the gate before startService so that the onCreate this call triggers accepts the
     * start; a failing startService is only printed.
     */
    public static void launch(Context context) {
        SUSLog.d(TAG, "launch(Context context = " + context + ")");

        Intent intent = new Intent(context, SelfUpgradeService.class);
        sDisableSelfUpgradeService = false;
        try {
            context.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Entry point every stage uses to advance, callable from any thread, because the handler
     * delivers the message on the thread it is bound to. The stage is recorded in Global even when
     * no instance exists, but the message is then dropped.
     */
    public static void sendEmptyMessage(int what) {
        SUSLog.d(TAG, "sendEmptyMessage(int what = " + what + ")");

        Global.setUpgradeStage(what);

        // Read into a local once so a concurrent onDestroy that nulls sInstance cannot make the
        // check and the use see two different values.
        SelfUpgradeService sSelfUpgradeService = sInstance;
        if (null != sSelfUpgradeService) {
            sSelfUpgradeService.mSelfUpgradeHandler.sendEmptyMessage(what);
        }
    }

    /**
     * Stops the running instance, if any; onDestroy then clears the pending messages and the
     * Global parameters.
     */
    public static void finish() {
        SUSLog.d(TAG, "finish() ");
        SelfUpgradeService selfUpgradeService = sInstance;
        if (null != selfUpgradeService) {
            selfUpgradeService.stopSelf();
        }
    }

    /**
     * Created with no Looper argument, so it binds to the thread that constructs the service, the
     * main thread. Quick stages (result check, prepare, reminders) run inline on it; network,
     * file, patch and install stages each start a new thread, which posts the next stage back
     * here.
     */
    Handler mSelfUpgradeHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            try {
                SUSLog.d(TAG, "handleMessage(Message msg = " + msg + ")");

                // After onDestroy or a refused onCreate, messages still queued or posted late by
                // worker threads are ignored.
                if (null == sInstance) {
                    SUSLog.d(TAG, "sInstance was set to be null, we shouldn't handle any message util SelfUpgradeHandler create again");
                    return;
                }

                switch (msg.what) {
                    case CHECK_LAST_INSTALL_RESULT:
                        checkLastInstallResult();
                        break;

                    case LOAD_STRATEGY:
                        (new Thread(new Runnable() {
                            public void run() {
                                try {
                                    // Runs off the main thread because the strategy queries do
                                    // network calls and can sleep for many seconds between
                                    // retries.
                                    loadStrategy();
                                } catch (Exception e) {
                                    SUSLog.d(TAG, "LOAD_STRATEGY exception");
                                    e.printStackTrace();
                                }
                            }
                        })).start();
                        break;

                    case DOWNLOAD_PREPARE:
                        downloadPrepare();
                        break;
                    case DOWNLOAD_DIFF:
                        (new Thread(new Runnable() {
                            public void run() {
                                try {
                                    downloadDiff();
                                } catch (Exception e) {
                                    SUSLog.d(TAG, "DOWNLOAD_DIFF exception");
                                    e.printStackTrace();
                                }
                            }
                        })).start();
                        break;
                    case CHECK_DIFF:
                        (new Thread(new Runnable() {
                            public void run() {
                                try {
                                    checkDiff();
                                } catch (Exception e) {
                                    SUSLog.d(TAG, "CHECK_DIFF exception");
                                    e.printStackTrace();
                                }
                            }
                        })).start();
                        break;

                    case PATCH_DIFF:
                        (new Thread(new Runnable() {
                            public void run() {
                                try {
                                    patchDiff();
                                } catch (Exception e) {
                                    SUSLog.d(TAG, "PATCH_DIFF exception");
                                    e.printStackTrace();
                                }
                            }
                        })).start();
                        break;

                    case DOWNLOAD_APK:
                        (new Thread(new Runnable() {
                            public void run() {
                                try {
                                    downloadApk();
                                } catch (Exception e) {
                                    SUSLog.d(TAG, "DOWNLOAD_APK exception");
                                    e.printStackTrace();
                                }
                            }
                        })).start();
                        break;

                    case CHECK_APK:
                        (new Thread(new Runnable() {
                            public void run() {
                                try {
                                    checkApk();
                                } catch (Exception e) {
                                    SUSLog.d(TAG, "CHECK_APK exception");
                                    e.printStackTrace();
                                }
                            }
                        })).start();
                        break;

                    case SHOW_DOWNLOAD_REMINDER:
                        showUpgradeReminder();
                        break;

                    case SHOW_INSTALL_REMINDER:
                        showInstallReminder();
                        break;

                    case INSTALL_APK:
                        (new Thread(new Runnable() {
                            public void run() {
                                try {
                                    // The notification is cancelled after installApk returns: in
                                    // silent mode that is after silentInstall has waited for the
                                    // result, in the other modes right after the installer is
                                    // opened or the broadcast is sent.
                                    installApk();
                                    DownloadNotifer.cancelNotification();
                                    // When the update flag equals FORCE_UPGRADE (2),
                                    // the service stays alive after installApk(). With flag 1 it
                                    // stops here.
                                    if (IUpdateFlag.FORCE_UPGRADE != Global.getUpdateFlag()) {
                                        stopSelf();
                                    }
                                } catch (Exception e) {
                                    SUSLog.d(TAG, "INSTALL_APK exception");
                                    e.printStackTrace();
                                }
                            }
                        })).start();
                        break;

                    default:
                        SUSLog.d(TAG, "unknown msg id");
                        break;
                }

            } catch (Exception e) {
                // An exception from an inline stage ends here and no next stage is posted, so the
                // chain stops at that stage.
                SUSLog.d(TAG, "exception in handleMessage");
                e.printStackTrace();
            }

        }
    };

    @Override
    public void onCreate() {
        try {
            SUSLog.d(TAG, "onCreate()");

            // Checking and resetting the gate under the class lock means one launch admits one
            // creation; a later creation needs another launch.
            synchronized (SelfUpgradeService.class) {
                if (sDisableSelfUpgradeService) {
                    SUSLog.d(TAG, "refuse startService outside of SelfUpgadeService");

                    // Stops only when no instance is registered; the early return leaves sInstance
                    // untouched either way.
                    if (null == sInstance) {
                        stopSelf();
                    }

                    return;
                } else {
                    sDisableSelfUpgradeService = true;
                }

            }

            // Registered before the first message so sendEmptyMessage can reach this handler; each
            // accepted creation starts the chain with the last-install check.
            sInstance = this;
            sendEmptyMessage(CHECK_LAST_INSTALL_RESULT);

        } catch (Exception e) {
            SUSLog.d(TAG, "onCreate exception");
            e.printStackTrace();
        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            SUSLog.d(TAG, "onStartCommand(Intent intent = " + intent + ", int flags = " + flags + ", int startId = " + startId + ")");

            if (null != intent) {
                String action = intent.getAction();

                // A redownload request, delivered through the pending intent that DownloadNotifer
                // clears here, restarts from the prepare stage, which reuses any apk or diff
                // already on disk.
                if ("com.zalmevik.upgrade.acion.REDOWNLOAD".equals(action)) {
                    DownloadNotifer.clearPendingIntent();
                    sendEmptyMessage(DOWNLOAD_PREPARE);
                }
            }

        } catch (Exception e) {
            SUSLog.d(TAG, "onStartCommand exception");
            e.printStackTrace();
        }

        // Not sticky: if the process is killed the system does not recreate the service, so the
        // chain only resumes on the next launch.
        return Service.START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        SUSLog.d(TAG, "onBind(Intent intent = " + intent + ")");

        // Started-only service; binding gets no interface.
        return null;
    }

    @Override
    public void onDestroy() {
        try {
            SUSLog.d(TAG, "onDestroy()");
            // Cleared first so worker threads finishing after this point post nothing; the
            // removals below then drop every stage still queued.
            sInstance = null;

            mSelfUpgradeHandler.removeMessages(CHECK_LAST_INSTALL_RESULT);
            mSelfUpgradeHandler.removeMessages(LOAD_STRATEGY);
            mSelfUpgradeHandler.removeMessages(SHOW_DOWNLOAD_REMINDER);
            mSelfUpgradeHandler.removeMessages(DOWNLOAD_PREPARE);
            mSelfUpgradeHandler.removeMessages(DOWNLOAD_DIFF);
            mSelfUpgradeHandler.removeMessages(CHECK_DIFF);
            mSelfUpgradeHandler.removeMessages(PATCH_DIFF);
            mSelfUpgradeHandler.removeMessages(DOWNLOAD_APK);
            mSelfUpgradeHandler.removeMessages(CHECK_APK);
            mSelfUpgradeHandler.removeMessages(SHOW_INSTALL_REMINDER);
            mSelfUpgradeHandler.removeMessages(INSTALL_APK);

            // Upgrade parameters do not outlive the service; the next launch reloads them from the
            // strategy.
            Global.clearAllParams();

        } catch (Exception e) {
            SUSLog.d(TAG, "onDestroy exception");
            e.printStackTrace();
        }

        super.onDestroy();
    }

    /**
     * Runs inline on the main thread as the first stage.
     */
    private void checkLastInstallResult() {
        SUSLog.d(TAG, "checkLastInstallResult()");

        SUSLog.d(TAG, "Upgrade file directory has changed, so we should clear old upgrade file directory");
        // This directory under internal files is emptied on every start, apart from the directory
        // returned by Global.getUpgradeFileDir.
        String dir = Global.getContext().getFilesDir().getAbsolutePath();
        if (dir != null) {
            CommonMethod.clearDir(dir + "/appupdate/");
        }

        SUSLog.d(TAG, "checkLastInstallResult()"
                + " hasInstall:" + Global.hasInstall()
                + " getCurrentVerCode:" + Global.getCurrentVerCode()
                + " getTargetVerCode:" + Global.getTargetVerCode());

        // hasInstall is set by installApk just before installing. If the app now reports the
        // target version, e.g. current 120 and target 120, the install succeeded and the
        // downloaded files are removed; on a mismatch nothing is reported and the chain carries
        // on.
        if (Global.hasInstall()) {
            SUSLog.d(TAG, "There was a upgrade operation last time, so we check its result here");
            int currentVerCode = Global.getCurrentVerCode();
            int targetVerCode = Global.getTargetVerCode();

            if (currentVerCode == targetVerCode) {
                SUSLog.d(TAG, "last install success");
                Global.notify(IUpgradeEvent.INSTALL_SUCCESS);
                CommonMethod.clearDir(Global.getUpgradeFileDir());
            }
        }
        // Loading the strategy follows in every case.
        sendEmptyMessage(LOAD_STRATEGY);
    }

    /**
     * Runs on a worker thread. Validates each field of the full-apk reply in order and stops at
     * the first bad one with LOAD_STRATEGY_FAIL; only after all pass is the diff reply fetched and
     * accepted as an optional shortcut.
     */
    private void loadStrategy() {
        SUSLog.d(TAG, "loadStrategy()");

        SUSLog.d(TAG, "clear strategy info about last upgrade");
        // Cleared first so values from an earlier run cannot mix with this reply's.
        Global.clearPersistData();

        Global.notify(IUpgradeEvent.LOAD_STRATEGY_BEGIN);

        AppUpgradeReply appUpgradeReply = getAppUpgradeInfo();

        if (null == appUpgradeReply) {
            SUSLog.d(TAG, "appUpgradeReply is null");
            Global.notify(IUpgradeEvent.LOAD_STRATEGY_FAIL);
            return;
        }

        SUSLog.d(TAG, "checking params of appUpgradeReply");
        int updateFlag = appUpgradeReply.getUpdateFlag();
        SUSLog.d(TAG, "updateFlag = " + updateFlag);

        // Only the normal and forced flags mean an upgrade is offered; any other flag value ends
        // the stage.
        if (IUpdateFlag.NORMAL_UPGRADE != updateFlag && IUpdateFlag.FORCE_UPGRADE != updateFlag) {
            SUSLog.d(TAG, "not self upgrade strategy, not no need to upgrade");
            Global.notify(IUpgradeEvent.LOAD_STRATEGY_FAIL);
            return;
        }

        Global.setUpdateFlag(updateFlag);

        int targetVerCode = appUpgradeReply.getVersionCode();
        SUSLog.d(TAG, "targetVerCode = " + targetVerCode);
        // The target must be strictly newer: with current 104, a target of 105 passes while 104 or
        // 103 fails.
        if (targetVerCode <= Global.getCurrentVerCode()) {
            SUSLog.d(TAG, "current version is up to date");
            Global.notify(IUpgradeEvent.LOAD_STRATEGY_FAIL);
            return;
        }

        Global.setTargetVerCode(targetVerCode);

        String apkURL = appUpgradeReply.getDownloadUrl();
        SUSLog.d(TAG, "apkURL = " + apkURL);
        if (TextUtils.isEmpty(apkURL)) {
            SUSLog.d(TAG, "apkURL is null");
            Global.notify(IUpgradeEvent.LOAD_STRATEGY_FAIL);
            return;
        }
        Global.setApkURL(apkURL);

        long apkSize = appUpgradeReply.getSize();
        SUSLog.d(TAG, "apkSize = " + apkSize);
        // A size of zero or less is refused; the size later drives the space check and the
        // download.
        if (apkSize <= 0) {
            SUSLog.d(TAG, "apkSize exception");
            Global.notify(IUpgradeEvent.LOAD_STRATEGY_FAIL);
            return;
        }
        Global.setApkSize(apkSize);

        long ruleId = appUpgradeReply.getRuleId();
        SUSLog.d(TAG, "ruleId = " + ruleId);
        if (ruleId < 0) {
            SUSLog.d(TAG, "ruleId illegal");
            Global.notify(IUpgradeEvent.LOAD_STRATEGY_FAIL);
            return;
        }
        // A rule and version pair listed in Blacklist is refused even though the reply is
        // otherwise valid.
        if (Blacklist.inList(ruleId, targetVerCode)) {
            Global.notify(IUpgradeEvent.LOAD_STRATEGY_FAIL);
            return;
        }
        Global.setRuleId(ruleId);
        // The apk path is only set here when the directory is already known; downloadPrepare
        // rebuilds it from URL and version once the directory exists.
        String upgradeFileDir = Global.getUpgradeFileDir();
        if (!TextUtils.isEmpty(upgradeFileDir)) {
            String apkFileName = CommonMethod.getDownloadFileName(apkURL, targetVerCode);
            if (TextUtils.isEmpty(apkFileName)) {
                SUSLog.d(TAG, "apkFileName is empty");
                Global.notify(IUpgradeEvent.LOAD_STRATEGY_FAIL);
                return;
            }
            Global.setApkStoragePath(upgradeFileDir + apkFileName);
        }

        // Checksum, name, description and log level are stored without checks; an empty checksum
        // later makes checkApk skip the MD5 test.
        String apkMd5 = appUpgradeReply.getCheckSum();
        Global.setApkMd5(apkMd5);

        String versionName = appUpgradeReply.getVersionName();
        Global.setTargetVerName(versionName);

        String versionDescribe = appUpgradeReply.getDesc();
        Global.setTargetVerDescribe(versionDescribe);

        int logLevel = appUpgradeReply.getLogLevel();
        Global.setLogLevel(logLevel);

        // A missing diff reply is not an error: this method leaves the diff fields unset and
        // downloadPrepare then goes to the full apk.
        AppDiffUpgradeReply appDiffUpgradeReply = getDiffAppUpgradeInfo();
        if (null == appDiffUpgradeReply) {
            SUSLog.d(TAG, "fail to get appDiffUpgradeReply");
        } else {
            SUSLog.d(TAG, "success to get appDiffUpgradeReply");

            int diffTargetVerCode = appDiffUpgradeReply.getVersionCode();
            long diffSize = appDiffUpgradeReply.getSize();
            String diffURL = appDiffUpgradeReply.getDownloadUrl();
            String diffMd5 = appDiffUpgradeReply.getCheckSum();
            // Named after the full target version; the check below requires the diff's version to
            // equal it anyway.
            String diffFileName = CommonMethod.getDownloadFileName(diffURL, targetVerCode);
            SUSLog.d(TAG, "diffTargetVerCode = " + diffTargetVerCode
                    + " diffSize = " + diffSize
                    + " diffURL = " + diffURL
                    + " diffMd5 = " + diffMd5
                    + " diffFileName = " + diffFileName);

            // The diff is used only when it leads to the same target version and has a positive
            // size, a URL and a file name; its MD5 may be empty, in which case checkDiff skips its
            // test.
            if (diffTargetVerCode == Global.getTargetVerCode()
                    && diffSize > 0
                    && !TextUtils.isEmpty(diffURL)
                    && !TextUtils.isEmpty(diffFileName)) {
                SUSLog.d(TAG, "all necessary params of diff strategy is legal");
                Global.setDiffSize(diffSize);
                Global.setDiffURL(diffURL);
                Global.setDiffMd5(diffMd5);
                Global.setDiffStoragePath(upgradeFileDir + diffFileName);
            }
        }

        // Success is reported before the ignore check, so a version the user has ignored still
        // produces LOAD_STRATEGY_SUCCESS.
        Global.notify(IUpgradeEvent.LOAD_STRATEGY_SUCCESS);

        // stop reminding once the user has ignored this version 3 times
        if (Global.getUpgradeMod() == IUpgradeMod.AUTO && IUpdateFlag.NORMAL_UPGRADE == updateFlag) {
            // Applies only to AUTO mode with the normal flag; forced upgrades and BUTTON or SILENT
            // modes are never suppressed by the ignore count.
            if (IgnoreList.getIgnoreTimes(ruleId, targetVerCode) >= IgnoreList.MAX_IGNORE_TIMES) {
                SUSLog.d(TAG, "User ignore this version reach IgnoreList.MAX_IGNORE_TIMES, we shouldn't remind user about this version any more!");
                stopSelf();
                // The listener is told to hide its dialog since no reminder will follow.
                if (Global.getUpdateFlagListener() != null) {
                    Global.getUpdateFlagListener().UpdateDialogHide();
                }
                return;
            }
        }


        // AUTO and BUTTON show the reminder activity, SILENT downloads without asking, and any
        // other mode posts nothing.
        if (Global.getUpgradeMod() == IUpgradeMod.AUTO
                || IUpgradeMod.BUTTON == Global.getUpgradeMod()
        ) {
            SUSLog.d(TAG, "has UI");
            sendEmptyMessage(SHOW_DOWNLOAD_REMINDER);
        } else if (IUpgradeMod.SILENT == Global.getUpgradeMod()) {
            SUSLog.d(TAG, "no UI, prepare to download directly");
            sendEmptyMessage(DOWNLOAD_PREPARE);
        }
    }


    /**
     * Asks the upgrade service for the full-apk strategy, up to RETRY_TIMES times. A null reply or
     * one of three listed error codes triggers a retry after a growing sleep; any other non-zero
     * reply stops at once. Returns the reply only when its reply code is CORRECT_REPLY, otherwise
     * null.
     */
    private AppUpgradeReply getAppUpgradeInfo() {
        SUSLog.d(TAG, "getAppUpgradeInfo()");

        // No network means no attempt at all, and loadStrategy reports the failure.
        if (!CommonMethod.isNetworkConnected()) {
            return null;
        }

        String pkgName = Global.getPkgName();
        String currentVerCodeStr = "" + Global.getCurrentVerCode();
        SUSLog.d(TAG, "pkgName = " + pkgName + " currentVerCodeStr = " + currentVerCodeStr);

        AppUpgradeReply appUpgradeReply = null;
        // Stays -1 when every reply is null, which makes the method return null.
        int replyCode = -1;


        for (int i = 0; i < RETRY_TIMES; ) {
            i++;
            SUSLog.d(TAG, "try times i = " + i);

            HashMap<String, String> args = new HashMap<String, String>();
            args.put("packageName", pkgName);
            args.put("accessToken", Global.getToken());
            args.put("currentVersion", currentVerCodeStr);
            // Present as keys with null values; the device id is added only when known.
            args.put("statCode", null);
            args.put("postCode", null);
            if (!TextUtils.isEmpty(Global.getDeviceId()))
                args.put("deviceId", Global.getDeviceId());

            appUpgradeReply = Global.getUpgradeService().checkAppUpgrade(args);
            SUSLog.d(TAG, "appUpgradeReply = " + appUpgradeReply);

            boolean retryFlag = false;
            if (appUpgradeReply == null) {
                SUSLog.d(TAG, "appUpgradeReply is null");
                retryFlag = true;
            } else {
                replyCode = appUpgradeReply.getReply();

                if (CORRECT_REPLY == replyCode) {
                    SUSLog.d(TAG, "success to get apk strategy");
                    break;
                }

                SUSLog.d(TAG, "reply = " + replyCode);

                ErrorInfo errorInfo = appUpgradeReply.getError();
                if (null != errorInfo) {

                    String errorCode = errorInfo.getErrorCode();
                    String errorName = errorInfo.getErrorName();
                    SUSLog.d(TAG, "errorCode = " + errorCode + " errorName = " + errorName);

                    // Only these error codes count as transient; any other error, or a non-zero
                    // reply without error info, ends the loop with no retry.
                    if ("000000".equals(errorCode) || "000001".equals(errorCode) || "900001".equals(errorCode)) {
                        retryFlag = true;
                    }
                }
            }

            if (!retryFlag) {
                break;
            }

            // i is already incremented here: attempt 1 waits 2^2 * 1000 = 4000 ms, attempt 2 waits
            // 8000 ms, attempt 3 waits 16000 ms before the loop condition ends it.
            int sleepTime = (int) (Math.pow(2, i + 1) * 1000);
            SUSLog.d(TAG, "sleep " + sleepTime + " millisecond before retry next time");

            try {
                Thread.sleep(sleepTime);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // A reply that arrived but was not successful is discarded, so callers only see null or a
        // good reply.
        if (CORRECT_REPLY != replyCode) {
            appUpgradeReply = null;
        }

        return appUpgradeReply;
    }

    /**
     * Same retry and backoff scheme as getAppUpgradeInfo, for the diff strategy; the request also
     * carries a deviceextfield key with a null value.
     */
    private AppDiffUpgradeReply getDiffAppUpgradeInfo() {
        SUSLog.d(TAG, "getDiffAppUpgradeInfo()");

        if (!CommonMethod.isNetworkConnected()) {
            return null;
        }

        String pkgName = Global.getPkgName();
        String currentVerCodeStr = "" + Global.getCurrentVerCode();
        SUSLog.d(TAG, "pkgName = " + pkgName + "currentVerCodeStr = " + currentVerCodeStr);

        AppDiffUpgradeReply appDiffUpgradeReply = null;
        int replyCode = -1;

        for (int i = 0; i < RETRY_TIMES; ) {
            i++;
            SUSLog.d(TAG, "try times i = " + i);

            HashMap<String, String> args = new HashMap<String, String>();
            args.put("accessToken", Global.getToken());
            args.put("packageName", pkgName);
            args.put("currentVersion", currentVerCodeStr);
            args.put("statCode", null);
            args.put("postCode", null);
            args.put("deviceextfield", null);

            if (!TextUtils.isEmpty(Global.getDeviceId()))
                args.put("deviceId", Global.getDeviceId());

            appDiffUpgradeReply = Global.getUpgradeService().checkAppDiffUpgrade(args);
            SUSLog.d(TAG, "appDiffUpgradeReply = " + appDiffUpgradeReply);

            boolean retryFlag = false;
            if (null == appDiffUpgradeReply) {
                SUSLog.d(TAG, "appDiffUpgradeReply is null");
                retryFlag = true;
            } else {
                replyCode = appDiffUpgradeReply.getReply();

                if (CORRECT_REPLY == replyCode) {
                    SUSLog.d(TAG, "success to get diff strategy");
                    break;
                }

                SUSLog.d(TAG, "reply = " + replyCode);

                ErrorInfo errorInfo = appDiffUpgradeReply.getError();
                if (null != errorInfo) {

                    String errorCode = errorInfo.getErrorCode();
                    String errorName = errorInfo.getErrorName();
                    SUSLog.d(TAG, "errorCode = " + errorCode + " errorName = " + errorName);

                    if ("000000".equals(errorCode) || "000001".equals(errorCode) || "900001".equals(errorCode)) {
                        retryFlag = true;
                    }
                }
            }

            if (!retryFlag) {
                break;
            }


            int sleepTime = (int) (Math.pow(2, i + 1) * 1000);
            SUSLog.d(TAG, "sleep " + sleepTime + " millisecond before retry next time");

            try {
                Thread.sleep(sleepTime);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        if (CORRECT_REPLY != replyCode) {
            appDiffUpgradeReply = null;
        }

        return appDiffUpgradeReply;
    }

    /**
     * Runs inline and only starts the reminder activity; no next stage is posted from here.
     */
    private void showUpgradeReminder() {
        SUSLog.d(TAG, "showUpgradeReminder()");
        SelfUpgradeActivity.launch(this);
    }

    /**
     * Runs inline on the main thread and picks the next stage: a finished apk goes to CHECK_APK, a
     * finished diff to CHECK_DIFF, otherwise a download after a space check. Files found on disk
     * are verified again before use.
     */
    private void downloadPrepare() {
        SUSLog.d(TAG, "downloadPrepare()");

        boolean createFileDirSuccess = true;
        // An unknown directory is created first; whether that worked feeds the space check below.
        if (TextUtils.isEmpty(Global.getUpgradeFileDir())) {
            createFileDirSuccess = CommonMethod.createUpgradeFileDir(getApplicationContext());
            SUSLog.d(TAG, "dirFile null createFileDirSuccess" + createFileDirSuccess);

        }
        // When the directory already exists, the apk path, and the diff path when a diff URL is
        // set, are rebuilt from URL and target version.
        // This covers the case where loadStrategy() ran while the directory was still unknown.
        File dirFile = new File(Global.getUpgradeFileDir());
        // A missing directory is created again, and the stored paths are then left as they were.
        if (!dirFile.exists()) {
            createFileDirSuccess = CommonMethod.createUpgradeFileDir(getApplicationContext());
            SUSLog.d(TAG, "dirFile not exist createFileDirSuccess" + createFileDirSuccess);
        } else {
            String apkFileName = CommonMethod.getDownloadFileName(Global.getApkURL(), Global.getTargetVerCode());
            Global.setApkStoragePath(Global.getUpgradeFileDir() + apkFileName);
            if (!TextUtils.isEmpty(Global.getDiffURL())) {
                String diffFileName = CommonMethod.getDownloadFileName(Global.getDiffURL(), Global.getTargetVerCode());
                Global.setDiffStoragePath(Global.getUpgradeFileDir() + diffFileName);
            }
        }

        String apkStoragePath = Global.getApkStoragePath();
        // The apk is checked before the diff, so with both present the diff is passed over and the
        // apk is verified directly.
        if ((new File(apkStoragePath)).exists()) {
            SUSLog.d(TAG, apkStoragePath + " already exist, so we enter check apk stage directly!");
            sendEmptyMessage(CHECK_APK);
            return;
        }

        String diffStoragePath = Global.getDiffStoragePath();
        if (!TextUtils.isEmpty(diffStoragePath) && (new File(diffStoragePath)).exists()) {
            SUSLog.d(TAG, diffStoragePath + " already exist, so we enter check diff stage directly");
            sendEmptyMessage(CHECK_DIFF);
            return;
        }

        SUSLog.d(TAG, "both apk and diff file are not downloaded:" + Global.getUpgradeFileDir());

        // The space needed is the full apk size even when only a diff will be downloaded. Failure
        // reports SPACE_INSUFFICIENT and stops the service.
        if (!createFileDirSuccess || !CommonMethod.hasSufficientSpace(Global.getApkSize(), Global.getUpgradeFileDir())) {
            SUSLog.d(TAG, "space no enough to excute upgrade");
            Global.notify(IUpgradeEvent.SPACE_INSUFFICIENT);
            stopSelf();
            return;
        }

        // With no diff URL, either never set or cleared after an earlier diff failure, the full
        // apk is downloaded.
        if (TextUtils.isEmpty(Global.getDiffURL())) {
            sendEmptyMessage(DOWNLOAD_APK);
        } else {
            sendEmptyMessage(DOWNLOAD_DIFF);
        }
    }


    /**
     * Runs on a worker thread; Downloader is given the URL, expected size, final path and
     * temporary path of the diff.
     */
    private void downloadDiff() {
        SUSLog.d(TAG, "downloadDiff()");

        Global.notify(IUpgradeEvent.DOWNLOAD_DIFF_BEGIN);

        int diffDownloadResult = Downloader.download(Global.getDiffURL(), Global.getDiffSize(), Global.getDiffStoragePath(), Global.getTmpDiffStoragePath());
        SUSLog.d(TAG, "diffDownloadResult = " + diffDownloadResult);

        if (IDownloadResultCode.SUCCESS == diffDownloadResult) {
            SUSLog.d(TAG, "diff download success");
            Global.notify(IUpgradeEvent.DOWNLOAD_DIFF_SUCCESS);
            sendEmptyMessage(CHECK_DIFF);
        } else {
            SUSLog.d(TAG, "diff download fail, download full apk");
            Global.notify(IUpgradeEvent.DOWNLOAD_DIFF_FAIL);

            // Clearing the diff URL marks the rest of the run as full-apk only, which
            // downloadPrepare and checkApk test; both partial files are deleted so a later prepare
            // does not pick them up.
            Global.setDiffURL(null);
            CommonMethod.delete(Global.getDiffStoragePath());
            CommonMethod.delete(Global.getTmpDiffStoragePath());
            sendEmptyMessage(DOWNLOAD_APK);
        }

    }

    /**
     * Runs on a worker thread; with an empty diff MD5 the patch step runs on an unverified diff.
     */
    private void checkDiff() {
        SUSLog.d(TAG, "checkDiff()");

        String diffMd5 = Global.getDiffMd5();

        if (TextUtils.isEmpty(diffMd5)) {
            SUSLog.d(TAG, "no diff MD5, pass check stage directly");
            sendEmptyMessage(PATCH_DIFF);
        } else {

            if (CommonMethod.checkMd5(Global.getDiffStoragePath(), diffMd5)) {
                SUSLog.d(TAG, "success to check diff MD5");
                Global.notify(IUpgradeEvent.CHECK_DIFF_SUCCESS);
                sendEmptyMessage(PATCH_DIFF);
            } else {
                SUSLog.d(TAG, "diff check fail, download full apk");
                Global.notify(IUpgradeEvent.CHECK_DIFF_FAIL);

                // The bad diff is removed and the diff URL cleared, the same fallback as a failed
                // diff download.
                CommonMethod.delete(Global.getDiffStoragePath());
                CommonMethod.delete(Global.getTmpDiffStoragePath());


                Global.setDiffURL(null);
                sendEmptyMessage(DOWNLOAD_APK);
            }
        }

    }

    /**
     * Runs on a worker thread and rebuilds the new apk at the apk storage path from the installed
     * apk plus the diff.
     */
    private void patchDiff() {
        SUSLog.d(TAG, "patchDiff()");

        try {
            PatchHelper patchHelper = PatchHelper.getInstance(Global.getContext());
            String oldApkPath = patchHelper.getApkFilePath(Global.getPkgName());
            SUSLog.d(TAG, "oldApkPath = " + oldApkPath);

            // The patch result is only logged and CHECK_APK follows on any normal return, so the
            // MD5 and signature check there decides. Because the diff URL is still set, a failed
            // check there falls back to the full download.
            int patchResult = patchHelper.patchFile(oldApkPath, Global.getApkStoragePath(), Global.getDiffStoragePath());
            SUSLog.d(TAG, "patchResult = " + patchResult);
            sendEmptyMessage(CHECK_APK);

        } catch (Exception e) {
            SUSLog.d(TAG, "diff patch exception, download full apk");
            e.printStackTrace();

            // Only an exception counts as a patch failure here; the diff URL is cleared and the
            // full apk downloaded.
            Global.setDiffURL(null);
            sendEmptyMessage(DOWNLOAD_APK);
        }


    }

    /**
     * Runs on a worker thread. Only success moves on; a failed download reports DOWNLOAD_APK_FAIL
     * and posts no further stage, and a download cut short by the service being destroyed reports
     * nothing.
     */
    private void downloadApk() {
        SUSLog.d(TAG, "downloadApk()");

        Global.notify(IUpgradeEvent.DOWNLOAD_APK_BEGIN);

        int apkDownloadResult = Downloader.download(Global.getApkURL(), Global.getApkSize(), Global.getApkStoragePath(), Global.getTmpApkStoragePath());
        SUSLog.d(TAG, "apkDownloadResult = " + apkDownloadResult);

        if (IDownloadResultCode.SERVICE_DESTROYED == apkDownloadResult) {
            SUSLog.d(TAG, "download fail by service destroyed");
        } else if (IDownloadResultCode.SUCCESS == apkDownloadResult) {
            SUSLog.d(TAG, "apk download success");
            Global.notify(IUpgradeEvent.DOWNLOAD_APK_SUCCESS);
            sendEmptyMessage(CHECK_APK);
        } else {
            SUSLog.d(TAG, "apk download fail");
            Global.notify(IUpgradeEvent.DOWNLOAD_APK_FAIL);
        }
    }

    /**
     * Runs on a worker thread. The apk passes only if its MD5 matches, or none was given, and its
     * signatures equal those of the installed package.
     */
    private void checkApk() {
        SUSLog.d(TAG, "checkApk()");

        String apkMd5 = Global.getApkMd5();
        boolean md5Passed;
        if (TextUtils.isEmpty(apkMd5)) {
            SUSLog.d(TAG, "no apk MD5, pass MD5 check stage directly");
            md5Passed = true;
        } else {
            md5Passed = CommonMethod.checkMd5(Global.getApkStoragePath(), apkMd5);
            if (!md5Passed) {
                SUSLog.d(TAG, "fail to check apk MD5");
            }
        }

        // Short-circuits: signatures are read only from a file whose MD5 already passed.
        boolean signaturePassed = md5Passed && hasSameSignatures(Global.getApkStoragePath(), Global.getPkgName());
        if (md5Passed && !signaturePassed) {
            SUSLog.d(TAG, "apk signature does not match installed package");
        }

        {

            if (!signaturePassed) {
                Global.notify(IUpgradeEvent.CHECK_APK_FAIL);
                // Both the apk and its temporary file are deleted so downloadPrepare will not find
                // and re-check them.
                CommonMethod.delete(Global.getApkStoragePath());
                CommonMethod.delete(Global.getTmpApkStoragePath());


                // An empty diff URL means the file came from the full-apk download, so there is no
                // fallback left and the upgrade ends. Otherwise the file came from the patch, and
                // the full apk is tried once.
                if (TextUtils.isEmpty(Global.getDiffURL())) {
                    SUSLog.d(TAG, "full apk download file check fail, upgrade end");
                    stopSelf();
                    SelfUpgradeActivity.finishUpgradeActivity();
                } else {
                    SUSLog.d(TAG, "diff patched apk check fail, download full apk");
                    Global.setDiffURL(null);
                    CommonMethod.delete(Global.getDiffStoragePath());
                    CommonMethod.delete(Global.getTmpDiffStoragePath());
                    sendEmptyMessage(DOWNLOAD_APK);
                }
                return;
            } else if (!TextUtils.isEmpty(apkMd5)) {
                SUSLog.d(TAG, "success to check apk MD5");
                Global.notify(IUpgradeEvent.CHECK_APK_SUCCESS);
            }

        }

        SUSLog.d(TAG, "apk is ready, enter install stage");

        // The file's permissions are changed by FileUtil.chmodPath before either install path
        // reads it.
        FileUtil.chmodPath(Global.getApkStoragePath());

        // SILENT installs at once, AUTO and BUTTON go through the install reminder, and any other
        // mode stops here.
        int upgradeMod = Global.getUpgradeMod();
        if (IUpgradeMod.SILENT == upgradeMod) {
            SUSLog.d(TAG, "silent upgrade, install apk directly");
            sendEmptyMessage(INSTALL_APK);
        } else if (IUpgradeMod.AUTO == upgradeMod || IUpgradeMod.BUTTON == upgradeMod) {
            SUSLog.d(TAG, "no silent upgrade, show reminder");
            sendEmptyMessage(SHOW_INSTALL_REMINDER);
        }

    }

    /**
     * Returns true only when the archive at apkPath declares pkgName and carries a non-empty
     * signature set equal, as a set, to the installed package's, so order and duplicates do not
     * matter. Missing info or any exception, such as the package not being installed or the file
     * not parsing, gives false.
     */
    private static boolean hasSameSignatures(String apkPath, String pkgName) {
        try {
            PackageManager pm = Global.getContext().getPackageManager();
            PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
            PackageInfo installedInfo = pm.getPackageInfo(pkgName, PackageManager.GET_SIGNATURES);
            if (null == archiveInfo || null == installedInfo
                    || null == archiveInfo.signatures || null == installedInfo.signatures
                    || archiveInfo.signatures.length == 0
                    || !TextUtils.equals(pkgName, archiveInfo.packageName)) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(archiveInfo.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(installedInfo.signatures)));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Runs inline. For forced upgrades the reminder activity is switched to its install view; in
     * every case INSTALL_APK follows at once, without waiting for the user.
     */
    private void showInstallReminder() {
        SUSLog.d(TAG, "showInstallReminder()");

        if (IUpdateFlag.FORCE_UPGRADE == Global.getUpdateFlag()) {
            SelfUpgradeActivity.initInstallReminder();
        }

        sendEmptyMessage(INSTALL_APK);
    }

    /**
     * Runs on the worker thread started for INSTALL_APK.
     */
    private void installApk() {
        SUSLog.d(TAG, "installApk()");

        Global.notify(IUpgradeEvent.INSTALL_BEGIN);

        // Recorded before installing so that, when the app restarts in the new version,
        // checkLastInstallResult can compare current and target versions.
        Global.setHasInstall(true);

        int upgradeMod = Global.getUpgradeMod();
        if (IUpgradeMod.AUTO == upgradeMod || IUpgradeMod.BUTTON == upgradeMod) {
            SUSLog.d(TAG, "call system install UI");
            // A system app hands the file path to another package by broadcast; otherwise the
            // platform installer is opened, and for a normal upgrade the service stops right away
            // while a forced one keeps it alive.
            if (SelfUpgrader.getIsSystemApp()) {
                Intent intent = new Intent();
                intent.setAction("com.bradalor.installpkg_system");
                intent.setPackage("com.bradalor.HmctService");
                intent.putExtra("filepath", Global.getApkStoragePath());
                sendBroadcast(intent);
            } else {
                launchSystemInstallUI();
                if (IUpdateFlag.NORMAL_UPGRADE == Global.getUpdateFlag())
                    finish();
            }

        } else if (IUpgradeMod.SILENT == upgradeMod) {

            // The result is only logged; the caller then cancels the notification.
            int installResult = silentInstall();
            SUSLog.d(TAG, "call silent install interface from system result = " + installResult);
        }
    }

    /**
     * Builds an ACTION_VIEW intent for the apk; NEW_TASK is needed because it is started from a
     * non-activity context. From Android N onward a file URI in an intent throws
     * FileUriExposedException, so the file is shared through FileProvider with a read grant, while
     * older versions use the plain file URI.
     */
    private void launchSystemInstallUI() {
        SUSLog.d(TAG, "launchSystemInstallUI()");

        Intent systemInstallIntent = new Intent(Intent.ACTION_VIEW);
        systemInstallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Tells the receiving installer whether the upgrade is forced.
        systemInstallIntent.putExtra("force_install", (IUpdateFlag.FORCE_UPGRADE == Global.getUpdateFlag()));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            SUSLog.d(TAG, "is Android O");
            try {
                SUSLog.d(TAG, "is Android O:getPermission");
                Context context = Global.getContext();
                final String pkgName = Global.getPkgName();
                String filePath = Global.getApkStoragePath();
                SUSLog.d(TAG, "context = " + context + " pkgName = " + pkgName + " filePath = " + filePath);

                // The authority is the package name plus ".fileProvider" and must match a provider
                // declared in the app's manifest; getUriForFile throws if the path lies outside
                // that provider's configured roots.
                Uri apkUri = FileProvider.getUriForFile(context, pkgName + ".fileProvider", new File(filePath));
                SUSLog.d(TAG, "apkUri = " + apkUri.toString());

                systemInstallIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                systemInstallIntent.setDataAndType(apkUri, "application/vnd.android.package-archive");

            } catch (Exception e) {
                SUSLog.d(TAG, "is Android O:error");
                e.printStackTrace();
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Context context = Global.getContext();
            final String pkgName = Global.getPkgName();
            String filePath = Global.getApkStoragePath();
            SUSLog.d(TAG, "context = " + context + " pkgName = " + pkgName + " filePath = " + filePath);

            Uri apkUri = FileProvider.getUriForFile(context, pkgName + ".fileProvider", new File(filePath));
            SUSLog.d(TAG, "apkUri = " + apkUri.toString());

            systemInstallIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            systemInstallIntent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            Uri apkUri = Uri.fromFile(new File(Global.getApkStoragePath()));
            systemInstallIntent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        }

        Global.getContext().startActivity(systemInstallIntent);
    }

    /**
     * Installs through the hidden PackageManager.installPackage method, then blocks this thread
     * until the observer reports. Returns the system's return code, INSTALL_FAILED_NO_PERMISSION
     * if the method cannot be found or invoked, or a timeout or interrupt code.
     */
    private int silentInstall() {
        SUSLog.d(TAG, "silentInstall()");

        String apkStoragePath = Global.getApkStoragePath();
        String pkgName = Global.getPkgName();
        PackageManager pm = Global.getContext().getPackageManager();

        Uri installPackageUri = Uri.fromFile(new File(apkStoragePath));
        int installFlags = 0;
        installFlags |= INSTALL_REPLACE_EXISTING;       // PackageManager.INSTALL_REPLACE_EXISTING
        PackageInstallObserver packageInstallObserver = new PackageInstallObserver();

        try {
            // hidden PackageManager.installPackage is reached through reflection
            Class<?> observerClass = Class.forName("android.content.pm.IPackageInstallObserver");
            // Looked up on the runtime class of pm, with the parameters Uri, observer, int flags
            // and String package name.
            Method installPackageMethod = pm.getClass().getDeclaredMethod("installPackage", Uri.class, observerClass, int.class, String.class);
            installPackageMethod.setAccessible(true);

            boolean ret = FileUtil.chmodPath(apkStoragePath);
            SUSLog.d(TAG, "open permission result = " + ret);

            SUSLog.d(TAG, "pkgManager = " + pm
                    + " uri = " + installPackageUri
                    + " observer = " + packageInstallObserver
                    + " installFlags = " + installFlags
                    + " pkgName = " + pkgName);
            // The call returns before the install ends; the outcome arrives later through
            // packageInstalled.
            installPackageMethod.invoke(pm, installPackageUri, packageInstallObserver, installFlags, pkgName);
            SUSLog.d(TAG, "installPackage invoke end");

        } catch (Exception e) {
            e.printStackTrace();
            return IInstallResult.INSTALL_FAILED_NO_PERMISSION;
        }

        SUSLog.d(TAG, "waitInstallResult");
        long timer = 0;
        // Polls once a second; timer first exceeds 300000 after the 301st sleep, so with no result
        // the wait ends as a timeout at 301000 ms.
        while (packageInstallObserver.mInstallStatus == IInstallResult.INSTALLING) {
            try {
                SUSLog.d(TAG, "timer = " + timer + "ms");
                Thread.sleep(1000);
                timer += 1000;

                if (timer > 300000) {
                    SUSLog.d(TAG, "Install timeout!");
                    return IInstallResult.INSTALL_FAILED_SYSTEM_RESPONSE_OVERTIME;
                }

            } catch (InterruptedException e) {
                SUSLog.d(TAG, "InterruptedException ocurred");
                e.printStackTrace();
                return IInstallResult.INSTALL_FAILED_INTERRRUPTED_EXCEPTION;
            }
        }

        SUSLog.d(TAG, "install result has come");
        return packageInstallObserver.mInstallStatus;
    }

    /**
     * Binder callback handed to installPackage; the system calls packageInstalled on a binder
     * thread with the result code.
     */
    private static class PackageInstallObserver extends IPackageInstallObserver.Stub {

        /**
         * Volatile so the polling loop in silentInstall sees the write from the binder thread; it
         * starts as INSTALLING, the value that loop waits to change.
         */
        volatile int mInstallStatus = IInstallResult.INSTALLING;

        @Override
        public void packageInstalled(String packageName, int returnCode) {
            SUSLog.d(TAG, "packageName = " + packageName
                    + " returnCode = " + returnCode);
            synchronized (this) {
                mInstallStatus = returnCode;
            }
        }
    }

}
