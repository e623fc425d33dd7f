/*
 * Models a server result carrying a single file URL.
 */
package com.zalmevik.hiclass.model;

public class VrPlayUrlResult extends CommonResult {
    public Data data;

    public static class Data {
        public String fileUrl;
    }
}
