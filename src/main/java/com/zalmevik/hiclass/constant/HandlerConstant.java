/*
 * Holds Handler message codes and long timing values for the learning-progress and reporting
 * flows; the codes are grouped in the 1000s, 2000s and 3000s.
 */
package com.zalmevik.hiclass.constant;

public class HandlerConstant {

    public static final int UPDATE_ONGOING = 2001;

    public static final int CHANGE_LEARNING_PROGRESS = 3003;

    public static final int SPLASH_SHOW_POP = 1001;

    /**
     * Declared as long rather than int, unlike the message codes, so it can be passed directly as
     * a delay value.
     */
    public static final long REPORT_INTERVAL = 30000;

    public static final int NOT_OPERATION_INTERVAL = 3001;

    public static final int REPORT_LEARNING_PROGRESS = 3002;

    /**
     * This is an alias of CHANGE_LEARNING_PROGRESS, so a handler receives the same what value for
     * both names and cannot distinguish them.
     */
    public static final int HIDE_SWITCH_PAGE = CHANGE_LEARNING_PROGRESS;

    public static final int REPORT_LEARNING_DURATION = 3004;

    public static final int WEBVIEW_REPORT_LEARNING_PROGRESS = 3005;

    public static final int CREDIT_PROGRESS_UPDATE = 3006;

    public static final long REPORT_LEARNING_TIME = 1000;
}
