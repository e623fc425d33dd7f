/*
 * Describes one top item by three ints, an icon resource, a title resource and a task type, each
 * set and read through its own accessor. Nothing here checks that the resource values are valid or
 * that the task type is known.
 */
package com.zalmevik.hiclass.model;

public class TaskCenterTopItem {
    private int iconRes;
    private int taskType;
    private int titleRes;

    public int getIconRes() {
        return iconRes;
    }

    public int getTaskType() {
        return taskType;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public void setTaskType(int taskType) {
        this.taskType = taskType;
    }

    public void setTitleRes(int titleRes) {
        this.titleRes = titleRes;
    }
}
