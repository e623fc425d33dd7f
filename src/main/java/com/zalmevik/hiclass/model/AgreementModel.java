/*
 * Holds an agreement text and its update time as public fields.
 */
package com.zalmevik.hiclass.model;

public class AgreementModel {

    public static class Data {
        public String content;
        public long updateTime;
    }
}
