/*
 * Mutable record for one knowledge item within a course. It holds ids, names and picture URLs for
 * both the course and the item, download details, and a list of CourseDetailModel.MediaInfo. It
 * does not extend CommonResult and gives every field a setter, so code can build and fill it
 * itself.
 */
package com.zalmevik.hiclass.model;

import java.util.List;

public class Learning {
    private long courseId;
    private String courseName;
    private String coursePicUrl;
    private int downloadFrom;
    /**
     * A long, so values above Integer.MAX_VALUE (2147483647) still fit.
     */
    private long downloadSize;
    /**
     * downloadType is a long while downloadFrom is an int; both read 0 when unset.
     */
    private long downloadType;
    private String downloadUrl;
    private long knowledgeId;
    private String knowledgeName;
    private String knowledgePicUrl;
    private List<CourseDetailModel.MediaInfo> mediaInfoList;

    public long getCourseId() {
        return courseId;
    }

    public String getCourseName() {
        return courseName;
    }

    public String getCoursePicUrl() {
        return coursePicUrl;
    }

    public int getDownloadFrom() {
        return downloadFrom;
    }

    public long getDownloadSize() {
        return downloadSize;
    }

    public long getDownloadType() {
        return downloadType;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public long getKnowledgeId() {
        return knowledgeId;
    }

    public String getKnowledgeName() {
        return knowledgeName;
    }

    public String getKnowledgePicUrl() {
        return knowledgePicUrl;
    }

    public List<CourseDetailModel.MediaInfo> getMediaInfoList() {
        return mediaInfoList;
    }

    public void setCourseId(long courseId) {
        this.courseId = courseId;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public void setCoursePicUrl(String coursePicUrl) {
        this.coursePicUrl = coursePicUrl;
    }

    public void setDownloadFrom(int downloadFrom) {
        this.downloadFrom = downloadFrom;
    }

    public void setDownloadSize(long downloadSize) {
        this.downloadSize = downloadSize;
    }

    public void setDownloadType(long downloadType) {
        this.downloadType = downloadType;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setKnowledgeId(long knowledgeId) {
        this.knowledgeId = knowledgeId;
    }

    public void setKnowledgeName(String knowledgeName) {
        this.knowledgeName = knowledgeName;
    }

    public void setKnowledgePicUrl(String knowledgePicUrl) {
        this.knowledgePicUrl = knowledgePicUrl;
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later edits to that list show here.
     */
    public void setMediaInfoList(List<CourseDetailModel.MediaInfo> mediaInfoList) {
        this.mediaInfoList = mediaInfoList;
    }
}
