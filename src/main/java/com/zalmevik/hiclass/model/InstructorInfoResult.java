/*
 * Holds one instructor's profile in Data: name, post, department, province and city, levels,
 * portrait URL, introduction, id and a list of Tag entries. Every field has only a getter.
 */
package com.zalmevik.hiclass.model;

import java.util.List;

public class InstructorInfoResult extends CommonResult {
    private InstructorInfoResult.Data data;

    public InstructorInfoResult.Data getData() {
        return data;
    }

    public static class Data {
        private String briefIntroduction;
        private String city;
        private String companyLevel;
        private String deptName;
        private String groupLevel;
        private String headPortraitUrl;
        /**
         * A long id that reads 0 when it was never set.
         */
        private long id;
        private String name;
        private String postName;
        private String province;
        /**
         * Null when unset, since no empty list is created, so iterate only after a null check.
         */
        private List<InstructorInfoResult.Tag> tagList;

        public String getBriefIntroduction() {
            return briefIntroduction;
        }

        public String getCity() {
            return city;
        }

        public String getCompanyLevel() {
            return companyLevel;
        }

        public String getDeptName() {
            return deptName;
        }

        public String getGroupLevel() {
            return groupLevel;
        }

        public String getHeadPortraitUrl() {
            return headPortraitUrl;
        }

        public long getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getPostName() {
            return postName;
        }

        public String getProvince() {
            return province;
        }

        public List<InstructorInfoResult.Tag> getTagList() {
            return tagList;
        }
    }

    /**
     * Each tag is an object holding one name string rather than a plain string.
     */
    public static class Tag {
        private String tagName;

        public String getTagName() {
            return tagName;
        }
    }
}
