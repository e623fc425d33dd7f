/*
 * Plain holder for one community message: creator name and avatar, thread title, content and
 * referred content, with createTime as a long. It does not extend CommonResult and has no error
 * fields.
 */
package com.zalmevik.hiclass.model;

public class CommunityMsgContent {
    private String content;
    private long createTime;
    private String creatorAvatar;
    private String creatorName;
    private String referredContent;
    private String threadTitle;

    public String getContent() {
        return content;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getCreatorAvatar() {
        return creatorAvatar;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public String getReferredContent() {
        return referredContent;
    }

    public String getThreadTitle() {
        return threadTitle;
    }
}
