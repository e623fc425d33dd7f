/*
 * Summarises notes per course item. Data holds a list of LearningNoteOverview entries, each a
 * CourseKLDInfo with the number of notes on it. Its CourseKLDInfo has the same five fields as
 * MyResult.CourseKLDInfo but is a separate type, so one cannot be passed where the other is
 * expected.
 */
package com.zalmevik.hiclass.model;

import java.util.List;

public class NoteOverviewResult extends CommonResult {
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class CourseKLDInfo {
        private long courseKLDId;
        private String courseKLDName;
        private int courseKLDType;
        private String coverPic;
        private int resourceType;

        public long getCourseKLDId() {
            return courseKLDId;
        }

        public String getCourseKLDName() {
            return courseKLDName;
        }

        public int getCourseKLDType() {
            return courseKLDType;
        }

        public String getCoverPic() {
            return coverPic;
        }

        public int getResourceType() {
            return resourceType;
        }
    }

    public static class Data {
        private List<NoteOverviewResult.LearningNoteOverview> notesOverviewList;

        public List<NoteOverviewResult.LearningNoteOverview> getNotesOverviewList() {
            return notesOverviewList;
        }
    }

    public static class LearningNoteOverview {
        private NoteOverviewResult.CourseKLDInfo courseKLDInfo;
        /**
         * An int count that reads 0 both when there are no notes and when the value was never set.
         */
        private int notesNum;

        public NoteOverviewResult.CourseKLDInfo getCourseKLDInfo() {
            return courseKLDInfo;
        }

        public int getNotesNum() {
            return notesNum;
        }
    }
}
