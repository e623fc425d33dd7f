/*
 * Defines the key names for request parameters used across the push code; the class holds only
 * these strings and no logic.
 */
package com.zalmevik.service.push.util;

/**
 * Params(内部使用)
 *
 *
 */
public class Params
{
    public static final String RANDSTR = "randStr";
    public static final String SIGN = "sign";
    public static final String ACCESSTOKEN = "accessToken";
    public static final String CERTIFICATETYPE = "certificateType";
    public static final String DEVICETOKEN = "deviceToken";
    public static final String APIVERSION = "version";
    public static final String INVOKESOURCE = "sourceType";
    public static final String LANGUAGEID = "languageId";
    public static final String APPVERSION = "appVersion";
    public static final String ALIDEVICEID = "aliDeviceId";
    public static final String REALTIMEFLAG = "realtimeFlag";
    /**
     * This field and the other three non-final keys (sdkVersion, osVersion, pushEnabled) are
     * mutable statics that any class can reassign at runtime. The final ones are compile-time
     * constants copied into each caller.
     */
    public static String PARAM_PACKAGE_NAME = "appPkgName";
    public static String PARAM_SDK_VERSION = "sdkVersion";
    public static final String PARAM_DEVICE_TYPE = "deviceType";
    public static String PARAM_OS_VERSION = "osVersion";
    public static final String PARAM_OS_TYPE = "osType";
    public static String PARAM_PUSH_ENABLE = "pushEnabled";
    public static final String PARAM_ALI_APPKEY = "aliAppKey";
    public static final String PAGESIZE = "pageSize";
    public static final String FORMAT = "format";
    public static final String TIMESTAMP = "timeStamp";
    public static final String MSGLIST = "msgList";

	public static final String PARAM_APP_ACCOUNT = "appAccount";
	public static final String PARAM_HS_DEVICE_ID = "hsDeviceId";

}
