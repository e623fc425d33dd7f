/*
 * Lists integer codes for course item types, resource file types and video definitions. The groups
 * overlap numerically, so a value has to be read against the field it was taken from. Some names
 * within a group also share one value.
 */
package com.zalmevik.hiclass.constant;

public class CourseConstant {
    public static final int TYPE_NONE = -1;

    public static final int TYPE_POSITION = 0; // 岗位课程

    public static final int TYPE_HOMEWORK = 1;//作业

    public static final int TYPE_QUESTION = 2;// 问卷

    public static final int TYPE_EXAM = 4; // 考试

    public static final int TYPE_COURSE_KNOWLEDGE = 5; //课程知识卡片

    public static final int TYPE_COURSE_ONLINE = 6; // 在线课程

    public static final int TYPE_THIRD_PARTY = 7; // 第三方服务

    /**
     * TYPE_KNOWLEDGE and TYPE_THIRD_PARTY are both 7, so code that compares against 7 cannot tell
     * them apart, and a switch cannot list both as case labels.
     */
    public static final int TYPE_KNOWLEDGE = 7; // 知识

    public static final int TYPE_CHECK_IN = 8; // 签到

    public static final int TYPE_LEAVE = 9; // 请假

    public static final int TYPE_TEST = 10; // 打分

    public static final int TYPE_COURSE_OFFLINE = 11; // 线下课程

    public static final int TYPE_DUTY_ON = 12;

    public static final int TYPE_DUTY_OFF = 13;

    public static final int TYPE_PRACTICAL = 17;
    public static final int TYPE_CASE = 18; // 案例
    public static final int TYPE_AR = 19; // AR资源
    public static final int TYPE_VR = 20; // VR资源
    public static final int TYPE_SCENE_TRAIN = 15; // 线下授课（实景培训）

    /**
     * A separate numbering for resource file types starts here and reuses 0 upward, so TYPE_IMAGE
     * equals TYPE_POSITION.
     */
    public static final int TYPE_IMAGE = 0;

    public static final int TYPE_VIDEO = 1;
    public static final int TYPE_AUDIO = 2;
    public static final int TYPE_CERTIFICATE = 3;
    /**
     * TYPE_DOC shares 3 with TYPE_CERTIFICATE.
     */
    public static final int TYPE_DOC = 3;
    public static final int TYPE_ZIP = 4;
    public static final int TYPE_SCORM = 5;
    public static final int TYPE_HTML = 6;
    /**
     * The definition codes step by 10: 11, 21, 31, 41.
     */
    public static final int DEFINITION_480P = 11;
    public static final int DEFINITION_720P = 21;
    public static final int DEFINITION_1080P = 31;
    public static final int DEFINITION_4K = 41;


}
