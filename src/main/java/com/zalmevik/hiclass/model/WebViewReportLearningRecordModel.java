/*
 * Holds three string fields (a message type, an id and a completion flag) as a plain bean with
 * getters and setters; nothing here parses or checks the strings.
 */
package com.zalmevik.hiclass.model;

public class WebViewReportLearningRecordModel {
    private String msgType;
    private String activeid;
    private String completeFlag;

    public String getActiveid() {
        return activeid;
    }

    public void setActiveid(String activeid) {
        this.activeid = activeid;
    }

    public String getCompleteFlag() {
        return completeFlag;
    }

    public void setCompleteFlag(String completeFlag) {
        this.completeFlag = completeFlag;
    }

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }
}
