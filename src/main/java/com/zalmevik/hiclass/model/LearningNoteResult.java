/*
 * Holds a list of learning notes inside Data. Each note has content, an id, an update time and an
 * int majorFlag, which is the only note field with a setter.
 */
package com.zalmevik.hiclass.model;

import java.util.List;

public class LearningNoteResult extends CommonResult {
    private Data data;

    public Data getData() {
        return data;
    }

    /**
     * Replaces the whole payload; the note list itself has no setter.
     */
    public void setData(Data data) {
        this.data = data;
    }

    public static class Data {
        private List<LearningNoteResult.LearningNotes> learningNotesList;

        public List<LearningNoteResult.LearningNotes> getLearningNotesList() {
            return learningNotesList;
        }
    }

    public static class LearningNotes {
        private String content;
        private long id;
        private int majorFlag;
        private long updateTime;

        public String getContent() {
            return content;
        }

        public long getId() {
            return id;
        }

        public int getMajorFlag() {
            return majorFlag;
        }

        public long getUpdateTime() {
            return updateTime;
        }

        /**
         * Changes the flag on this note object in place, so every list holding the same object
         * sees the new value.
         */
        public void setMajorFlag(int majorFlag) {
            this.majorFlag = majorFlag;
        }
    }
}
