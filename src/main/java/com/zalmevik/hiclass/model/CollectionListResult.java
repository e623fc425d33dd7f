/*
 * Collected items: Data holds a list of Collection. Each Collection pairs its own id and update
 * time with a CourseKLDInfo that describes the collected item.
 */
package com.zalmevik.hiclass.model;

import java.util.List;

public class CollectionListResult extends CommonResult {
    private CollectionListResult.Data data;

    public CollectionListResult.Data getData() {
        return data;
    }

    public static class Collection {
        /**
         * Null for an entry when it was not set, and getCourseKLDInfo does no check.
         */
        private CollectionListResult.CourseKLDInfo courseKLDInfo;
        /**
         * The collection entry's own id, separate from CourseKLDInfo's courseKLDId.
         */
        private long id;
        private long updateTime;

        public CollectionListResult.CourseKLDInfo getCourseKLDInfo() {
            return courseKLDInfo;
        }

        public long getId() {
            return id;
        }

        public long getUpdateTime() {
            return updateTime;
        }
    }

    public static class CourseKLDInfo {
        private long courseKLDId;
        private String courseKLDName;
        /**
         * courseKLDType and resourceType are int codes whose values are not defined here.
         */
        private int courseKLDType;
        private String coverPic;
        private int learnersNum;
        private int resourceType;
        /**
         * score is a double; learnersNum is an int.
         */
        private double score;

        public long getCourseKLDId() {
            return courseKLDId;
        }

        public String getCourseKLDName() {
            return courseKLDName;
        }

        public int getCourseKLDType() {
            return courseKLDType;
        }

        public String getCoverPic() {
            return coverPic;
        }

        public int getLearnersNum() {
            return learnersNum;
        }

        public int getResourceType() {
            return resourceType;
        }

        public double getScore() {
            return score;
        }
    }

    public static class Data {
        private List<CollectionListResult.Collection> collectionList;

        public List<CollectionListResult.Collection> getCollectionList() {
            return collectionList;
        }
    }
}
