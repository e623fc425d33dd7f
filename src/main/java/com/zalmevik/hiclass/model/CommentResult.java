/*
 * Comments with their replies. CommentReplys reuses Comment for its rows, so a reply has the same
 * fields as a comment and can hold replies of its own. totalnum appears at both levels and is
 * stored, not counted from a list.
 */
package com.zalmevik.hiclass.model;

import java.util.List;

public class CommentResult extends CommonResult {
    private List<CommentResult.Comment> commentlists;
    private int totalnum;

    public List<CommentResult.Comment> getCommentlists() {
        return commentlists;
    }

    public int getTotalnum() {
        return totalnum;
    }

    public static class Comment {
        private String comment;
        /**
         * The replies, as Comment objects again. replynum is stored apart from this object and
         * need not match its list's size.
         */
        private CommentReplys commentReplys;
        private long commentid;
        private long commenttime;
        private int replynum;
        /**
         * Text, not a number, so a count change has to go through setUpnum as a string.
         */
        private String upnum;
        private long userId;
        private String username;
        private String userpictureurl;
        /**
         * like and upnum are the only Comment fields with setters, so these two can change in
         * place after the response arrived.
         */
        private boolean like;

        public String getComment() {
            return comment;
        }

        public CommentReplys getCommentReplys() {
            return commentReplys;
        }

        public long getCommentid() {
            return commentid;
        }

        public long getCommenttime() {
            return commenttime;
        }

        public int getReplynum() {
            return replynum;
        }

        public String getUpnum() {
            return upnum;
        }

        public long getUserId() {
            return userId;
        }

        public String getUsername() {
            return username;
        }

        public String getUserpictureurl() {
            return userpictureurl;
        }

        public boolean isLike() {
            return like;
        }

        public void setLike(boolean like) {
            this.like = like;
        }

        public void setUpnum(String upnum) {
            this.upnum = upnum;
        }
    }

    public static class CommentReplys {
        /**
         * totalnum is stored beside this list, not computed from it.
         */
        private List<CommentResult.Comment> commentlists;
        private int totalnum;

        public List<CommentResult.Comment> getCommentlists() {
            return commentlists;
        }

        public int getTotalnum() {
            return totalnum;
        }
    }
}
