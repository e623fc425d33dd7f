/*
 * Holds one download job, either an app package or a video, and works out its file names, sizes,
 * progress and patch eligibility from the stored fields each time they are asked for. Two
 * constructors fill every field: the shorter starts the task in the READY state, and the longer
 * restores a saved status code through DownloadContext. The derived getters recompute instead of
 * caching: isPatchTask re-checks the patch URL and the installed package version, getDownloadSize
 * sums the Part list, and getProgress builds on both. State changes go through setState, which
 * tears down the outgoing TaskState before setting up the incoming one, and listeners are kept in
 * a bounded list without duplicates.
 */
package com.zalmevik.hitv.download.bean;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.zalmevik.hitv.download.bean.state.TaskState;
import com.zalmevik.hitv.logging.HiLog;
import com.zalmevik.hitv.util.CommonTools;
import com.zalmevik.hitv.util.HiCommonService;

import java.io.File;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serializable, so every non-transient field below is part of the serialized form, including the
 * listener references and the Part list.
 */
public class DownloadTask implements Serializable {
    /**
     * Fixed so that previously serialized tasks still deserialize; changing it makes stored
     * instances fail with an InvalidClassException.
     */
    private static final long serialVersionUID = -8742884723639797021L;

    ///////////////////////////////////上报使用
    // 安装状态 未安装
    public static final int STATUSUNINSTALL = 0;
    // 安装状态 已安装
    public static final int STATUSINSTALL = 1;
    // 下载状态 失败
    public static final int STATUSFAIL = 2;
    // 下载状态 下载中
    public static final int STATUSDOWNLOADING = 0;
    // 下载状态 下载暂停
    public static final int STATUSPENDING = 1;
    // 下载状态 完成
    public static final int STATUSFINISH = 6;
    // 准备就绪，自定义状态
    public static final int STATUSREADY = 8;
    // 下载补丁状态
    public static final int STATUSPATCHING = 9;
    // 新用下载
    public static final int DOWNLOADTYPE_NEW = 0;
    // 下载新用安装助手
    public static final int DOWNLOADTYPE_NEW_ASSISTANT = 2;
    // 升级下载
    public static final int DOWNLOADTYPE_UPGRADE = 1;
    // 更新下载安装助手
    public static final int DOWNLOADTYPE_UPGRADE_ASSISTANT = 3;
    // 下载新用微信助手
    public static final int DOWNLOADTYPE_NEW_WEIXIN = 4;
    // 更新下载微信助手
    public static final int DOWNLOADTYPE_UPGRADE_WEIXIN = 5;
    // 下载线程数
    public static final int DOWNLOADTHREADSIZE = 1;
    /**
     * Log tag used by print, so header dumps from printResponseHeader appear under it.
     */
    private static final String TAG = "DownloadDebug";

    // 下载任务ID
    private long taskId;
    // 下载应用编号
    private long appId;
    // 名称
    private String appName;
    // 大小
    private long appSize;
    // 版本
    private String appVersion;
    //客户端进程一致性版本
    private String apkVersion;
    // 包名(唯一)
    private String appPackName;
    // 图标URL
    private String appIconUrl;
    // 图标缓存路径
    private String iconCachePath;
    // 下载地址
    private String appDownloadUrl;
    // 应用开发商
    private String developer;
    // 文件存储路径
    private String savePath;
    // 文件存储名称
    private String fileName;
    // 下载文件
    private File saveFile;
    // 下载状态 ,上报服务器
    private TaskState state;
    // 安装状态 ,上报服务器
    private int installStatus;
    // 文件大小,本地使用 默认值-1
    private long size = -1L;
    // 线程数量
    private int threadSize;
    // 登录名
    private String loginName;
    // 用户
    private Long subscriberId;
    // 下载总大小
    private long downloadSize;
    // 上报服务器,下载类型：0表示新用下载,1表示升级下载
    private int downloadType;

