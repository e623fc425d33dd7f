/*
 * Holds one int points value under data; callers must check getData for null before reading it,
 * since a missing object and 0 points differ.
 */
package com.zalmevik.hiclass.model;

public class UpdatePersonInfoModel extends CommonResult {
    private UpdatePersonInfoModel.DataBean data;

    public UpdatePersonInfoModel.DataBean getData() {
        return data;
    }

    public static class DataBean {
        private int points;

        public int getPoints() {
            return points;
        }
    }
}
