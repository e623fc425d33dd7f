/*
 * Holds a reply that groups comments by the object they belong to: Data.commentsList holds
 * ObjectComment entries, and each one pairs a single ObjectInfo with the list of Comment records
 * made on it. Apart from the inherited result and error fields, every level is read only through
 * getters. Any level the reply did not fill reads as null, and unset numbers read as 0.
 */
package com.zalmevik.hiclass.model;

import java.util.List;

public class CommentsMineResult extends CommonResult {
    private Data data;

    public Data getData() {
        return data;
    }

    /**
     * One comment. time is a long and auditStatus an int, and this class does not interpret the
     * values of either.
     */
    public static class Comment {
        private int auditStatus;
        private String content;
        private long id;
        private String objectType;
        private long time;

        public int getAuditStatus() {
            return auditStatus;
        }

        public String getContent() {
            return content;
        }

        public long getId() {
            return id;
        }

        public String getObjectType() {
            return objectType;
        }

        public long getTime() {
            return time;
        }
    }

    /**
     * The comments list is held apart from objectInfo, so an entry whose comments list is null or
     * empty still carries its objectInfo.
     */
    public static class ObjectComment {
        private List<CommentsMineResult.Comment> comments;
        private CommentsMineResult.ObjectInfo objectInfo;

        public List<CommentsMineResult.Comment> getComments() {
            return comments;
        }

        public CommentsMineResult.ObjectInfo getObjectInfo() {
            return objectInfo;
        }
    }

    public static class ObjectInfo {
        private String coverPic;
        private long id;
        private String name;
        private int resourceType;
        private int type;

        public String getCoverPic() {
            return coverPic;
        }

        public long getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public int getResourceType() {
            return resourceType;
        }

        public int getType() {
            return type;
        }
    }

    public static class Data {
        private List<CommentsMineResult.ObjectComment> commentsList;

        public List<CommentsMineResult.ObjectComment> getCommentsList() {
            return commentsList;
        }
    }
}
