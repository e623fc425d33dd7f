/*
 * Holds one report strategy as parsed from the strategy server. Each report kind (exception,
 * debug, business, cycle) gets a TypeStrategy with URL, status, duration and file size. Alongside
 * these sit global encryption and compression flags, a policy sequence, a network type, event-code
 * tags and free-form ext pairs. Reporter reads the tags and ext to answer app queries, and
 * ReportService posts crashes only when the exception TypeStrategy has a non-empty URL. Fields are
 * plain mutable properties; the only validation is in TypeStrategy's constructors.
 */
package com.ju.lib.datareport;

import android.text.TextUtils;

import java.util.Map;
import java.util.Set;

class Strategy {
    /**
     * Integer.MIN_VALUE is what getResultCode returns before any setResultCode call, letting
     * callers tell an unset result apart.
     */
    private int mResultCode = Integer.MIN_VALUE;

    private TypeStrategy mException;
    private TypeStrategy mCycleStrategy;

    private TypeStrategy mDebug;

    private TypeStrategy mBusiness;

    private boolean mEncrypt;

    private boolean mCompress;

    private long mPolicySeq;

    private int mNetType;

    /**
     * Null until setExt is called. Reporter's ext queries call get and keySet on it once a
     * strategy exists.
     */
    private Map<String, String> mExt;

    /**
     * Event codes that Reporter.checkEventCode matches against. A null or empty set means no code
     * matches.
     */
    private Set<String> mTags;

    public int getResultCode() {
        return mResultCode;
    }

    public void setResultCode(int resultCode) {
        this.mResultCode = resultCode;
    }

    public TypeStrategy getExceptionStrategy() {
        return mException;
    }

    public void setExceptionStrategy(TypeStrategy exception) {
        this.mException = exception;
    }

    public TypeStrategy getDebugStrategy() {
        return mDebug;
    }

    public void setDebugStrategy(TypeStrategy debug) {
        this.mDebug = debug;
    }

    public TypeStrategy getBusinessStrategy() {
        return mBusiness;
    }

    public void setBusinessStrategy(TypeStrategy business) {
        this.mBusiness = business;
    }

    public TypeStrategy getCycleStrategy() {
        return mCycleStrategy;
    }

    public void setCycleStrategy(TypeStrategy mHeatStrategy) {
        mCycleStrategy = mHeatStrategy;
    }

    public boolean isEncrypt() {
        return mEncrypt;
    }

    public void setEncrypt(boolean encrypt) {
        this.mEncrypt = encrypt;
    }

    public boolean isCompress() {
        return mCompress;
    }

    public void setCompress(boolean compress) {
        this.mCompress = compress;
    }

    public long getPolicySeq() {
        return mPolicySeq;
    }

    public void setPolicySeq(long policySeq) {
        this.mPolicySeq = policySeq;
    }

    public int getNetType() {
        return mNetType;
    }

    public void setNetType(int mNetType) {
        this.mNetType = mNetType;
    }

    public Set<String> getTags() {
        return mTags;
    }

    public void setTags(Set<String> tags) {
        this.mTags = tags;
    }

    public Map<String, String> getExt() {
        return mExt;
    }

    public void setExt(Map<String, String> mExt) {
        this.mExt = mExt;
    }

    /**
     * Upload settings for one report type. Both constructors clear the status when the URL is null
     * or empty, so a TypeStrategy built as enabled without a URL reports isStatus false.
     */
    static final class TypeStrategy {
        private boolean mStatus;

        /**
         * Defaults to true. Only the five-argument constructor or setIsUseEncrypt changes it.
         */
        private boolean mIsUseEncrypt = true;

        private String mUrl;

        private long mDuration;

        private int mFileSize;

        TypeStrategy(boolean status, String url, long duration, int fileSize) {
            // For example, (true, "", 60, 1024) gives status false. setStatus and setUrl called
            // afterwards apply no such check.
            mStatus = status && !TextUtils.isEmpty(url);
            this.mUrl = url;
            this.mDuration = duration;
            this.mFileSize = fileSize;
        }

        TypeStrategy(boolean status, String url, long duration, int fileSize,boolean isUseEncrypt) {
            mStatus = status && !TextUtils.isEmpty(url);
            this.mUrl = url;
            this.mDuration = duration;
            this.mFileSize = fileSize;
            mIsUseEncrypt = isUseEncrypt;
        }

        public boolean isStatus() {
            return mStatus;
        }

        public void setStatus(boolean status) {
            this.mStatus = status;
        }

        public String getUrl() {
            return mUrl;
        }

        public void setUrl(String url) {
            this.mUrl = url;
        }

        public long getDuration() {
            return mDuration;
        }

        public void setDuration(long duration) {
            this.mDuration = duration;
        }

        public int getFileSize() {
            return mFileSize;
        }

        public void setFileSize(int fileSize) {
            this.mFileSize = fileSize;
        }

        public boolean getIsUseEncrypt() {
            return this.mIsUseEncrypt;
        }

        public void setIsUseEncrypt(boolean isUseEncrypt) {
            this.mIsUseEncrypt = isUseEncrypt;
        }



        @Override
        public String toString() {
            return "TypeStrategy: Status = " + this.mStatus + ", Url = " + this.mUrl + ", Duration = " + this.mDuration + ", FileSize = " + this.mFileSize;
        }
    }

    @Override
    public String toString() {
        // Each TypeStrategy is printed through its own toString and followed by a newline; a null
        // one prints "null".
        final StringBuffer sb = new StringBuffer("Strategy{");
        sb.append("mResultCode=").append(mResultCode);
        sb.append(", mException=").append(mException).append("\n");
        sb.append(", mDebug=").append(mDebug).append("\n");
        sb.append(", mBusiness=").append(mBusiness).append("\n");
        sb.append(", mCycleStrategy=").append(mCycleStrategy).append("\n");
        sb.append(", mEncrypt=").append(mEncrypt);
        sb.append(", mCompress=").append(mCompress);
        sb.append(", mPolicySeq=").append(mPolicySeq);
        sb.append(", mNetType=").append(mNetType);
        sb.append(", mTags=").append(mTags);
        sb.append(", mExt=").append(mExt);
        sb.append('}');
        return sb.toString();
    }

    /**
     * 关闭状态的TypeStrategy单例
     */
    static class CloseTypeStrategy {
        /**
         * Shared disabled strategy with an empty URL and zero duration and size, created when
         * CloseTypeStrategy is first used. Because TypeStrategy has setters, a change to this
         * instance is seen by every holder.
         */
        static final TypeStrategy INSTANCE = new TypeStrategy(false, "", 0, 0);
    }
}
