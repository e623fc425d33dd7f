/*
 * Describes one community post: its title, summary and cover image, the author's name, department
 * and head image, counters for comments, praise and views, and int flags. Most fields have only
 * getters. id, title, summary, post type, its text form and the two enable flags can also be set,
 * so code can build or change a post object itself. createTime is kept as a String, not as a
 * number.
 */
package com.zalmevik.hiclass.model;

public class CommunityPostModel {
    private int commentCount;
    private String createTime;
    private String createUserDept;
    private String createUserHeadImage;
    private String createUsername;
    /**
     * enableExpertsRecommend and enablePerfect are ints, not booleans. This class does not
     * interpret their values, and both read 0 until set.
     */
    private int enableExpertsRecommend;
    private int enablePerfect;
    private long id;
    private String postCoverImage;
    private String postSummary;
    private String postTitle;
    private String postTypeStr;
    private int praiseCount;
    private int viewCount;
    /**
     * postType is written only by setPostType and postTypeStr only by setPostTypeStr; nothing here
     * keeps the number and its text form in step.
     */
    private int postType;

    public int getCommentCount() {
        return commentCount;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getCreateUserDept() {
        return createUserDept;
    }

    public String getCreateUserHeadImage() {
        return createUserHeadImage;
    }

    public String getCreateUsername() {
        return createUsername;
    }

    public int getEnableExpertsRecommend() {
        return enableExpertsRecommend;
    }

    public int getEnablePerfect() {
        return enablePerfect;
    }

    public long getId() {
        return id;
    }

    public String getPostCoverImage() {
        return postCoverImage;
    }

    public String getPostSummary() {
        return postSummary;
    }

    public String getPostTitle() {
        return postTitle;
    }

    public String getPostTypeStr() {
        return postTypeStr;
    }

    public int getPraiseCount() {
        return praiseCount;
    }

    public int getViewCount() {
        return viewCount;
    }

    public void setEnableExpertsRecommend(int enableExpertsRecommend) {
        this.enableExpertsRecommend = enableExpertsRecommend;
    }

    public void setEnablePerfect(int enablePerfect) {
        this.enablePerfect = enablePerfect;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setPostSummary(String postSummary) {
        this.postSummary = postSummary;
    }

    public void setPostTitle(String postTitle) {
        this.postTitle = postTitle;
    }

    public void setPostType(int postType) {
        this.postType = postType;
    }

    public void setPostTypeStr(String postTypeStr) {
        this.postTypeStr = postTypeStr;
    }
}
