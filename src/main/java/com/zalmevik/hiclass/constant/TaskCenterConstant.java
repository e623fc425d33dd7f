/*
 * Holds task-center item type codes; they run from 1 to 6, then jump to 16 for evaluations.
 */
package com.zalmevik.hiclass.constant;

public class TaskCenterConstant {

    public static final int TYPE_EXAM = 1;

    public static final int TYPE_TRAINING = 2;

    public static final int TYPE_QUIZ = 3;

    public static final int TYPE_APPLY = 4;

    public static final int TYPE_COMMENT = 5;

    public static final int TYPE_LIVE = 6;

    public static final int TYPE_EVALUATION = 16;
}
