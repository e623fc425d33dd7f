/*
 * Holds training codes for list filters, drop-out, results, item types, training and job statuses,
 * categories, mix modes, delivery types, levels and attendance methods. The groups reuse the same
 * numbers, so a value only makes sense with its field. These item type codes are a different
 * numbering from CourseConstant and TaskCenterConstant: an exam is 3 here, 4 in CourseConstant and
 * 1 in TaskCenterConstant. Only scene training (15), AR (19) and VR (20) match CourseConstant.
 */
package com.zalmevik.hiclass.constant;

public class TrainingConstant {
    public static final int ALL = 0;

    public static final int ONGOING = 1;

    public static final int READY = 2;

    public static final int COMPLETED = 3;

    /**
     * DROP_OUT shares 0 with ALL and TYPE_ALL.
     */
    public static final int DROP_OUT = 0;

    public static final int TYPE_PASS = 1;

    public static final int TYPE_FAIL = 2;

    public static final int TYPE_DEFFER = 3;

    /**
     * The item type list starts at TYPE_ALL = 0, and some numbers are skipped, for example 5 and
     * the range 16 to 18.
     */
    public static final int TYPE_ALL = 0;

    public static final int TYPE_COURSE_ONLINE = 1;

    public static final int TYPE_KNOWLEDGE = 2;

    public static final int TYPE_EXAM = 3;

    public static final int TYPE_HOMEWORK = 4;

    public static final int TYPE_QUIZ = 6;

    public static final int TYPE_COMMENT = 7;

    public static final int TYPE_COURSE_OFFLINE = 8;

    public static final int TYPE_DUTY_ON = 9;

    public static final int TYPE_DUTY_OFF = 10;

    public static final int TYPE_SCORE = 11;

    public static final int TYPE_PRACTICAL = 12;

    public static final int TYPE_DUTY = 13;

    public static final int TYPE_EXPERIENCE = 14;

    public static final int TYPE_SCENE_TRAIN = 15;

    public static final int TYPE_AR = 19;

    public static final int TYPE_VR = 20;

    public static final int STATUS_ONGOING = 1;

    public static final int STATUS_TO_START = 2;

    public static final int STATUS_FINISHED = 3;

    public static final int STATUS_TERMINATED = 10;

    /**
     * The job status values are not in progress order: UNSTART is 0, ONGOING is 1 and UNFINISH is
     * 2.
     */
    public static final int JOB_STATUS_ONGOING = 1;

    public static final int JOB_STATUS_UNFINISH = 2;
    public static final int JOB_STATUS_UNSTART = 0;

    public static final int JOB_STATUS_UNREVIEW = 3;

    public static final int JOB_STATUS_REVIEWING = 4;

    public static final int JOB_STATUS_FINISHED = 5;


    public static final int CAT_INTERNAL = 11;

    public static final int CAT_INVITE = 12;

    public static final int CAT_OUTER = 13;


    /**
     * Static fields are never serialized, so marking these transient does not change how the
     * values behave.
     */
    public static final transient String TYPE_MIX_ISLAND = "wisdomIsland";

    public static final transient String TYPE_MIX_CLASSIC = "classic";

    /**
     * The delivery type numbers 1 to 3 coincide with TYPE_COURSE_ONLINE, TYPE_KNOWLEDGE and
     * TYPE_EXAM.
     */
    public static final int TYPE_ONLINE = 1;

    public static final int TYPE_OFFLINE = 2;

    public static final int TYPE_MIX = 3;

    public static final int LEVEL_GROUP = 1;
    public static final int LEVEL_COMPANY = 2;
    public static final int LEVEL_SECTION = 3;



    /**
     * The attendance method values run from 0 to 3, where 3 means either location or password is
     * accepted.
     */
    public static final transient int DUTY_VIA_NONE = 0;
    public static final transient int DUTY_VIA_LOCATION = 1;
    public static final transient int DUTY_VIA_PASSWORD = 2;
    public static final transient int DUTY_VIA_LOCATION_OR_PASSWORD = 3;

}
