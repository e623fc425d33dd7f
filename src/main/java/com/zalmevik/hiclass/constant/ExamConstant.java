/*
 * Holds the integer codes for exams. There are separate groups for a participant's status, the
 * exam's own status, the pass result, the score display mode and the save-image flags. Each group
 * restarts near 0, so a value is only meaningful alongside its field.
 */
package com.zalmevik.hiclass.constant;

public class ExamConstant {
    public static final int STATUS_ALL = -1;
    public static final int STATUS_READY = 0;
    public static final int STATUS_ONGOING = 1;
    public static final int STATUS_REVIEWING = 2;
    public static final int STATUS_COMPLETE = 3;
    public static final int STATUS_ABSENT = 4;

    /**
     * EXAM_STATUS values describe the exam itself, while the STATUS values above describe a
     * participant's record.
     */
    public static final int EXAM_STATUS_ONGOING = 1;
    public static final int EXAM_STATUS_TERMINATED = 2;
    public static final int EXAM_STATUS_FILED = 3;
    public static final int EXAM_STATUS_UNPUBLISHED = 0;

    public static final int EXAM_PASS = 1;
    public static final int EXAM_NO_PASS = 0;
    public static final int EXAM_NO_RESULT = 2;

    public static final int SCORE_SHOW_NONE = 0;
    public static final int SCORE_SHOW_SCORE = 1;
    public static final int SCORE_SHOW_TAG = 2;
    /**
     * SCORE_SHOW_ALL is 3, which is numerically SCORE_SHOW_SCORE | SCORE_SHOW_TAG.
     */
    public static final int SCORE_SHOW_ALL = 3;

    public static final int EXAM_NO_NEED_SAVE_IMAGE = 0;
    public static final int EXAM_NEED_SAVE_IMAGE = 1;
    public static final int NO_SHOW_SAVE_IMAGE = 0;
    public static final int HAD_SHOWN_SAVE_IMAGE = 1;

}
