/*
 * Holds one boolean under data, preventRecordScreen; when data is null a caller has no value at
 * all, which differs from false.
 */
package com.zalmevik.hiclass.model;

public class SecurityResult extends CommonResult {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private boolean preventRecordScreen;

        public boolean isPreventRecordScreen() {
            return preventRecordScreen;
        }
    }
}
