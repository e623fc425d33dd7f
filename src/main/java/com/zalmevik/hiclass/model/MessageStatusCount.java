/*
 * Adds a Data holding one int count to CommonResult; getData returns null until a Data is set.
 */
package com.zalmevik.hiclass.model;

public class MessageStatusCount extends CommonResult {
    private MessageStatusCount.Data data;

    public MessageStatusCount.Data getData() {
        return data;
    }

    public static class Data {
        private int count;

        public int getCount() {
            return count;
        }
    }
}
