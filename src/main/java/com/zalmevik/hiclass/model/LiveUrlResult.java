/*
 * Adds a Data with a single url string; getData returns null when no Data was set.
 */
package com.zalmevik.hiclass.model;

public class LiveUrlResult extends CommonResult {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private String url;

        public String getUrl() {
            return url;
        }
    }
}
