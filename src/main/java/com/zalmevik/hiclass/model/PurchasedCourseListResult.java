/*
 * Holds a list of purchased courses under data.list; each PurchasedCourse gives a cover, a name,
 * an order id, a resource id, a price and a score, a learner count and int codes for type,
 * resource type and deletion. All fields are read-only.
 */
package com.zalmevik.hiclass.model;

import java.util.List;

public class PurchasedCourseListResult extends CommonResult {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class PurchasedCourse {
        private String coverPic;
        /**
         * delFlag is an int code; nothing here maps its values or filters deleted entries out of
         * the list.
         */
        private int delFlag;
        private int learnUserCount;
        /**
         * orderId is a string while resourceId is a long, so the two ids are not interchangeable.
         */
        private String orderId;
        /**
         * price and score are doubles, so a value such as 0.1 is held in binary and needs rounding
         * for exact display.
         */
        private double price;
        private long resourceId;
        private String resourceName;
        /**
         * resourceType and type are separate int fields; nothing here links one to the other.
         */
        private int resourceType;
        private double score;
        private int type;

        public String getCoverPic() {
            return coverPic;
        }

        public int getDelFlag() {
            return delFlag;
        }

        public int getLearnUserCount() {
            return learnUserCount;
        }

        public String getOrderId() {
            return orderId;
        }

        public double getPrice() {
            return price;
        }

        public long getResourceId() {
            return resourceId;
        }

        public String getResourceName() {
            return resourceName;
        }

        public int getResourceType() {
            return resourceType;
        }

        public double getScore() {
            return score;
        }

        public int getType() {
            return type;
        }
    }

    public static class Data {
        private List<PurchasedCourseListResult.PurchasedCourse> list;

        public List<PurchasedCourseListResult.PurchasedCourse> getList() {
            return list;
        }
    }
}