    // 上报服务器,存储类型
    private int storeType;
    // 初始化记录时间
    private long createDate;
    // 记录结束时间
    private Long endDate;
    // 失败编码
    private Integer errorCode;
    // 多线程下载分块
    private List<Part> parts;
    //渠道信息
    private String genreInfo;
    //稿件信息，透传
    private String sessionId;
    private int networkFlag;
    //////////////////////////////补丁字段////////////////////////////////////////
    //是否增量任务
    private boolean isPatchTask = false;
    //补丁url
    private String patchUrl;
    //补丁保存路径
    private String patchSavePath;
    //补丁文件名字段
    private String patchFileName;
    //补丁文件大小字段
    private long patchFileSize;
    //补丁文件Md5字段
    private String patchMd5;
    //签名信息Md5字段
    private String signMd5;
    //补丁更新目标apk版本
    private long targetApkPatchVersion;
    /////////////////////////////预约下载字段//////////////////////////////////////
    //是否预约任务
    private boolean isAppointmentTask = false;
    //预约人数
    private long appointmentNums;
    //预约开始时间
    private long appointmentBeginTime;
    //应用描述
    private String description;
    //预约图片url
    private String appointmentUrl;

    /////////////////////////////扩展字段//////////////////////////////////////
    //扩展参数
    private String extraInfo;

    //已经上报下载开始
    private boolean isReportStart = false;

    private boolean isThreadStart = false;

    /**
     * A single listener slot kept apart from downloadListeners; addDownloadListener and
     * removeDownloadListener never touch it.
     */
    private DownloadListener downloadListener;
    private List<DownloadListener> downloadListeners;
    private long speed;
    /**
     * Holds the last value computed by getProgress or given to setProgress; getProgress overwrites
     * it on every call.
     */
    private float progress;
    /**
     * Rebuilt by getPatchSaveFile on every call, so a File passed to setPatchSaveFile is replaced
     * on the next read.
     */
    private File patchSaveFile;
    /**
     * Created lazily and reused by getMultiFilePaths, which clears it on each call.
     */
    private List<String> multiFilePaths;

    /**
     * Leaves every field at its default, so parts, state and fileName are null; getFileName then
     * invents a name, and the first setState assigns without running lifecycle hooks.
     */
    public DownloadTask() {
        super();
    }

