/*
 * Serializable pair of a picture URL and its place in a message, each filled only through its
 * setter.
 */
package com.zalmevik.service.push.bean;

import java.io.Serializable;

/**
 * One picture of a message, and its place (from 1).
 */
public class MsgPicInfo implements Serializable {
    /**
     * Stays 0 when not set, which is outside the from-1 range.
     */
    private int picPosition;
    private String picUrl;

    public int getPicPosition() {
        return picPosition;
    }

    public void setPicPosition(int picPosition) {
        this.picPosition = picPosition;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }
}
