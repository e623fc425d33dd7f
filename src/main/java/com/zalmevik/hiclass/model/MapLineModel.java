/*
 * Describes map paths as a response whose payload is a list of DataBean, one per way. Each way has
 * an id, a name, an int show-all flag and a list of WayDetailBean nodes. Each node names a post
 * and a level and carries int fields for the current-node and has-more states plus a task progress
 * value. Only getWayDetail does more than store or return a field.
 */
package com.zalmevik.hiclass.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 地图路径
 */
public class MapLineModel extends CommonResponse<List<MapLineModel.DataBean>> {

    public static class DataBean {

        private long wayId;
        private String wayName;
        private int isShowAll;
        private List<WayDetailBean> wayDetail;


        public long getWayId() {
            return wayId;
        }

        public void setWayId(long wayId) {
            this.wayId = wayId;
        }

        public String getWayName() {
            return wayName;
        }

        public void setWayName(String wayName) {
            this.wayName = wayName;
        }

        /**
         * Kept as an int rather than a boolean, so callers compare the raw number they were given.
         */
        public int getIsShowAll() {
            return isShowAll;
        }

        public void setIsShowAll(int isShowAll) {
            this.isShowAll = isShowAll;
        }

        /**
         * When the detail list was never set, a new empty list is returned but not stored, so
         * callers never get null, yet items added to that returned list are lost. After
         * setWayDetail, the same stored list is returned.
         */
        public List<WayDetailBean> getWayDetail() {
            if (wayDetail == null) {
                return new ArrayList<>();
            }
            return wayDetail;
        }

        public void setWayDetail(List<WayDetailBean> wayDetail) {
            this.wayDetail = wayDetail;
        }

        /**
         * One node on a way, identified by nodeId and tied to a train post, a post and a group
         * through separate ids.
         */
        public static class WayDetailBean {
            private long nodeId;
            private long trainPostId;
            private long postId;
            private long groupId;
            private String postName;
            private int levelId;
            private String levelName;
            private int isCurrentNode;
            private int hasMore;
            private double taskProgress;


            public long getNodeId() {
                return nodeId;
            }

            public void setNodeId(long nodeId) {
                this.nodeId = nodeId;
            }

            public long getTrainPostId() {
                return trainPostId;
            }

            public void setTrainPostId(long trainPostId) {
                this.trainPostId = trainPostId;
            }

            public void setPostId(long postId) {
                this.postId = postId;
            }

            public long getPostId() {
                return postId;
            }

            public String getPostName() {
                return postName;
            }

            public void setPostName(String postName) {
                this.postName = postName;
            }

            public long getGroupId() {
                return groupId;
            }

            public void setGroupId(long groupId) {
                this.groupId = groupId;
            }

            public int getLevelId() {
                return levelId;
            }

            public void setLevelId(int levelId) {
                this.levelId = levelId;
            }

            public int getIsCurrentNode() {
                return isCurrentNode;
            }

            public void setIsCurrentNode(int isCurrentNode) {
                this.isCurrentNode = isCurrentNode;
            }

            public int getHasMore() {
                return hasMore;
            }

            public void setHasMore(int hasMore) {
                this.hasMore = hasMore;
            }

            /**
             * Kept as a double with no range check, so whatever value was set is returned
             * unchanged.
             */
            public double getTaskProgress() {
                return taskProgress;
            }

            public void setTaskProgress(double taskProgress) {
                this.taskProgress = taskProgress;
            }

            public String getLevelName() {
                return levelName;
            }

            public void setLevelName(String levelName) {
                this.levelName = levelName;
            }
        }
    }
}
