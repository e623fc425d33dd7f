/*
 * Holds a calendar of offline training: data carries a list of CalendarTrain entries and a total.
 * Each train gives a name and a trainCategory code and holds a list of CalendarCourse classes,
 * each with a place, a name and start and end times.
 */
package com.zalmevik.hiclass.model;

import java.util.List;

public class TeacherOfflineCalendarListResult extends CommonResult {
    private TeacherOfflineCalendarListResult.Data data;

    public TeacherOfflineCalendarListResult.Data getData() {
        return data;
    }

    public static class CalendarCourse {
        /**
         * classStartTime and classEndTime are ints, unlike the long times in other results here,
         * so they cannot hold millisecond epoch values; nothing here states their unit.
         */
        private int classEndTime;
        private String classPlace;
        private int classStartTime;
        private String resClassName;

        public int getClassEndTime() {
            return classEndTime;
        }

        public String getClassPlace() {
            return classPlace;
        }

        public int getClassStartTime() {
            return classStartTime;
        }

        public String getResClassName() {
            return resClassName;
        }
    }

    public static class CalendarTrain {
        /**
         * classes belongs to one train, so a calendar view reaches each class through data, then
         * the train, then this list, checking each level for null.
         */
        private List<TeacherOfflineCalendarListResult.CalendarCourse> classes;
        private int trainCategory;
        private String trainName;

        public List<TeacherOfflineCalendarListResult.CalendarCourse> getClasses() {
            return classes;
        }

        public int getTrainCategory() {
            return trainCategory;
        }

        public String getTrainName() {
            return trainName;
        }
    }

    public static class Data {
        private List<TeacherOfflineCalendarListResult.CalendarTrain> list;
        /**
         * total is stored apart from list; nothing here checks it against the list's size.
         */
        private int total;

        public List<TeacherOfflineCalendarListResult.CalendarTrain> getList() {
            return list;
        }

        public int getTotal() {
            return total;
        }
    }
}
