/*
 * Holds a list of trainings under data.list. Each Item gives ids, start and end times, status,
 * category, type and level codes, progress and result values, an assigner name and four boolean
 * flags. status is the only field with a setter, so a caller can change it in place after the item
 * is filled while every other field stays read-only.
 */
package com.zalmevik.hiclass.model;

import java.util.List;

public class TrainingListResult extends CommonResult {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Item {
        private long endTime;
        /**
         * Each item carries both registerId and trainId; nothing here relates one to the other.
         */
        private long registerId;
        private long startTime;
        private int status;
        private String trainAssigner;
        private int trainCat;
        private int trainConclusion;
        private long trainId;
        private int trainLevel;
        private String trainName;
        /**
         * trainProgress and trainResult are doubles read as given; nothing here fixes their range.
         */
        private double trainProgress;
        private double trainResult;
        private int trainType;
        /**
         * The four flags assigned, classic, important and terminated default to false when not
         * set.
         */
        private boolean assigned;
        private boolean classic;
        private boolean important;
        private boolean terminated;

        public long getEndTime() {
            return endTime;
        }

        public long getRegisterId() {
            return registerId;
        }

        public long getStartTime() {
            return startTime;
        }

        public int getStatus() {
            return status;
        }

        public String getTrainAssigner() {
            return trainAssigner;
        }

        public int getTrainCat() {
            return trainCat;
        }

        public int getTrainConclusion() {
            return trainConclusion;
        }

        public long getTrainId() {
            return trainId;
        }

        public int getTrainLevel() {
            return trainLevel;
        }

        public String getTrainName() {
            return trainName;
        }

        public double getTrainProgress() {
            return trainProgress;
        }

        public double getTrainResult() {
            return trainResult;
        }

        public int getTrainType() {
            return trainType;
        }

        public boolean isAssigned() {
            return assigned;
        }

        public boolean isClassic() {
            return classic;
        }

        public boolean isImportant() {
            return important;
        }

        public boolean isTerminated() {
            return terminated;
        }

        /**
         * Changes only this item's status and leaves the list and other items untouched; no value
         * is checked, so any int is accepted.
         */
        public void setStatus(int status) {
            this.status = status;
        }
    }

    public static class Data {
        private List<TrainingListResult.Item> list;

        public List<TrainingListResult.Item> getList() {
            return list;
        }
    }
}
