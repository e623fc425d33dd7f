/*
 * Lists a count for each status as StatusCount pairs of ints. A status that is missing from the
 * list has no count here, and the list keeps whatever order it was stored in.
 */
package com.zalmevik.hiclass.model;

import java.util.List;

public class ExamCountResult extends CommonResult {
    private List<ExamCountResult.StatusCount> data;

    public List<ExamCountResult.StatusCount> getData() {
        return data;
    }

    public static class StatusCount {
        private int count;
        private int status;

        public int getCount() {
            return count;
        }

        public int getStatus() {
            return status;
        }
    }
}
