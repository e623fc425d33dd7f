package com.zalmevik.hitv.hicloud.bean.upgrade;

import com.zalmevik.hitv.hicloud.bean.account.ReplyInfo;

/**
 * The upgrade server's patch from the installed version to the target: its version, URL, size
 * and MD5.
 */
public class AppDiffUpgradeReply extends ReplyInfo {
    private int versionCode;
    private String downloadUrl;
    private long size;
    private String checkSum;

    public int getVersionCode() {
        return versionCode;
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
}
