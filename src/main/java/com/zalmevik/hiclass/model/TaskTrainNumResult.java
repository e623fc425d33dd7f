/*
 * Holds a msg string and a data object whose DataBean type declares no fields, so getData can only
 * tell whether data is present.
 */
package com.zalmevik.hiclass.model;

public class TaskTrainNumResult extends CommonResult {
    private TaskTrainNumResult.DataBean data;
    private String msg;

    public TaskTrainNumResult.DataBean getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public static class DataBean {
    }
}