    /**
     * Builds a new task: taskId stays 0, apkVersion is blank, the state is READY and the install
     * status is not-installed. Patch eligibility is then checked against the supplied patch data
     * and the installed package.
     */
    public DownloadTask(long appId, String appName, long appSize, String appVersion, String appPackName,
                        String appIconUrl, String iconCachePath, String appDownloadUrl,
                        String developer, String savePath, String fileName, int threadSize,
                        String loginName, Long subscriberId, long downloadSize, int downloadType, int storeType,
                        long createDate, Long endDate, Integer errorCode, String genreInfo,
                        String sessionId, int networkFlag, boolean isPatchTask, String patchUrl, String patchSavePath,
                        String patchFileName, long patchFileSize, String patchMd5, String signMd5, long targetApkPatchVersion,
                        boolean isAppointmentTask, long appointmentNums, long appointmentBeginTime, String description,
                        String appointmentUrl, String extraInfo) {
        // Assigned first, ahead of the formatFileName calls below, which consult
        // CommonTools.isVideoTask(this).
        this.extraInfo = extraInfo;
        this.appId = appId;
        this.appName = appName;
        this.appSize = appSize;
        this.appVersion = appVersion;
        this.apkVersion = "";
        this.appPackName = appPackName;
        this.appIconUrl = appIconUrl;
        this.iconCachePath = iconCachePath;
        this.appDownloadUrl = appDownloadUrl;
        this.developer = developer;
        this.savePath = savePath;
        // formatFileName adds the suffix when it is missing, so "game" becomes "game.apk" for a
        // non-video task.
        this.fileName = formatFileName(fileName);
        this.saveFile = new File(savePath + File.separator + this.formatFileName(fileName));
        this.state = DownloadContext.READY;
        this.installStatus = STATUSUNINSTALL;
        this.threadSize = threadSize;
        this.loginName = loginName;
        this.subscriberId = subscriberId;
        this.downloadSize = downloadSize;
        this.downloadType = downloadType;
        this.storeType = storeType;
        this.createDate = createDate;
        this.endDate = endDate;
        this.errorCode = errorCode;
        // Starts empty; getDownloadSize counts progress only from Part entries added later through
        // getParts or setParts.
        this.parts = new ArrayList<Part>();
        this.genreInfo = genreInfo;
        this.sessionId = sessionId;
        this.networkFlag = networkFlag;

        this.isPatchTask = isPatchTask;
        this.patchUrl = patchUrl;
        this.patchFileSize = patchFileSize;
        // A patch needs both a non-zero size and a URL; a size of 0 or an empty URL turns the flag
        // off whatever the caller passed.
        if (patchFileSize == 0 || TextUtils.isEmpty(patchUrl)) {
            this.isPatchTask = false;
        } else {
            try {
                // The URL object is built only to check its syntax, and no connection is opened; a
                // MalformedURLException disables patching.
                new URL(patchUrl);
            } catch (MalformedURLException e) {
                this.isPatchTask = false;
            }
        }
        this.patchSavePath = patchSavePath;
        this.patchFileName = patchFileName;
        this.patchMd5 = patchMd5;
        this.signMd5 = signMd5;
        this.targetApkPatchVersion = targetApkPatchVersion;
        // Without an application context the installed-version check is skipped, and the flag
        // keeps the result of the URL checks.
        Context context = HiCommonService.getInstance().getContext();
        if (context != null) {
            try {
                // The patch must match the installed build: a missing package, or a version code
                // different from targetApkPatchVersion, disables patching. For example, installed
                // 120 against target 121 gives false.
                PackageInfo info = context.getPackageManager().getPackageInfo(appPackName, 0);
                //获取应用版本号
                long versionCode = 0;
                // getLongVersionCode exists only from API 28; older releases expose just the int
                // versionCode field.
                if (android.os.Build.VERSION.SDK_INT < 28) {
                    versionCode = info.versionCode;
                } else {
                    versionCode = info.getLongVersionCode();
                }
                if (versionCode != targetApkPatchVersion) {
                    this.isPatchTask = false;
                }
            } catch (PackageManager.NameNotFoundException e) {
                this.isPatchTask = false;
            }
        }

        this.isAppointmentTask = isAppointmentTask;
        this.appointmentNums = appointmentNums;
        this.appointmentBeginTime = appointmentBeginTime;
        this.description = description;
        this.appointmentUrl = appointmentUrl;
        // Runs last because getProgress reads the patch flag, patchFileSize and appSize, which are
        // all assigned by this point; the percentage it returns comes from the Part list through
        // getDownloadSize.
        if (getProgress() > 0.0001) {
            this.isReportStart = true;
        }
    }

