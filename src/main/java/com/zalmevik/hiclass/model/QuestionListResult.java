/*
 * Holds one page of questions: data carries a questionList and a total, and each Question gives an
 * action id and name, start and end times, points, a state code and a terminated flag.
 */
package com.zalmevik.hiclass.model;

import java.util.List;

public class QuestionListResult extends CommonResult {
    private QuestionListResult.Data data;

    public QuestionListResult.Data getData() {
        return data;
    }

    public static class Data {
        private List<QuestionListResult.Question> questionList;
        /**
         * total is stored apart from questionList; nothing here checks that it matches the list's
         * size.
         */
        private int total;

        public List<QuestionListResult.Question> getQuestionList() {
            return questionList;
        }

        public int getTotal() {
            return total;
        }
    }

    public static class Question {
        private long actionId;
        private String actionName;
        /**
         * startTime and endTime are longs read as given; nothing here compares them with the
         * current time or with each other.
         */
        private long endTime;
        private int points;
        private long startTime;
        /**
         * state is an int code and terminated a separate boolean; nothing here derives one from
         * the other.
         */
        private int state;
        private boolean terminated;

        public long getActionId() {
            return actionId;
        }

        public String getActionName() {
            return actionName;
        }

        public long getEndTime() {
            return endTime;
        }

        public int getPoints() {
            return points;
        }

        public long getStartTime() {
            return startTime;
        }

        public int getState() {
            return state;
        }

        public boolean isTerminated() {
            return terminated;
        }
    }
}
