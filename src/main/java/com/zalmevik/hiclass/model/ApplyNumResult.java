/*
 * Three application counts, done, overdue and to do. Each count is 0 when it was not set, and
 * getData returns null when there is no data object.
 */
package com.zalmevik.hiclass.model;

public class ApplyNumResult extends CommonResult {
    private ApplyNumResult.Data data;

    public ApplyNumResult.Data getData() {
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
