/*
 * Training schedule response nested three deep: Data holds a list of Course, and each Course holds
 * a list of CourseExtra entries with place and times. Any of these lists is null when it was not
 * set, and no getter replaces null with an empty list.
 */
package com.zalmevik.hiclass.model;

import java.util.List;

public class ApplyTrainingArrangementsResult extends CommonResult {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Course {
        private List<ApplyTrainingArrangementsResult.CourseExtra> classStages;
        private String lecturerName;
        private String resClassName;
        /**
         * An int code whose values are not defined here.
         */
        private int taskType;

        public List<ApplyTrainingArrangementsResult.CourseExtra> getClassStages() {
            return classStages;
        }

        public String getLecturerName() {
            return lecturerName;
        }

        public String getResClassName() {
            return resClassName;
        }

        public int getTaskType() {
            return taskType;
        }
    }

    public static class CourseExtra {
        private long endTime;
        private String place;
        /**
         * No check here orders startTime before endTime.
         */
        private long startTime;

        public long getEndTime() {
            return endTime;
        }

        public String getPlace() {
            return place;
        }

        public long getStartTime() {
            return startTime;
        }
    }

    public static class Data {
        private List<ApplyTrainingArrangementsResult.Course> list;

        public List<ApplyTrainingArrangementsResult.Course> getList() {
            return list;
        }
    }
}
