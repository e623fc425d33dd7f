/*
 * Adds one data block to the common result fields; the block holds a single int points, which
 * reads 0 when unset.
 */
package com.zalmevik.hiclass.model;

public class CreateLearningNotesResult extends CommonResult {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private int points;

        public int getPoints() {
            return points;
        }
    }
}
