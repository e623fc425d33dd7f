/*
 * Holds up to four play URLs for one media item, one for each definition from 4K down to 480P,
 * plus an id and a duration, and can be written by Java serialization. getPlayUrl returns the URL
 * for a requested definition. When that URL is null or empty it falls back through the other
 * definitions in a fixed order. getMaxType and getMinType report the highest and lowest
 * definitions that have a URL.
 */
package com.zalmevik.hiclass.player;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 媒体model
 */
public class MediaModel implements Serializable {

    private static final long serialVersionUID = -7638223779488250123L;

    /**
     * Smaller values mean higher definitions: 4K is 0 and 480P is 3. The value -1 is what
     * getMaxType and getMinType return when no URL is set.
     */
    public static final int DEFINITION_NONE = -1;
    public static final int DEFINITION_4K = 0;
    public static final int DEFINITION_1080P = 1;
    public static final int DEFINITION_720P = 2;
    public static final int DEFINITION_480P = 3;
    /**
     * Stays -1 until setId is called.
     */
    private long id = -1;
    private String url4K;// 4K URL
    private String url1080P;// 1080P URL
    private String url720P;// 720P URL
    private String url480P;// 480P URL
    private long duration = 0;

    /**
     * Each branch tries the requested URL first, then a fixed fallback order, and returns the last
     * URL of its chain without checking it. With all four empty, the result is url480P or url4K as
     * stored, which may be null. Example: with only url720P set and flag DEFINITION_4K, 4K is
     * empty, 1080P is empty, then url720P is returned. Any flag that matches no case, including
     * DEFINITION_NONE, uses the 480P order.
     */
    public String getPlayUrl(int flag) {
        switch (flag) {
            case DEFINITION_1080P:
                return !TextUtils.isEmpty(url1080P) ? url1080P :
                        !TextUtils.isEmpty(url4K) ? url4K :
                                !TextUtils.isEmpty(url720P) ? url720P :
                                        url480P;
            case DEFINITION_720P:
                return !TextUtils.isEmpty(url720P) ? url720P :
                        !TextUtils.isEmpty(url480P) ? url480P :
                                !TextUtils.isEmpty(url1080P) ? url1080P :
                                        url4K;
            case DEFINITION_480P:
            default:
                return !TextUtils.isEmpty(url480P) ? url480P :
                        !TextUtils.isEmpty(url720P) ? url720P :
                                !TextUtils.isEmpty(url1080P) ? url1080P :
                                        url4K;
            case DEFINITION_4K:
                return !TextUtils.isEmpty(url4K) ? url4K :
                        !TextUtils.isEmpty(url1080P) ? url1080P :
                                !TextUtils.isEmpty(url720P) ? url720P :
                                        url480P;
        }
    }

    /**
     * 返回最高清晰度对应值
     */
    public int getMaxType() {
        // Checks run from highest to lowest definition, so the first non-empty URL wins.
        // TextUtils.isEmpty counts both null and "" as missing.
        if (!TextUtils.isEmpty(url4K))
            return DEFINITION_4K;
        if (!TextUtils.isEmpty(url1080P))
            return DEFINITION_1080P;
        if (!TextUtils.isEmpty(url720P))
            return DEFINITION_720P;
        if (!TextUtils.isEmpty(url480P))
            return DEFINITION_480P;

        return DEFINITION_NONE;
    }

    /**
     * 返回最低清晰度对应值
     */
    public int getMinType() {
        // Same checks as getMaxType in reverse, starting from the lowest definition and moving
        // upward.
        if (!TextUtils.isEmpty(url480P))
            return DEFINITION_480P;
        if (!TextUtils.isEmpty(url720P))
            return DEFINITION_720P;
        if (!TextUtils.isEmpty(url1080P))
            return DEFINITION_1080P;
        if (!TextUtils.isEmpty(url4K))
            return DEFINITION_4K;

        return DEFINITION_NONE;
    }

    public MediaModel() {
    }


    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUrl4K() {
        return url4K;
    }

    public void setUrl4K(String url4K) {
        this.url4K = url4K;
    }

    public String getUrl1080P() {
        return url1080P;
    }

    public void setUrl1080P(String url1080p) {
        url1080P = url1080p;
    }

    public String getUrl720P() {
        return url720P;
    }

    public void setUrl720P(String url720p) {
        url720P = url720p;
    }

    public String getUrl480P() {
        return url480P;
    }

    public void setUrl480P(String url480p) {
        url480P = url480p;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
