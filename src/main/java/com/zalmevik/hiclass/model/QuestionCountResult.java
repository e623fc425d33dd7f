/*
 * Holds three counts under data, done, overdue and to-do. Each is an int that reads 0 when not
 * set, so a missing data object and zero counts are told apart only by checking getData for null.
 */
package com.zalmevik.hiclass.model;

public class QuestionCountResult extends CommonResult {
    private QuestionCountResult.Data data;

    public QuestionCountResult.Data getData() {
        return data;
    }

    public static class Data {
        private int doneNum;
        private int overdueNum;
        private int todoNum;

        public int getDoneNum() {
            return doneNum;
        }

        public int getOverdueNum() {
            return overdueNum;
        }

        public int getTodoNum() {
            return todoNum;
        }
    }
}
