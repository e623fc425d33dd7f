/*
 * Adds a nested Data to CommonResult whose pass value is kept as a String rather than a boolean,
 * so callers compare text.
 */
package com.zalmevik.hiclass.model;

public class FaceVerifyResult extends CommonResult {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private String pass;

        public String getPass() {
            return pass;
        }
    }
}
