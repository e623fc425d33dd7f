/*
 * Adds a list of Data entries to CommonResult, each pairing an int status with an int count.
 */
package com.zalmevik.hiclass.model;

import java.util.List;

public class LiveCountResult extends CommonResult {
    private List<LiveCountResult.Data> data;

    public List<LiveCountResult.Data> getData() {
        return data;
    }

    public static class Data {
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
