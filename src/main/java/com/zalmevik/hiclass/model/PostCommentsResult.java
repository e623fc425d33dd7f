/*
 * Holds comments grouped by post: data wraps a list of CommentList entries, each naming one post
 * by id, title, summary and type and carrying that post's CommunityComment list. Each comment has
 * its own id, content, type, audit status and creation time, and every value is read-only through
 * getters.
 */
package com.zalmevik.hiclass.model;

import java.util.List;

public class PostCommentsResult extends CommonResult {
    private PostCommentsResult.Data data;

    public PostCommentsResult.Data getData() {
        return data;
    }

    /**
     * CommentList describes one post with its comments, not a list itself; the comments live in
     * its commentList field.
     */
    public static class CommentList {
        private List<PostCommentsResult.CommunityComment> commentList;
        private int enableExpertsRecommend;
        /**
         * enablePerfect is declared both here, on the post, and on each CommunityComment, as
         * separate fields that need not agree.
         */
        private int enablePerfect;
        private long postId;
        private String postSummary;
        private String postTitle;
        /**
         * The post type is kept both as the int postType and as postTypeStr; they are stored
         * separately and nothing here keeps them in step.
         */
        private int postType;
        private String postTypeStr;

        public List<PostCommentsResult.CommunityComment> getCommentList() {
            return commentList;
        }

        public int getEnableExpertsRecommend() {
            return enableExpertsRecommend;
        }

        public int getEnablePerfect() {
            return enablePerfect;
        }

        public long getPostId() {
            return postId;
        }

        public String getPostSummary() {
            return postSummary;
        }

        public String getPostTitle() {
            return postTitle;
        }

        public int getPostType() {
            return postType;
        }

        public String getPostTypeStr() {
            return postTypeStr;
        }
    }

    public static class CommunityComment {
        /**
         * commentAuditStatus and commentType are int codes whose meanings are not defined here.
         */
        private int commentAuditStatus;
        private String commentContent;
        private long commentId;
        private int commentType;
        /**
         * createTime is an unparsed string, so ordering comments by time needs parsing where it is
         * read.
         */
        private String createTime;
        private int enablePerfect;

        public int getCommentAuditStatus() {
            return commentAuditStatus;
        }

        public String getCommentContent() {
            return commentContent;
        }

        public long getCommentId() {
            return commentId;
        }

        public int getCommentType() {
            return commentType;
        }

        public String getCreateTime() {
            return createTime;
        }

        public int getEnablePerfect() {
            return enablePerfect;
        }
    }

    public static class Data {
        private List<PostCommentsResult.CommentList> list;

        public List<PostCommentsResult.CommentList> getList() {
            return list;
        }
    }
}
