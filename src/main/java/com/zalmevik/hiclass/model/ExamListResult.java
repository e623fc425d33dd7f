/*
 * Carries a list of exams. Each ExamItem combines this class's own BaseInfo, a ControlParams with
 * the join window, allowed times and exam duration, a list of earlier attempt records, and an
 * ongoing flag. These nested types share names with types in CourseDetailModel, but they are
 * separate classes with different fields.
 */
package com.zalmevik.hiclass.model;

import java.util.List;

public class ExamListResult extends CommonResult {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class ControlParams {
        private int allowTimes;
        private int allowViewScore;
        private int examDuration;
        private long joinEndTime;
        private long joinStartTime;

        public int getAllowTimes() {
            return allowTimes;
        }

        public int getAllowViewScore() {
            return allowViewScore;
        }

        public int getExamDuration() {
            return examDuration;
        }

        public long getJoinEndTime() {
            return joinEndTime;
        }

        public long getJoinStartTime() {
            return joinStartTime;
        }
    }

    public static class ExamItem {
        /**
         * The unqualified BaseInfo and ControlParams here resolve to the nested classes of
         * ExamListResult, even though they are declared further down, because member classes are
         * in scope across the whole class body.
         */
        private BaseInfo baseInfo;
        private ExamListResult.ControlParams controlParams;
        private List<ExamListResult.ExamRecord> examRecordList;
        /**
         * ongoing is the only ExamItem field with a setter and starts as false, so code can work
         * out its value and store it after the item is built.
         */
        private boolean ongoing;

        public BaseInfo getBaseInfo() {
            return baseInfo;
        }

        public ExamListResult.ControlParams getControlParams() {
            return controlParams;
        }

        public List<ExamListResult.ExamRecord> getExamRecordList() {
            return examRecordList;
        }

        public boolean isOngoing() {
            return ongoing;
        }

        public void setOngoing(boolean ongoing) {
            this.ongoing = ongoing;
        }
    }

    /**
     * One submitted attempt: a float score and a long submitTime.
     */
    public static class ExamRecord {
        private float score;
        private long submitTime;

        public float getScore() {
            return score;
        }

        public long getSubmitTime() {
            return submitTime;
        }
    }

    public static class Data {
        private List<ExamListResult.ExamItem> examList;

        public List<ExamListResult.ExamItem> getExamList() {
            return examList;
        }
    }

    public static class BaseInfo {
        private String assignor;
        private int examStatus;
        private long id;
        private String name;
        /**
         * passScroe is a float while score is a double, so comparing them widens passScroe to
         * double. For example, 60.0f widens exactly to 60.0, but 0.1f widens to about
         * 0.10000000149, which is not equal to 0.1.
         */
        private float passScroe;
        private double score;
        private int status;
        private String tags;
        private int times;
        private boolean important;

        public String getAssignor() {
            return assignor;
        }

        public int getExamStatus() {
            return examStatus;
        }

        public long getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public float getPassScroe() {
            return passScroe;
        }

        public double getScore() {
            return score;
        }

        public int getStatus() {
            return status;
        }

        public String getTags() {
            return tags;
        }

        public int getTimes() {
            return times;
        }

        public boolean isImportant() {
            return important;
        }
    }
}
