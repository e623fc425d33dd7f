/*
 * Holds three training counts under data, done, in progress and to-do. Each is an int that reads 0
 * when not set, and nothing here sums them or checks them against a list.
 */
package com.zalmevik.hiclass.model;

public class TrainingNumResult extends CommonResult {
    private TrainingNumResult.Data data;

    public TrainingNumResult.Data getData() {
        return data;
    }

    public static class Data {
        private int doneNum;
        private int inProgressNum;
        private int todoNum;

        public int getDoneNum() {
            return doneNum;
        }

        public int getInProgressNum() {
            return inProgressNum;
        }

        public int getTodoNum() {
            return todoNum;
        }
    }
}
