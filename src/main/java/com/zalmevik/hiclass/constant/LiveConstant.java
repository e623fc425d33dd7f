/*
 * Holds live-session codes: status filters, user roles, channel kinds, and partner identifiers
 * given both as strings and as a service type number.
 */
package com.zalmevik.hiclass.constant;

public class LiveConstant {

    public static final int STATUS_ALL = -1;

    public static final int STATUS_READY = 1;

    public static final int STATUS_ONGOING = 2;

    public static final int STATUS_FINISHED = 3;

    public static final int USER_ROLE_STUDENT = 1;

    public static final int USER_ROLE_TEACHER = 2;

    public static final int CHANNEL_RTC = 1;

    public static final int CHANNEL_CDN = 2;

    /**
     * Partner identifiers are strings, but SERVICE_TYPE_JHK is an int, so the same partner is
     * matched differently depending on which field is compared.
     */
    public static final String PARTNER_WS = "wangsu";

    public static final String PARTNER_JHK = "jhk";

    public static final int SERVICE_TYPE_JHK = 4;


}
