/*
 * Result whose data body declares no fields, so only CommonResult's own content can be read.
 */
package com.zalmevik.hiclass.model;

public class ApplyGradeModel extends CommonResult {
    private ApplyGradeModel.DataBean data;

    public ApplyGradeModel.DataBean getData() {
        return data;
    }

    public static class DataBean {
    }
}
