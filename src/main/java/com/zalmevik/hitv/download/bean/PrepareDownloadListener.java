package com.zalmevik.hitv.download.bean;

/**
 * Given to a download that is prepared ahead of use: told when its file is complete.
 */
public interface PrepareDownloadListener {
    void onPrepared(DownloadTask downloadTask);
}
