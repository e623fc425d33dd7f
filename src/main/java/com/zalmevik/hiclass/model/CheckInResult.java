/*
 * Holds the points returned for a check-in; points is 0 when it was not set.
 */
package com.zalmevik.hiclass.model;

public class CheckInResult extends CommonResult {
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
