package com.ju.lib.datareport;

/**
 * One report event waiting to be sent, as stored in the report database.
 */
class ReportBean {
    private long id;
    private String appKey;
    private int type;
    private String eventCode;
    private String data;
    private long time;

    private ReportBean() {
    }

    ReportBean(String appKey, int type, String eventCode, String data, long time) {
        this.appKey = appKey;
        this.type = type;
        this.eventCode = eventCode;
        this.data = data;
        this.time = time;
    }

    String getAppKey() {
        return appKey;
    }

    int getType() {
        return type;
    }

    String getEventCode() {
        return eventCode;
    }

    String getData() {
        return data;
    }

    void setData(String data) {
        this.data = data;
    }

    /** Seconds since the epoch. */
    long getTime() {
        return time;
    }

    @Override
    public String toString() {
        return "ReportBean{" + id + ", " + appKey + ", " + type + ", " + eventCode + ", " + time + "}";
    }
}
