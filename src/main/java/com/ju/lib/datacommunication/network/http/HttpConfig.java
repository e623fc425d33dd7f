/*
 * Holds the settings HttpManager uses to build its HTTP stack: read and connect timeouts, an
 * optional disk cache, an optional HTTP DNS mode with a device id and cache folder, a
 * backoff-retry policy and a logging flag. Setters return the same instance so calls can be
 * chained. The package-private copy constructor lets HttpManager hand out and keep snapshots that
 * later edits to the caller's object do not change.
 */
package com.ju.lib.datacommunication.network.http;

import android.text.TextUtils;

import com.ju.lib.datacommunication.network.http.core.HttpStack;
import com.ju.lib.datacommunication.network.http.utils.HttpLog;

import java.io.File;

/**
 * Config for {@link HttpManager}.
 *
 */
public class HttpConfig {
    private final static String TAG = "HTTP3.CONFIG";

    /**
     * Both timeouts default to 5000, and a cache size of 0 means no disk cache.
     */
    private long mReadTimeOut = 5 * 1000;
    private long mConnectTimeOut = 5 * 1000;
    private long mCacheSize = 0;
    private boolean mHttpDnsFlag = false;
    private String mDeviceId = "";

    private File mCacheDirectory;
    private boolean mEnableLog = true;
    private File mGslbCacheDirectory;
    private HttpStack.BackoffRetry mBackoffRetry;

    /**
     * Package-private, so code outside this package gets instances through
     * HttpManager.obtainHttpConfig.
     */
    HttpConfig() {

    }

    /**
     * Copies every field, but the File and BackoffRetry references are shared rather than cloned.
     */
    HttpConfig(HttpConfig config) {
        this.mReadTimeOut = config.mReadTimeOut;
        this.mConnectTimeOut = config.mConnectTimeOut;
        this.mCacheSize = config.mCacheSize;
        this.mCacheDirectory = config.mCacheDirectory;
        this.mHttpDnsFlag = config.mHttpDnsFlag;
        this.mDeviceId = config.mDeviceId;
        this.mGslbCacheDirectory = config.mGslbCacheDirectory;
        this.mBackoffRetry = config.mBackoffRetry;
        this.mEnableLog = config.mEnableLog;
    }

    public boolean isEnableLog() {
        return mEnableLog;
    }

    public HttpConfig setEnableLog(boolean enableLog) {
        this.mEnableLog = enableLog;
        return this;
    }

    public long getReadTimeOut() {
        return mReadTimeOut;
    }

    public HttpConfig setReadTimeOut(long readTimeOut) {
        this.mReadTimeOut = readTimeOut;
        return this;
    }

    public long getCacheSize() {
        return mCacheSize;
    }

    public File getCacheDirectory() {
        return mCacheDirectory;
    }

    public HttpConfig setCache(File directory, long cacheSize) {
        // A positive size needs a directory that is, or can be made, a folder. Zero or a negative
        // size clears the directory but still stores the size, so setCache(null, 0) succeeds and
        // HttpManager then skips the cache.
        if (cacheSize > 0) {
            if (directory == null) {
                throw new IllegalArgumentException("Directory is null! ");
            }

            if (directory.exists()) {
                if (!directory.isDirectory()) {
                    throw new IllegalArgumentException("Directory is not a folder! ");
                }
            } else {
                if (!directory.mkdirs()) {
                    throw new IllegalArgumentException("Directory can not create! ");
                }
            }
            this.mCacheDirectory = directory;
        } else {
            this.mCacheDirectory = null;
        }
        this.mCacheSize = cacheSize;
        return this;
    }

    public long getConnectTimeOut() {
        return mConnectTimeOut;
    }

    public HttpConfig setConnectTimeOut(long connectTimeOut) {
        this.mConnectTimeOut = connectTimeOut;
        return this;
    }

    public boolean isHttpDnsFlag() {
        return mHttpDnsFlag;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public File getGslbCacheDirectory() {
        return mGslbCacheDirectory;
    }

    public HttpConfig setHttpDns(boolean httpDnsFlag, String deviceId, File gslbCacheDir) {
        // Enabling HTTP DNS requires a non-empty device id, and disabling it resets the id to an
        // empty string. The GSLB folder is stored either way but is only created when enabling.
        if (httpDnsFlag) {
            if (TextUtils.isEmpty(deviceId)) {
                throw new IllegalArgumentException("Http dns need a real devicdId! ");
            }
            HttpLog.d(TAG, "deviceId = "+deviceId);
            this.mDeviceId = deviceId;

            if (gslbCacheDir != null) {
                gslbCacheDir.mkdirs();
            }
        } else {
            this.mDeviceId = "";
        }

        this.mGslbCacheDirectory = gslbCacheDir;
        this.mHttpDnsFlag = httpDnsFlag;

        return this;
    }

    public HttpConfig setBackoffRetry(HttpStack.BackoffRetry backoffRetry) {
        this.mBackoffRetry = backoffRetry;
        return this;
    }

    public HttpStack.BackoffRetry getBackoffRetry() {
        return mBackoffRetry;
    }
}
