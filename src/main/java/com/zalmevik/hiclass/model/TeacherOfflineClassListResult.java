/*
 * Holds a list of offline classes under data along with a total; each OfflineCourse gives a class
 * id and name, a join count and an auth flag, all read-only.
 */
package com.zalmevik.hiclass.model;

import java.util.List;

public class TeacherOfflineClassListResult extends CommonResult {
    private TeacherOfflineClassListResult.Data data;

    public TeacherOfflineClassListResult.Data getData() {
        return data;
    }

    public static class Data {
        private List<TeacherOfflineClassListResult.OfflineCourse> list;
        private int total;

        public List<TeacherOfflineClassListResult.OfflineCourse> getList() {
            return list;
        }

        public int getTotal() {
            return total;
        }
    }

    public static class OfflineCourse {
        /**
         * joinNum is a string, not a number, so it must be parsed before any arithmetic.
         */
        private String joinNum;
        private long resClassId;
        private String resClassName;
        /**
         * auth is a boolean read through isAuth; it stays false unless set by other means.
         */
        private boolean auth;

        public String getJoinNum() {
            return joinNum;
        }

        public long getResClassId() {
            return resClassId;
        }

        public String getResClassName() {
            return resClassName;
        }

        public boolean isAuth() {
            return auth;
        }
    }
}
