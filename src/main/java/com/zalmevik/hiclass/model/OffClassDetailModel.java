/*
 * Describes one offline class. Data carries timing, lecturer details, location, trainees, ratings,
 * rewards, reference materials and sub-tasks that reuse ScheduleResult.Task. Reference materials
 * can list TransFile entries, each a single file URL, and ClassPerform entries pair points with a
 * reason. Besides data, the class keeps its own msg string.
 */
package com.zalmevik.hiclass.model;

import java.util.List;

public class OffClassDetailModel extends CommonResult {
    private OffClassDetailModel.Data data;
    private String msg;

    public OffClassDetailModel.Data getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public static class ClassPerform {
        /**
         * Points are a float here, while Data's rewardPoints is a String, so the two need
         * converting before they can be added.
         */
        private float points;
        private String reason;

        public float getPoints() {
            return points;
        }

        public String getReason() {
            return reason;
        }
    }

    public static class Data {
        /**
         * classDuration and curTime are longs while startTime and endTime are ints; Java widens
         * the ints when they meet in arithmetic, so curTime - startTime is computed as a long.
         */
        private long classDuration;
        private List<OffClassDetailModel.ClassPerform> classPerformRating;
        private String comment;
        private long curTime;
        private int endTime;
        private String lecturePicUrl;
        private long lecturerId;
        private String lecturerInfo;
        private String lecturerName;
        private String lecturerPost;
        private String location;
        private String name;
        private List<OffClassDetailModel.ReferenceMaterial> referenceMaterials;
        /**
         * Rewards use three types: rewardCredit is a double, while rewardCreditHours and
         * rewardPoints are Strings.
         */
        private double rewardCredit;
        private String rewardCreditHours;
        private String rewardPoints;
        /**
         * score and scoreGroup are ints that read 0 when unset, so an unset score looks the same
         * as a score of 0.
         */
        private int score;
        private int scoreGroup;
        private int startTime;
        /**
         * Reuses ScheduleResult.Task, so changes to that class change what this list holds.
         */
        private List<ScheduleResult.Task> subTasks;
        private String trainees;

        public long getClassDuration() {
            return classDuration;
        }

        public List<OffClassDetailModel.ClassPerform> getClassPerformRating() {
            return classPerformRating;
        }

        public String getComment() {
            return comment;
        }

        public long getCurTime() {
            return curTime;
        }

        public int getEndTime() {
            return endTime;
        }

        public String getLecturePicUrl() {
            return lecturePicUrl;
        }

        public long getLecturerId() {
            return lecturerId;
        }

        public String getLecturerInfo() {
            return lecturerInfo;
        }

        public String getLecturerName() {
            return lecturerName;
        }

        public String getLecturerPost() {
            return lecturerPost;
        }

        public String getLocation() {
            return location;
        }

        public String getName() {
            return name;
        }

        public List<OffClassDetailModel.ReferenceMaterial> getReferenceMaterials() {
            return referenceMaterials;
        }

        public double getRewardCredit() {
            return rewardCredit;
        }

        public String getRewardCreditHours() {
            return rewardCreditHours;
        }

        public String getRewardPoints() {
            return rewardPoints;
        }

        public int getScore() {
            return score;
        }

        public int getScoreGroup() {
            return scoreGroup;
        }

        public int getStartTime() {
            return startTime;
        }

        public List<ScheduleResult.Task> getSubTasks() {
            return subTasks;
        }

        public String getTrainees() {
            return trainees;
        }
    }

    public static class ReferenceMaterial {
        /**
         * A material has its own url and may also list transFiles, each with its own fileUrl, so
         * one material can point to several files.
         */
        private String docType;
        private String name;
        private List<OffClassDetailModel.TransFile> transFiles;
        private int type;
        private String url;

        public String getDocType() {
            return docType;
        }

        public String getName() {
            return name;
        }

        public List<OffClassDetailModel.TransFile> getTransFiles() {
            return transFiles;
        }

        public int getType() {
            return type;
        }

        public String getUrl() {
            return url;
        }
    }

    /**
     * Wraps one file URL; a material's list of these is null when never set.
     */
    public static class TransFile {
        private String fileUrl;

        public String getFileUrl() {
            return fileUrl;
        }
    }
}
