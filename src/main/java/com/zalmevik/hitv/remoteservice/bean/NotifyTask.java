/*
 * Plain data holder for one download event as it is kept in the NotifyTask table and passed to
 * RemoteService's NotifyTask overloads. The all-arguments constructor fills every field in
 * declaration order. The no-argument constructor leaves the longs and actionType at 0 and the
 * Strings and subscriberId null until the setters fill them. No method checks or changes a value;
 * each getter returns what was last stored.
 */
package com.zalmevik.hitv.remoteservice.bean;

/**
 * A download event for the remote service that is stored to be sent again later (the NotifyTask
 * table): the app it concerns, the action (0 start, 1 cancel, 2 pause, 3 resume, 4 finish,
 * 5 install start, 6 install finish, 7 uninstalled) and when it happened.
 */
public class NotifyTask {
    /**
     * RemoteService.describe logs this id first, so it identifies the event in the log.
     */
    private long taskId;
    private long appId;
    private String appName;
    private long appSize;
    private String appVersion;
    private String apkVersion;
    private String appPackName;
    private String appIconUrl;
    private String developer;
    /**
     * Stored as given: neither the constructor nor setActionType checks that the value is one of
     * the listed codes.
     */
    private int actionType;
    private String loginName;
    /**
     * Boxed, unlike the other numeric fields, so it can hold null; callers that unbox it must
     * handle that case.
     */
    private Long subscriberId;
    private long createDate;

    /**
     * Needed by code that builds the object field by field; nothing is set until the setters run.
     */
    public NotifyTask() {
    }

    /**
     * Several Strings and longs sit side by side in this argument list, so two swapped arguments
     * of the same type still compile; keep the call sites in field order.
     */
    public NotifyTask(long taskId, long appId, String appName, long appSize, String appVersion, String apkVersion, String appPackName, String appIconUrl, String developer, int actionType, String loginName, Long subscriberId, long createDate) {
        this.taskId = taskId;
        this.appId = appId;
        this.appName = appName;
        this.appSize = appSize;
        this.appVersion = appVersion;
        this.apkVersion = apkVersion;
        this.appPackName = appPackName;
        this.appIconUrl = appIconUrl;
        this.developer = developer;
        this.actionType = actionType;
        this.loginName = loginName;
        this.subscriberId = subscriberId;
        this.createDate = createDate;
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

    public long getAppSize() {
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

    public String getApkVersion() {
        return apkVersion;
    }

    public void setApkVersion(String apkVersion) {
        this.apkVersion = apkVersion;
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

    public String getDeveloper() {
        return developer;
    }

    public void setDeveloper(String developer) {
        this.developer = developer;
    }

    public int getActionType() {
        return actionType;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public Long getSubscriberId() {
        return subscriberId;
    }

    public void setSubscriberId(Long subscriberId) {
        this.subscriberId = subscriberId;
    }

    public long getCreateDate() {
        return createDate;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }
}
