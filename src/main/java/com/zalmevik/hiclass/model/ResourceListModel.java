/*
 * Holds a list of CourseDetailModel.CourseInfo entries under data.content, alongside an ErrorInfo
 * in errorBean; it declares no course fields of its own, so that nested type decides what each
 * entry holds.
 */
package com.zalmevik.hiclass.model;

import java.util.List;

public class ResourceListModel extends CommonResult {
    private Data data;
    private ErrorInfo errorBean;

    public Data getData() {
        return data;
    }

    public ErrorInfo getErrorBean() {
        return errorBean;
    }

    public static class Data {
        private List<CourseDetailModel.CourseInfo> content;

        public List<CourseDetailModel.CourseInfo> getContent() {
            return content;
        }
    }
}