    /**
     * Restores a stored task with the same field handling as the other constructor, except that
     * taskId, apkVersion and installStatus come from the caller and the status code is mapped to a
     * TaskState.
     */
    public DownloadTask(long taskId, long appId, String appName, long appSize, String appVersion, String apkVersion,
                        String appPackName, String appIconUrl, String iconCachePath, String appDownloadUrl,
                        String developer, String savePath, String fileName, int downloadStatus, int installStatus,
                        int threadSize, String loginName, Long subscriberId, long downloadSize, int downloadType,
                        int storeType, long createDate, Long endDate, Integer errorCode,
                        String genreInfo, String sessionId, int networkFlag,
                        boolean isPatchTask, String patchUrl, String patchSavePath, String patchFileName,
                        long patchFileSize, String patchMd5, String signMd5, long targetApkPatchVersion,
                        boolean isAppointmentTask, long appointmentNums, long appointmentBeginTime, String description,
                        String appointmentUrl, String extraInfo) {
        this.extraInfo = extraInfo;
        this.taskId = taskId;
        this.appId = appId;
        this.appName = appName;
        this.appSize = appSize;
        this.appVersion = appVersion;
        this.apkVersion = apkVersion;
        this.appPackName = appPackName;
        this.appIconUrl = appIconUrl;
        this.iconCachePath = iconCachePath;
        this.appDownloadUrl = appDownloadUrl;
        this.developer = developer;
        this.savePath = savePath;
        this.fileName = formatFileName(fileName);
        this.saveFile = new File(savePath + File.separator + this.formatFileName(fileName));
        // Maps the persisted numeric status back to a TaskState object through DownloadContext.
        this.state = DownloadContext.getTaskStateByStateValue(downloadStatus);
        this.installStatus = installStatus;
        this.threadSize = threadSize;
        this.loginName = loginName;
        this.subscriberId = subscriberId;
        this.downloadSize = downloadSize;
        this.downloadType = downloadType;
        this.storeType = storeType;
        this.createDate = createDate;
        this.endDate = endDate;
        this.errorCode = errorCode;
        this.parts = new ArrayList<Part>();
        this.genreInfo = genreInfo;
        this.sessionId = sessionId;
        this.networkFlag = networkFlag;

        this.isPatchTask = isPatchTask;
        this.patchUrl = patchUrl;
        this.patchSavePath = patchSavePath;
        this.patchFileName = patchFileName;
        this.patchFileSize = patchFileSize;
        this.patchMd5 = patchMd5;
        this.signMd5 = signMd5;
        this.targetApkPatchVersion = targetApkPatchVersion;
        // The same validation as in the other constructor, run here after every patch field has
        // been assigned.
        if (patchFileSize == 0 || TextUtils.isEmpty(patchUrl)) {
            this.isPatchTask = false;
        } else {
            try {
                new URL(patchUrl);
            } catch (MalformedURLException e) {
                this.isPatchTask = false;
            }
        }
        Context context = HiCommonService.getInstance().getContext();
        if (context != null) {
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(appPackName, 0);
                //获取应用版本号
                long versionCode = 0;
                if (android.os.Build.VERSION.SDK_INT < 28) {
                    versionCode = info.versionCode;
                } else {
                    versionCode = info.getLongVersionCode();
                }
                if (versionCode != targetApkPatchVersion) {
                    this.isPatchTask = false;
                }
            } catch (PackageManager.NameNotFoundException e) {
                this.isPatchTask = false;
            }
        }

