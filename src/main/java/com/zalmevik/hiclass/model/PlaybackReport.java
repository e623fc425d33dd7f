/*
 * Bundles the values of one playback report: a lesson id, a current position, start and end times
 * and a type, each writable through its own setter, plus duration and source, which have getters
 * only.
 */
package com.zalmevik.hiclass.model;

public class PlaybackReport {
    private long currentPosition;
    /**
     * duration and source have no setter, so a report built here through its setters returns 0 for
     * both.
     */
    private int duration;
    private long endTime;
    private long liveLessonId;
    private int source;
    private long startTime;
    private int type;

    public long getCurrentPosition() {
        return currentPosition;
    }

    public int getDuration() {
        return duration;
    }

    public long getEndTime() {
        return endTime;
    }

    public long getLiveLessonId() {
        return liveLessonId;
    }

    public int getSource() {
        return source;
    }

    public long getStartTime() {
        return startTime;
    }

    public int getType() {
        return type;
    }

    public void setCurrentPosition(long currentPosition) {
        this.currentPosition = currentPosition;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setLiveLessonId(long liveLessonId) {
        this.liveLessonId = liveLessonId;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setType(int type) {
        this.type = type;
    }
}
