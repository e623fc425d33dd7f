/*
 * Models a points task list result. Its DataBean holds two lists of the same TasklistBean type,
 * one daily and one recommended. Each entry records a task id, category, description, a maximum
 * count, a completed count, and int fields for completion and the ineffective-time state. Both
 * list getters create and store an empty list the first time they find none, so callers never
 * receive null.
 */
package com.zalmevik.hiclass.model;

import java.util.ArrayList;
import java.util.List;

public class PointsTaskListResult extends CommonResult {


    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private List<TasklistBean> dailyTasklist;
        private List<TasklistBean> recoTaskList;

        public List<TasklistBean> getDailyTasklist() {
            // Storing the new list means items added through the returned list stay, and later
            // calls return the same instance.
            if (dailyTasklist == null) {
                dailyTasklist = new ArrayList<>();
            }
            return dailyTasklist;
        }

        /**
         * Setting null is allowed; the next getter call then replaces it with a fresh empty list.
         */
        public void setDailyTasklist(List<TasklistBean> dailyTasklist) {
            this.dailyTasklist = dailyTasklist;
        }

        public List<TasklistBean> getRecoTaskList() {
            if (recoTaskList == null) {
                recoTaskList = new ArrayList<>();
            }
            return recoTaskList;
        }

        public void setRecoTaskList(List<TasklistBean> recoTaskList) {
            this.recoTaskList = recoTaskList;
        }

        /**
         * Shared by both lists, so the same fields describe daily and recommended tasks.
         */
        public static class TasklistBean {

            private long taskId;
            private String taskCategory;
            /**
             * maxNum and completeNum are stored independently, and nothing here keeps completeNum
             * at or below maxNum.
             */
            private int maxNum;
            private String taskDesc;
            private int completeNum;
            private int isCompleted;
            private int isIneffectiveTime;

            public long getTaskId() {
                return taskId;
            }

            public void setTaskId(long taskId) {
                this.taskId = taskId;
            }

            public String getTaskCategory() {
                return taskCategory;
            }

            public void setTaskCategory(String taskCategory) {
                this.taskCategory = taskCategory;
            }

            public int getMaxNum() {
                return maxNum;
            }

            public void setMaxNum(int maxNum) {
                this.maxNum = maxNum;
            }

            public String getTaskDesc() {
                return taskDesc;
            }

            public void setTaskDesc(String taskDesc) {
                this.taskDesc = taskDesc;
            }

            public int getCompleteNum() {
                return completeNum;
            }

            public void setCompleteNum(int completeNum) {
                this.completeNum = completeNum;
            }

            public int getIsCompleted() {
                return isCompleted;
            }

            public void setIsCompleted(int isCompleted) {
                this.isCompleted = isCompleted;
            }

            public int getIsIneffectiveTime() {
                return isIneffectiveTime;
            }

            public void setIsIneffectiveTime(int isIneffectiveTime) {
                this.isIneffectiveTime = isIneffectiveTime;
            }
        }
    }
}
