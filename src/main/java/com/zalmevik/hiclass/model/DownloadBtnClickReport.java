/*
 * Collects the ids and media type of one download click, plus an access token. It has only
 * setters, so callers can fill it but cannot read values back through methods. Ids that are never
 * set stay 0, and accessToken stays null.
 */
package com.zalmevik.hiclass.model;

public class DownloadBtnClickReport {
    private String accessToken;
    private long courseId;
    private int mediaType;
    private long resourceId;
    private long sectionId;
    private long specialAreaId;
    private long trainId;

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setCourseId(long courseId) {
        this.courseId = courseId;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public void setResourceId(long resourceId) {
        this.resourceId = resourceId;
    }

    public void setSectionId(long sectionId) {
        this.sectionId = sectionId;
    }

    public void setSpecialAreaId(long specialAreaId) {
        this.specialAreaId = specialAreaId;
    }

    public void setTrainId(long trainId) {
        this.trainId = trainId;
    }
}
