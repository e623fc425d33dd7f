/*
 * Holds a list of learning records, each pairing a CourseKLDInfo with credit hours, duration and
 * an update time. A record's date helpers pass updateTime to TimeUtil: getUpdateTimeStr asks it
 * for a day label and isToday for a same-day check. Both therefore depend on TimeUtil reading the
 * value in the unit the field holds.
 */
package com.zalmevik.hiclass.model;

import com.zalmevik.hiclass.util.TimeUtil;

import java.util.List;

public class LearningRecordResult extends CommonResult {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class LearningRecord {
        private CourseKLDInfo courseKLDInfo;
        private int creditHours;
        private int learnningDuration;
        /** In seconds; the day shown and the date headers come from it. */
        private long updateTime;

        public CourseKLDInfo getCourseKLDInfo() {
            return courseKLDInfo;
        }

        public int getCreditHours() {
            return creditHours;
        }

        public int getLearnningDuration() {
            return learnningDuration;
        }

        public long getUpdateTime() {
            return updateTime;
        }

        /**
         * Computed on each call from updateTime with nothing cached, so a setUpdateTime call
         * changes the next result.
         */
        public String getUpdateTimeStr() {
            return TimeUtil.getDayDate(updateTime);
        }

        public boolean isToday() {
            return TimeUtil.isToday(updateTime);
        }

        /**
         * The only setter in this file; the record's other fields and everything in CourseKLDInfo
         * keep the values they were given.
         */
        public void setUpdateTime(long updateTime) {
            this.updateTime = updateTime;
        }
    }

    public static class Data {
        private List<LearningRecordResult.LearningRecord> learningRecordList;

        public List<LearningRecordResult.LearningRecord> getLearningRecordList() {
            return learningRecordList;
        }
    }

    public static class CourseKLDInfo {
        private long courseKLDId;
        private String courseKLDName;
        private int courseKLDType;
        /**
         * credit is a String while creditHours and creditHoursUsed are ints, so credit needs
         * parsing before any arithmetic.
         */
        private String credit;
        private int creditHours;
        private int creditHoursUsed;
        private int resourceType;
        private String suffixName;

        public long getCourseKLDId() {
            return courseKLDId;
        }

        public String getCourseKLDName() {
            return courseKLDName;
        }

        public int getCourseKLDType() {
            return courseKLDType;
        }

        public String getCredit() {
            return credit;
        }

        public int getCreditHours() {
            return creditHours;
        }

        public int getCreditHoursUsed() {
            return creditHoursUsed;
        }

        public int getResourceType() {
            return resourceType;
        }

        public String getSuffixName() {
            return suffixName;
        }
    }
}
