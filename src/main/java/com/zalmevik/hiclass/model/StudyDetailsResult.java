/*
 * Holds study records: data pairs a StudyTotal, with total class hours and credit, with a list of
 * StudyDetailSection entries, each grouping StudyDetail items under a date string. Data is the
 * only type here with constructors, and the others are read-only.
 */
package com.zalmevik.hiclass.model;

import java.util.ArrayList;
import java.util.List;

public class StudyDetailsResult extends CommonResult {
    private StudyDetailsResult.Data data;

    public StudyDetailsResult.Data getData() {
        return data;
    }

    public static class Data {
        private List<StudyDetailsResult.StudyDetailSection> detail;
        private StudyTotal total;

        /**
         * Leaves total and detail null; without it, declaring the two-argument constructor would
         * remove Java's implicit no-argument one.
         */
        public Data() {
        }

        /**
         * Stores the given total and detail references as they are, without copying them or
         * checking for null.
         */
        public Data(StudyTotal total, List<StudyDetailSection> detail) {
            this.total = total;
            this.detail = detail;
        }

        public List<StudyDetailsResult.StudyDetailSection> getDetail() {
            return detail;
        }

        public StudyTotal getTotal() {
            return total;
        }
    }

    public static class StudyDetail {
        private int classHours;
        /**
         * credit and totalCredit are floats; nothing here sums the sections into the total, so
         * totalCredit is stored, not computed from the details.
         */
        private float credit;
        private String source;
        private String title;

        public int getClassHours() {
            return classHours;
        }

        public float getCredit() {
            return credit;
        }

        public String getSource() {
            return source;
        }

        public String getTitle() {
            return title;
        }
    }

    public static class StudyDetailSection {
        private String date;
        /**
         * list is typed as ArrayList rather than List, so whatever fills it must supply an
         * ArrayList.
         */
        private ArrayList<StudyDetailsResult.StudyDetail> list;

        public String getDate() {
            return date;
        }

        public ArrayList<StudyDetailsResult.StudyDetail> getList() {
            return list;
        }
    }

    public static class StudyTotal {
        private int totalClassHours;
        private float totalCredit;

        public int getTotalClassHours() {
            return totalClassHours;
        }

        public float getTotalCredit() {
            return totalCredit;
        }
    }
}