        this.isAppointmentTask = isAppointmentTask;
        this.appointmentNums = appointmentNums;
        this.appointmentBeginTime = appointmentBeginTime;
        this.description = description;
        this.appointmentUrl = appointmentUrl;
        if (getProgress() > 0.0001) {
            this.isReportStart = true;
        }
    }

    /**
     * Re-validates on every call and can only clear the flag, never set it; a true given to
     * setPatchTask lasts only while the size, URL and installed version still qualify. Each call
     * does a PackageManager lookup, and getProgress reaches it twice, once directly and once
     * through getDownloadSize.
     */
    public boolean isPatchTask() {
        if (patchFileSize == 0 || TextUtils.isEmpty(patchUrl)) {
            isPatchTask = false;
        } else {
            try {
                new URL(patchUrl);
            } catch (MalformedURLException e) {
                isPatchTask = false;
            }
        }

        Context context = HiCommonService.getInstance().getContext();
        if (context != null) {
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(appPackName, 0);
                //获取应用版本号
                long versionCode = 0;
                if (android.os.Build.VERSION.SDK_INT < 28) {
                    versionCode = info.versionCode;
                } else {
                    versionCode = info.getLongVersionCode();
                }
                if (versionCode != targetApkPatchVersion) {
                    isPatchTask = false;
                }
            } catch (PackageManager.NameNotFoundException e) {
                isPatchTask = false;
            }
        }

        return isPatchTask;
    }

    /**
     * The next isPatchTask call may turn a true set here back to false.
     */
    public void setPatchTask(boolean patchTask) {
        isPatchTask = patchTask;
    }

    public String getPatchUrl() {
        return patchUrl;
    }

    public void setPatchUrl(String patchUrl) {
        this.patchUrl = patchUrl;
    }

    public String getPatchSavePath() {
        return patchSavePath;
    }

    /**
     * Also moves savePath, so the full download and the patch share one directory; setSavePath
     * does the same in reverse.
     */
    public void setPatchSavePath(String patchSavePath) {
        this.patchSavePath = patchSavePath;
        this.savePath = this.patchSavePath;
    }

    /**
     * Normalizes and stores the name on read. Null or empty becomes the current time in
     * milliseconds plus .diff; a name ending in .diff or .DIFF is kept; anything else gets .diff
     * appended. So "update" becomes "update.diff" and is returned unchanged on later calls.
     */
    public String getPatchFileName() {
        if (patchFileName == null || "".equals(patchFileName)) {
            patchFileName = System.currentTimeMillis() + ".diff";
        } else if (patchFileName.endsWith(".diff") || patchFileName.endsWith(".DIFF")) {
            return this.patchFileName;
        } else {
            patchFileName = patchFileName + ".diff";
        }
        return this.patchFileName;
    }

    public void setPatchFileName(String patchFileName) {
        this.patchFileName = patchFileName;
    }

    public String getPatchMd5() {
        return patchMd5;
    }

    public void setPatchMd5(String patchMd5) {
        this.patchMd5 = patchMd5;
    }

    public String getSignMd5() {
        return signMd5;
    }

    public void setSignMd5(String signMd5) {
        this.signMd5 = signMd5;
    }

    public int getNetworkFlag() {
        return networkFlag;
    }

    public void setNetworkFlag(int networkFlag) {
        this.networkFlag = networkFlag;
    }

    public long getTaskId() {
        return taskId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public long getAppId() {
        return appId;
    }

    public void setAppId(long appId) {
        this.appId = appId;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    /**
     * For video tasks marked as multi, the size is the sum of SIZE over the OBJ_LIST array in
     * extraInfo; entries of 100 and 250 give 350. A missing SIZE counts as 0, empty extraInfo
     * gives 0, and a parse error keeps the sum reached so far.
     */
    public long getAppSize() {
        if (CommonTools.isVideoTask(this) && CommonTools.isMultiTask(this)) {
            long fileSize = 0;
            String extraInfo = this.getExtraInfo();
            if (!TextUtils.isEmpty(extraInfo)) {
                try {
                    JSONObject json = new JSONObject(extraInfo);
                    JSONArray mutiFileObjs = json.optJSONArray("OBJ_LIST");
                    if (mutiFileObjs != null && mutiFileObjs.length() > 0) {
                        for (int i = 0; i < mutiFileObjs.length(); i++) {
                            JSONObject file = mutiFileObjs.getJSONObject(i);
                            long size = file.optLong("SIZE");
                            fileSize = fileSize + size;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Written back, so the stored appSize follows the extraInfo total after each read.
            this.appSize = fileSize;
            return fileSize;
        }
        return appSize;
    }

    public void setAppSize(long appSize) {
        this.appSize = appSize;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setApkVersion(String apkVersion) {
        this.apkVersion = apkVersion;
    }

    public String getApkVersion() {
        return apkVersion;
    }

    public String getAppPackName() {
        return appPackName;
    }

    public void setAppPackName(String appPackName) {
        this.appPackName = appPackName;
    }

    public String getAppIconUrl() {
        return appIconUrl;
    }

    public void setAppIconUrl(String appIconUrl) {
        this.appIconUrl = appIconUrl;
    }

    public String getIconCachePath() {
        return iconCachePath;
    }

    public void setIconCachePath(String iconCachePath) {
        this.iconCachePath = iconCachePath;
    }

    public String getAppDownloadUrl() {
        return appDownloadUrl;
    }

    public void setAppDownloadUrl(String appDownloadUrl) {
        this.appDownloadUrl = appDownloadUrl;
    }

    public void setDeveloper(String developer) {
        this.developer = developer;
    }

    public String getDeveloper() {
        return developer;
    }

    public String getSavePath() {
        return savePath;
    }

    /**
     * Keeps patchSavePath equal to savePath, mirroring setPatchSavePath.
     */
    public void setSavePath(String savePath) {
        this.patchSavePath = savePath;
        this.savePath = savePath;
    }

    /**
     * Formats on every read. A stored name already carries its suffix and comes back unchanged,
     * while a null field yields a new timestamp-based name on each call without storing it.
     */
    public String getFileName() {
        return formatFileName(fileName);
    }

    /**
     * The suffix is .vd for video tasks and .apk otherwise. Names ending in .apk, .APK or .vd, or
     * containing .vd. anywhere, are kept, so "clip.vd.tmp" stays while "clip.mp4" becomes
     * "clip.mp4.vd" on a video task. The check does not depend on the task type, so "x.apk" passes
     * unchanged even on a video task.
     */
    private String formatFileName(String tempFileName) {
        String suffix = ".apk";
        if (CommonTools.isVideoTask(this)) {
            suffix = ".vd";
        }
        if (tempFileName == null || "".equals(tempFileName)) {
            tempFileName = System.currentTimeMillis() + suffix;
        } else if (tempFileName.endsWith(".apk")
                || tempFileName.endsWith(".APK")
                || tempFileName.endsWith(".vd")
                || tempFileName.contains(".vd.")) {
            return tempFileName;
        } else {
            tempFileName = tempFileName + suffix;
        }
        return tempFileName;
    }

    public void setFileName(String fileName) {
        this.fileName = formatFileName(fileName);
    }

    /**
     * Rebuilt from savePath and getFileName on each call, replacing any File given to setSaveFile;
     * a null savePath turns into the text "null" at the start of the path.
     */
    public File getSaveFile() {
        saveFile = new File(savePath + File.separator + this.getFileName());
        return saveFile;
    }

    public void setSaveFile(File saveFile) {
        this.saveFile = saveFile;
    }

    public TaskState getState() {
        return state;
    }

    /**
     * Lifecycle hooks run only on a real change between two states: the old state's destory runs
     * before the new state's init, and both receive this task. Setting an equal state again, or
     * the first state when none is held, just assigns.
     */
    public void setState(TaskState state) {
        if (this.state != null && !this.state.equals(state)) {
            this.state.destory(this);
            state.init(this);
        }
        this.state = state;
    }

    public void setInstallStatus(int installStatus) {
        this.installStatus = installStatus;
    }

    public int getInstallStatus() {
        return installStatus;
    }

    public void setSize(long size) {
        this.size = size;
    }

    /**
     * Ignores the field; the thread count is fixed at DOWNLOADTHREADSIZE, which is 1.
     */
    public int getThreadSize() {
        return DOWNLOADTHREADSIZE;
    }

    /**
     * Discards the argument, so the field always holds the same constant.
     */
    public void setThreadSize(int threadSize) {
        this.threadSize = DOWNLOADTHREADSIZE;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    /**
     * A null id is replaced by 0 and stored, so callers unboxing the result never meet null.
     */
    public Long getSubscriberId() {
        if (subscriberId == null) {
            subscriberId = 0L;
        }
        return subscriberId;
    }

    public void setSubscriberId(Long subscriberId) {
        this.subscriberId = subscriberId;
    }

    /**
     * Uses a local sum in place of the downloadSize field, adding up Part.getCurrentLength and
     * capping the total at the patch size for patch tasks or at the app size otherwise. For
     * example, parts of 300 and 500 against an app size of 700 report 700. Any exception is
     * printed, and the value reached so far is returned.
     */
    public long getDownloadSize() {
        long downloadSize = 0;
        try {
            if (parts != null && parts.size() > 0) {
                for (Part p : this.parts) {
                    downloadSize += p.getCurrentLength();
                }
            }

            if (isPatchTask()) {
                downloadSize = downloadSize >= getPatchFileSize()
                        ? getPatchFileSize() : downloadSize;
            } else {
                downloadSize = downloadSize >= getAppSize()
                        ? getAppSize() : downloadSize;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return downloadSize;
    }

    public void setDownloadSize(long downloadSize) {
        this.downloadSize = downloadSize;
    }

    /**
     * The download as a percentage of the patch size or app size, rounded to a whole number and
     * capped at 100: 350 of 700 gives 50. With a size of 0 the capped download is also 0, so 0f/0
     * is NaN, and Math.round turns NaN into 0.
     */
    public float getProgress() {
        if (isPatchTask()) {
            progress = Math.round(getDownloadSize() * 100f
                    / getPatchFileSize());
        } else {
            progress = Math.round(getDownloadSize() * 100f
                    / getAppSize());
        }
        progress = progress > 100 ? 100 : progress;

        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public long getCreateDate() {
        return createDate;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }

    /**
     * A null end time is replaced by 0 and stored before returning.
     */
    public Long getEndDate() {
        if (endDate == null) {
            endDate = 0L;
        }
        return endDate;
    }

    public void setEndDate(Long endDate) {
        this.endDate = endDate;
    }

    public void setDownloadType(int downloadType) {
        this.downloadType = downloadType;
    }

    public int getDownloadType() {
        return downloadType;
    }

    public int getStoreType() {
        return storeType;
    }

    public void setStoreType(int storeType) {
        this.storeType = storeType;
    }

    /**
     * A null code is replaced by 0 and stored before returning.
     */
    public Integer getErrorCode() {
        if (errorCode == null) {
            errorCode = 0;
        }
        return errorCode;
    }

    public void setErrorCode(Integer errorCode) {
        this.errorCode = errorCode;
    }

    public List<Part> getParts() {
        return parts;
    }

    public void setParts(List<Part> parts) {
        this.parts = parts;
    }

    public String getGenreInfo() {
        return genreInfo;
    }

    public void setGenreInfo(String genreInfo) {
        this.genreInfo = genreInfo;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * Walks the header fields by index until getHeaderField returns null. On common
     * implementations index 0 is the status line with a null key, which LinkedHashMap accepts. A
     * repeated header name keeps its first position but holds only its last value.
     */
    public static Map<String, String> getHttpResponseHeader(
            HttpURLConnection http) {
        Map<String, String> header = new LinkedHashMap<String, String>();
        for (int i = 0; ; i++) {
            String mine = http.getHeaderField(i);
            if (mine == null) {
                break;
            }
            header.put(http.getHeaderFieldKey(i), mine);
        }
        return header;
    }

    public static void printResponseHeader(HttpURLConnection http) {
        Map<String, String> header = getHttpResponseHeader(http);
        for (Map.Entry<String, String> entry : header.entrySet()) {
            // An entry with a null key, such as the status line, prints just its value.
            String key = entry.getKey() != null ? entry.getKey() + ":" : "";
            print(key + entry.getValue());
        }
    }

    private static void print(String msg) {
        HiLog.i(TAG, msg);
    }

    public DownloadListener getDownloadListener() {
        return downloadListener;
    }

    public void setDownloadListener(DownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    public long getSpeed() {
        return speed;
    }

    public void setSpeed(long speed) {
        this.speed = speed;
    }

    /**
     * Created on first access, so callers always get a list and never null.
     */
    public List<DownloadListener> getDownloadListeners() {
        if (downloadListeners == null) {
            downloadListeners = new ArrayList<DownloadListener>();
        }
        return downloadListeners;
    }

    /**
     * Skips a listener that is already present by equals, then trims the list to six by dropping
     * the oldest, so adding a seventh distinct listener removes the one at index 0.
     */
    public void addDownloadListener(DownloadListener downloadListener) {
        if (!this.getDownloadListeners().contains(downloadListener)) {
            this.getDownloadListeners().add(downloadListener);
        }
        if (this.getDownloadListeners().size() > 6) {
            this.getDownloadListeners().remove(0);
        }
    }

    /**
     * Removes the first equal entry; a listener that is not present leaves the list unchanged.
     */
    public void removeDownloadListener(DownloadListener downloadListener) {
        this.getDownloadListeners().remove(downloadListener);
    }

    /**
     * Rebuilt from patchSavePath and getPatchFileName on each call, and the name lookup may store
     * a generated patch file name as a side effect.
     */
    public File getPatchSaveFile() {
        patchSaveFile = new File(patchSavePath + File.separator + this.getPatchFileName());
        return patchSaveFile;
    }

    public void setPatchSaveFile(File patchSaveFile) {
        this.patchSaveFile = patchSaveFile;
    }

    public long getTargetApkPatchVersion() {
        return targetApkPatchVersion;
    }

    public void setTargetApkPatchVersion(long targetApkPatchVersion) {
        this.targetApkPatchVersion = targetApkPatchVersion;
    }

    public long getPatchFileSize() {
        return patchFileSize;
    }

    public void setPatchFileSize(long patchFileSize) {
        this.patchFileSize = patchFileSize;
    }

    public boolean isAppointmentTask() {
        return isAppointmentTask;
    }

    public void setAppointmentTask(boolean appointmentTask) {
        isAppointmentTask = appointmentTask;
    }

    public long getAppointmentNums() {
        return appointmentNums;
    }

    public void setAppointmentNums(long appointmentNums) {
        this.appointmentNums = appointmentNums;
    }

    public long getAppointmentBeginTime() {
        return appointmentBeginTime;
    }

    public void setAppointmentBeginTime(long appointmentBeginTime) {
        this.appointmentBeginTime = appointmentBeginTime;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAppointmentUrl() {
        return appointmentUrl;
    }

    public void setAppointmentUrl(String appointmentUrl) {
        this.appointmentUrl = appointmentUrl;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public boolean isReportStart() {
        return isReportStart;
    }

    public void setReportStart(boolean reportStart) {
        isReportStart = reportStart;
    }

    public boolean isThreadStart() {
        return isThreadStart;
    }

    public void setThreadStart(boolean threadStart) {
        isThreadStart = threadStart;
    }

    /**
     * Clears and refills the same list instance on every call, so a list returned earlier is
     * emptied as well. Paths are produced only for a video multi task whose state is FINISHED,
     * compared by reference; in any other case the empty list is returned.
     */
    public List<String> getMultiFilePaths() {
        if (multiFilePaths == null) {
            multiFilePaths = new ArrayList<String>();
        }
        multiFilePaths.clear();
        if (DownloadContext.FINISHED != state
                || !CommonTools.isVideoTask(this)
                || !CommonTools.isMultiTask(this)) {
            return multiFilePaths;
        }

        String extraInfo = this.getExtraInfo();
        if (!TextUtils.isEmpty(extraInfo)) {
            try {
                JSONObject json = new JSONObject(extraInfo);
                JSONArray mutiFileObjs = json.optJSONArray("OBJ_LIST");
                if (mutiFileObjs != null && mutiFileObjs.length() > 0) {
                    for (int i = 0; i < mutiFileObjs.length(); i++) {
                        JSONObject file = mutiFileObjs.getJSONObject(i);
                        long fileId = file.optLong("FILEID");
                        String suffixName = file.optString("SUFFIXNAME");
                        // Each path joins savePath, a separator, FILEID and SUFFIXNAME directly:
                        // id 12 with suffix .mp4 under /data/v gives /data/v/12.mp4. A missing
                        // FILEID gives 0 and a missing SUFFIXNAME gives an empty suffix.
                        String filePath = savePath + File.separator + fileId + suffixName;
                        multiFilePaths.add(filePath);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return multiFilePaths;
    }

    /**
     * A list set here is cleared and refilled by the next getMultiFilePaths call.
     */
    public void setMultiFilePaths(List<String> multiFilePaths) {
        this.multiFilePaths = multiFilePaths;
    }
}
