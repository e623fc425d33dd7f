/*
 * Same nesting as CourseListModel but with CourseKLD as the wrapper: data holds courseKLDList, and
 * each item gives its CourseDetailModel.CourseInfo through getCourseKLD(), which returns null when
 * the item came without one.
 */
package com.zalmevik.hiclass.model;

import java.util.List;

public class CourseListResult extends CommonResult {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class CourseKLD {
        private CourseDetailModel.CourseInfo courseKLD;

        public CourseDetailModel.CourseInfo getCourseKLD() {
            return courseKLD;
        }
    }

    public static class Data {
        private List<CourseListResult.CourseKLD> courseKLDList;

        public List<CourseListResult.CourseKLD> getCourseKLDList() {
            return courseKLDList;
        }
    }
}
