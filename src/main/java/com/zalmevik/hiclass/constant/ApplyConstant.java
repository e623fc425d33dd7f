/*
 * Holds the integer codes for registration (apply) states. There are four groups: list filters,
 * the user's own registration state, the registration's published state, and the approval result.
 * A separate set of display codes runs from 0 to 11. The groups reuse the same small numbers, so a
 * value can only be read against the field it came from.
 */
package com.zalmevik.hiclass.constant;

public class ApplyConstant {
    /**
     * STATUS_ALL uses -1 as a filter value so that it cannot collide with any real state from 1 to
     * 3.
     */
    public static final int STATUS_ALL = -1;
    // 全部
    public static final int STATUS_READY = 1;
    // 未开始
    public static final int STATUS_COMPLETE = 2;
    // 已满员
    public static final int STATUS_OUTDATED = 3;
    // 已过报名时间
    public static final int STATUS_USER_REGISTER_NONE = 0;
    // 报名状态：未报名
    public static final int STATUS_USER_REGISTER_APPROVING = 116;
    // 报名状态：审批中
    public static final int STATUS_USER_REGISTER_FORMAL = 121;
    // 报名状态：报名成功
    public static final int STATUS_USER_REGISTER_SUBSTITUTE = 126;
    // 报名状态：后补
    public static final int STATUS_USER_REGISTER_FAIL = 141;
    // 报名状态：报名失败
    public static final int STATUS_USER_REGISTER_CANCELED = 136;
    // 报名状态：已取消
    public static final int NO_AUTH = 500808;
    // 无权限访问
    public static final int STATUS_USER_REGISTER_ABANDON = 131;
    // 报名状态：已放弃
    public static final int STATUS_REGISTER_ONGOING = 5;
    // 已发布
    public static final int STATUS_REGISTER_PAUSE = 7;
    // 已暂停
    public static final int STATUS_REGISTER_TERMINATED = 10; // 已终止
    /**
     * The approval result uses 0 for none, 1 for pass and -1 for not passed.
     */
    public static final int STATUS_APPROVAL_NO_STATE = 0;
    // 无审批状态
    public static final int STATUS_APPROVAL_PASS = 1;
    // 审批通过
    public static final int STATUS_APPROVAL_NOT_PASS = -1;  // 审批未通过

    // 关于报名状态：
    public static final int STATUS_SHOW_PAUSE = 0; // "暂停";
    /**
     * The display codes overlap other groups; for example, 5 is both STATUS_SHOW_FORMAL and
     * STATUS_REGISTER_ONGOING, and 10 is both STATUS_SHOW_TERMINATED and
     * STATUS_REGISTER_TERMINATED.
     */
    public static final int STATUS_SHOW_READY = 1; // "未开始";
    public static final int STATUS_SHOW_FULL = 2; // "已满员";
    public static final int STATUS_SHOW_ONGOING = 3; // "进行中";
    public static final int STATUS_SHOW_AUDITING = 4; // "待审核";
    public static final int STATUS_SHOW_FORMAL = 5; // "正式";
    public static final int STATUS_SHOW_SUBSTITUTE = 6; // "候补";
    public static final int STATUS_SHOW_ABANDON = 7; // "放弃";
    public static final int STATUS_SHOW_CANCEL = 8; // "报名取消";
    public static final int STATUS_SHOW_FAIL = 9; // "Apply-Unsuccess";
    public static final int STATUS_SHOW_TERMINATED = 10; // "已终止";
    public static final int STATUS_SHOW_OUTDATED = 11; // "已结束";
}
