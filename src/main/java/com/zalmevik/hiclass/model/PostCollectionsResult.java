/*
 * Holds saved posts grouped by date: data wraps a list of DataList groups, each pairing a
 * favoriteDate string with its Favorite entries, and each Favorite describes one post with its
 * author, counters and flags. Favorite alone has a setter, for checked, so its selection state can
 * change after the rest is filled while every other field stays read-only.
 */
package com.zalmevik.hiclass.model;

import java.util.List;

public class PostCollectionsResult extends CommonResult {
    private PostCollectionsResult.Data data;

    public PostCollectionsResult.Data getData() {
        return data;
    }

    public static class Data {
        private List<PostCollectionsResult.DataList> list;

        public List<PostCollectionsResult.DataList> getList() {
            return list;
        }
    }

    public static class DataList {
        /**
         * favoriteDate is kept as an unparsed string; grouping or sorting by date needs parsing
         * where it is read.
         */
        private String favoriteDate;
        private List<PostCollectionsResult.Favorite> favoriteList;

        public String getFavoriteDate() {
            return favoriteDate;
        }

        public List<PostCollectionsResult.Favorite> getFavoriteList() {
            return favoriteList;
        }
    }

    public static class Favorite {
        /**
         * checked is the only mutable field here; setChecked marks or clears an entry, and the
         * getter uses the get prefix rather than is.
         */
        private boolean checked;
        private int commentCount;
        private String createTime;
        private String customerDept;
        private String customerHeadImage;
        private String customerName;
        /**
         * enableExpertsRecommend and enablePerfect are ints, not booleans; nothing here defines
         * which values they take.
         */
        private int enableExpertsRecommend;
        private int enablePerfect;
        /**
         * Favorite carries both id and postId as separate longs; nothing here ties one to the
         * other, so a caller must pick the one its use needs.
         */
        private long id;
        private String postCoverImage;
        private long postId;
        private String postSummary;
        private String postTitle;
        /**
         * praiseCount, commentCount and viewCount are plain ints read as given; nothing here
         * updates them when the entry's checked state changes.
         */
        private int praiseCount;
        private int viewCount;

        public boolean getChecked() {
            return checked;
        }

        public int getCommentCount() {
            return commentCount;
        }

        public String getCreateTime() {
            return createTime;
        }

        public String getCustomerDept() {
            return customerDept;
        }

        public String getCustomerHeadImage() {
            return customerHeadImage;
        }

        public String getCustomerName() {
            return customerName;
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

        public long getPostId() {
            return postId;
        }

        public String getPostSummary() {
            return postSummary;
        }

        public String getPostTitle() {
            return postTitle;
        }

        public int getPraiseCount() {
            return praiseCount;
        }

        public int getViewCount() {
            return viewCount;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }
    }
}
