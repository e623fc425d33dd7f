/*
 * Carries one Employee as its data block: name, picture URL, department number, face id, an org
 * code and a long venderId, all read only through getters.
 */
package com.zalmevik.hiclass.model;

public class EmployeeDetail extends CommonResult {
    private Employee data;

    public Employee getData() {
        return data;
    }

    public static class Employee {
        private String autonomousOrgCode;
        private String deptNumber;
        private String faceId;
        private String name;
        private String picUrl;
        /**
         * venderId is a long, so an absent value reads as 0.
         */
        private long venderId;

        public String getAutonomousOrgCode() {
            return autonomousOrgCode;
        }

        public String getDeptNumber() {
            return deptNumber;
        }

        public String getFaceId() {
            return faceId;
        }

        public String getName() {
            return name;
        }

        public String getPicUrl() {
            return picUrl;
        }

        public long getVenderId() {
            return venderId;
        }
    }
}
