/*
 * Models a server result holding one scene course's ids, name, creator details and description,
 * all in public fields with no logic.
 */
package com.zalmevik.hiclass.model;

public class VrDetailResult extends CommonResult {
    public Data data;

    public static class Data {
        public long sceneCourseId;
        public long taskId;
        public String name;
        public String creator;
        public String creatorName;
        public String creatorDepartment;
        public String desc;
    }
}
