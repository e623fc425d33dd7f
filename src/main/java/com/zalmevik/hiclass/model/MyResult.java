/*
 * Holds a user's own page. Data pairs a BaseInfoBean profile with a list of LearningRecordListBean
 * entries, each linking a CourseKLDInfo with credit hours and duration. The CourseKLDInfo nested
 * here is a separate type from the classes of the same name in other results, with its own fields.
 */
package com.zalmevik.hiclass.model;

import java.util.List;

public class MyResult extends CommonResult {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class BaseInfoBean {
        private String autonomousOrgCode;
        private String birthday;
        /**
         * Credit, credit hours and points are Strings here, unlike the int creditHours on
         * LearningRecordListBean, so they need parsing before arithmetic.
         */
        private String credit;
        private String creditHours;
        private String department;
        private String faceId;
        private String headPic;
        private String name;
        private String points;
        private String post;
        private String sex;
        /**
         * The only numeric field in the profile, a long that reads 0 when unset.
         */
        private long venderId;

        public String getAutonomousOrgCode() {
            return autonomousOrgCode;
        }

        public String getBirthday() {
            return birthday;
        }

        public String getCredit() {
            return credit;
        }

        public String getCreditHours() {
            return creditHours;
        }

        public String getDepartment() {
            return department;
        }

        public String getFaceId() {
            return faceId;
        }

        public String getHeadPic() {
            return headPic;
        }

        public String getName() {
            return name;
        }

        public String getPoints() {
            return points;
        }

        public String getPost() {
            return post;
        }

        public String getSex() {
            return sex;
        }

        public long getVenderId() {
            return venderId;
        }
    }

    public static class DataBean {
        private MyResult.BaseInfoBean baseInfo;
        /**
         * Null when unset, since no empty list is created.
         */
        private List<MyResult.LearningRecordListBean> learningRecordList;

        public MyResult.BaseInfoBean getBaseInfo() {
            return baseInfo;
        }

        public List<MyResult.LearningRecordListBean> getLearningRecordList() {
            return learningRecordList;
        }
    }

    /**
     * Has the fields of LearningRecordResult.LearningRecord except updateTime, so it has no date
     * helpers.
     */
    public static class LearningRecordListBean {
        private CourseKLDInfo courseKLDInfo;
        private int creditHours;
        private int learnningDuration;

        public CourseKLDInfo getCourseKLDInfo() {
            return courseKLDInfo;
        }

        public int getCreditHours() {
            return creditHours;
        }

        public int getLearnningDuration() {
            return learnningDuration;
        }
    }

    /**
     * Adds coverPic, which LearningRecordResult.CourseKLDInfo lacks, and leaves out that class's
     * credit fields and suffixName.
     */
    public static class CourseKLDInfo {
        private long courseKLDId;
        private String courseKLDName;
        private int courseKLDType;
        private String coverPic;
        private int resourceType;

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

        public int getResourceType() {
            return resourceType;
        }
    }
}
