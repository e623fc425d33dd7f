package com.zalmevik.hitv.hicloud.bean.upgrade;

import com.zalmevik.hitv.hicloud.bean.account.ReplyInfo;

/**
 * The upgrade server's strategy for an app: whether and how to upgrade (updateFlag), the target
 * version, and its full APK (URL, size, MD5).
 */
public class AppUpgradeReply extends ReplyInfo {
    private int updateFlag;
    private int versionCode;
    private String versionName;
    private String downloadUrl;
    private long size;
    private String checkSum;
    private long ruleId;
    private String desc;
    private int logLevel;

    public int getUpdateFlag() {
        return updateFlag;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public long getSize() {
        return size;
    }

    public String getCheckSum() {
        return checkSum;
    }

    public long getRuleId() {
        return ruleId;
    }

    public String getDesc() {
        return desc;
    }

    public int getLogLevel() {
        return logLevel;
    }
}
