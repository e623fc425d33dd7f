/*
 * Four counts: courses, papers, questions and registers. They sit in one data object, and each is
 * 0 when it was not set.
 */
package com.zalmevik.hiclass.model;

public class AuditCountResult extends CommonResult {
    private AuditCountResult.Data data;

    public AuditCountResult.Data getData() {
        return data;
    }

    public static class Data {
        private int coursesCount;
        private int papersCount;
        private int questionsCount;
        private int registersCount;

        public int getCoursesCount() {
            return coursesCount;
        }

        public int getPapersCount() {
            return papersCount;
        }

        public int getQuestionsCount() {
            return questionsCount;
        }

        public int getRegistersCount() {
            return registersCount;
        }
    }
}
