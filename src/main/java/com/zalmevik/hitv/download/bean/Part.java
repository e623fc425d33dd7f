package com.zalmevik.hitv.download.bean;

import java.io.Serializable;

/**
 * One byte range of a task's file, downloaded by one thread: where it begins, how long it is,
 * and how much of it is done.
 */
public class Part implements Serializable {
    private static final long serialVersionUID = 1L;

    private final long begin;
    private final long length;
    private volatile long currentLength;
    private final long taskId;
    private final int index;

    public Part(long begin, long length, long currentLength, long taskId, int index) {
        this.begin = begin;
        this.length = length;
        this.currentLength = currentLength;
        this.taskId = taskId;
        this.index = index;
    }

    public long getBegin() {
        return begin;
    }

    public long getLength() {
        return length;
    }

    public long getCurrentLength() {
        return currentLength;
    }

    public void setCurrentLength(long currentLength) {
        this.currentLength = currentLength;
    }

    public boolean isFinished() {
        return length > 0 && currentLength >= length;
    }

    /** The name of the part's own file: task id and part index. */
    public String getPartName() {
        return taskId + "_" + index + ".part";
    }
}
