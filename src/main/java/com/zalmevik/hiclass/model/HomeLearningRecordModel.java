/*
 * Wraps an empty DataBean in CommonResult, so the data object carries no fields of its own.
 */
package com.zalmevik.hiclass.model;

public class HomeLearningRecordModel extends CommonResult {
    private HomeLearningRecordModel.DataBean data;

    public HomeLearningRecordModel.DataBean getData() {
        return data;
    }

    public static class DataBean {
    }
}
