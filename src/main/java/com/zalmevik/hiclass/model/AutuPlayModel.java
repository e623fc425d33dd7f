/*
 * isFee is an int code, not a boolean, and learningRate comes as a String rather than a number.
 */
package com.zalmevik.hiclass.model;

public class AutuPlayModel extends CommonResult {
    private AutuPlayModel.DataBean data;

    public AutuPlayModel.DataBean getData() {
        return data;
    }

    public static class DataBean {
        private int isFee;
        private String learningRate;

        public int getIsFee() {
            return isFee;
        }

        public String getLearningRate() {
            return learningRate;
        }
    }
}
