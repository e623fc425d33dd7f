/*
 * Carries a list whose entries each wrap one CourseDetailModel.CourseInfo under courseKLD. It has
 * the same shape as CourseListResult but its own wrapper type, so entries of one cannot be passed
 * where the other is expected.
 */
package com.zalmevik.hiclass.model;

import java.util.List;

public class CourseListModel extends CommonResult {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class CourseInfoHome {
        private CourseDetailModel.CourseInfo courseKLD;

        public CourseDetailModel.CourseInfo getCourseKLD() {
            return courseKLD;
        }
    }

    public static class Data {
        private List<CourseListModel.CourseInfoHome> courseKLDList;

        public List<CourseListModel.CourseInfoHome> getCourseKLDList() {
            return courseKLDList;
        }
    }
}
