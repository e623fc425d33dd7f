/*
 * Models a server result that describes one training as a whole: its name and texts, time span,
 * credit totals split into compulsory and elective, progress, and a few flags.
 * TrainingDetailResult wraps a single Data. Data is a plain holder with two boolean helpers that
 * read integer flags, and nothing here computes or checks one value against another.
 */
package com.zalmevik.hiclass.model;

/**
 * Holds at most one Data. It is null until setData is called, and getData returns it as is.
 */
public class TrainingDetailResult extends CommonResult {
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * Unlike the stage entries of the list result, this is not a tree node; it only carries
     * values.
     */
    public static class Data {
        private long trainId;
        private String trainName;
        private String trainComment;
        private String trainGoal;
        private String trainAudience;
        private long startTime;
        private long endTime;
        private double totalCredit;
        private double completedCredit;
        /**
         * Credit hours here are longs, while the task entries of the list result keep them as
         * ints, so moving a value from here into those needs a cast.
         */
        private long totalCreditHours;
        /**
         * Named completeCreditHours, not completedCreditHours, and its accessors follow the same
         * spelling.
         */
        private long completeCreditHours;
        /**
         * Compulsory and elective values are stored separately from totalCredit and
         * completedCredit; no code here checks that the parts add up to the totals.
         */
        private double compulsoryTotalCredit;
        private double electiveTotalCredit;
        private double compulsoryCurrentCredit;
        private double electiveCurrentCredit;
        private int totalNum;
        private int position;
        private String assigner;
        /**
         * Stored as an integer. isImportant reports true only for exactly 1, so 0 and 2 are both
         * false, and getIsImportant still returns the raw value.
         */
        private int isImportant;
        /**
         * Kept raw. isSync is true only when it equals 1: for example, 1 gives true and 0 gives
         * false.
         */
        private int syncProgress;
        /**
         * Stored as given. No range is enforced, so callers decide the scale.
         */
        private double progress;
        private String leaderNames;

        /**
         * A plain value with no derived use here; it defaults to 0 when never set.
         */
        private int points;

        public int getPoints() {
            return points;
        }

        public void setPoints(int points) {
            this.points = points;
        }

        /**
         * Boolean view of isImportant. The method shares the field's name, so the raw value is
         * read through getIsImportant instead.
         */
        public boolean isImportant() {
            return isImportant == 1;
        }

        /**
         * Boolean view of syncProgress; getSyncProgress returns the raw integer.
         */
        public boolean isSync() {
            return syncProgress == 1;
        }

        public long getTrainId() {
            return trainId;
        }

        public void setTrainId(long trainId) {
            this.trainId = trainId;
        }

        public String getTrainName() {
            return trainName;
        }

        public void setTrainName(String trainName) {
            this.trainName = trainName;
        }

        public String getTrainComment() {
            return trainComment;
        }

        public void setTrainComment(String trainComment) {
            this.trainComment = trainComment;
        }

        public String getTrainGoal() {
            return trainGoal;
        }

        public void setTrainGoal(String trainGoal) {
            this.trainGoal = trainGoal;
        }

        public String getTrainAudience() {
            return trainAudience;
        }

        public void setTrainAudience(String trainAudience) {
            this.trainAudience = trainAudience;
        }

        public long getStartTime() {
            return startTime;
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        public long getEndTime() {
            return endTime;
        }

        public void setEndTime(long endTime) {
            this.endTime = endTime;
        }

        public double getTotalCredit() {
            return totalCredit;
        }

        public void setTotalCredit(double totalCredit) {
            this.totalCredit = totalCredit;
        }

        public double getCompletedCredit() {
            return completedCredit;
        }

        public void setCompletedCredit(double completedCredit) {
            this.completedCredit = completedCredit;
        }

        public long getTotalCreditHours() {
            return totalCreditHours;
        }

        public void setTotalCreditHours(long totalCreditHours) {
            this.totalCreditHours = totalCreditHours;
        }

        public long getCompleteCreditHours() {
            return completeCreditHours;
        }

        public void setCompleteCreditHours(long completeCreditHours) {
            this.completeCreditHours = completeCreditHours;
        }

        public double getCompulsoryTotalCredit() {
            return compulsoryTotalCredit;
        }

        public void setCompulsoryTotalCredit(double compulsoryTotalCredit) {
            this.compulsoryTotalCredit = compulsoryTotalCredit;
        }

        public double getElectiveTotalCredit() {
            return electiveTotalCredit;
        }

        public void setElectiveTotalCredit(double electiveTotalCredit) {
            this.electiveTotalCredit = electiveTotalCredit;
        }

        public double getCompulsoryCurrentCredit() {
            return compulsoryCurrentCredit;
        }

        public void setCompulsoryCurrentCredit(double compulsoryCurrentCredit) {
            this.compulsoryCurrentCredit = compulsoryCurrentCredit;
        }

        public double getElectiveCurrentCredit() {
            return electiveCurrentCredit;
        }

        public void setElectiveCurrentCredit(double electiveCurrentCredit) {
            this.electiveCurrentCredit = electiveCurrentCredit;
        }

        public int getTotalNum() {
            return totalNum;
        }

        public void setTotalNum(int totalNum) {
            this.totalNum = totalNum;
        }

        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public double getProgress() {
            return progress;
        }

        public void setProgress(double progress) {
            this.progress = progress;
        }

        public String getAssigner() {
            return assigner;
        }

        public void setAssigner(String assigner) {
            this.assigner = assigner;
        }

        public int getIsImportant() {
            return isImportant;
        }

        public void setIsImportant(int isImportant) {
            this.isImportant = isImportant;
        }

        public int getSyncProgress() {
            return syncProgress;
        }

        public void setSyncProgress(int syncProgress) {
            this.syncProgress = syncProgress;
        }

        public String getLeaderNames() {
            return leaderNames;
        }

        public void setLeaderNames(String leaderNames) {
            this.leaderNames = leaderNames;
        }
    }
}
