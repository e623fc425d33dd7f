/*
 * Holds the parameter names and fixed values for push device registration, and builds the
 * parameter maps and the register URL. getConst picks the push app key and secret for the
 * environment reported by Utils.getHttpDnsTag and writes them into the shared app config.
 * getRegisterSystemParam later reads the key from that config, so getConst must run first for the
 * chosen key to be sent. Both getRegisterSystemParam and setSystemParameters add a timestamp in
 * seconds and a fresh random UUID, so every call produces different values.
 */
package com.zalmevik.hiclass.push;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.zalmevik.hiclass.HiClassApp;
import com.zalmevik.hiclass.util.UtilTools;
import com.zalmevik.hiclass.util.Utils;
import com.zalmevik.service.push.MessageServiceSDK;
import com.zalmevik.service.push.util.Const;
import com.zalmevik.service.push.util.MessageServiceUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Description: push参数常量属性类
 */
public class MsgConstant {

    /**
     * Sent as sourceType by both getRegisterSystemParam and setSystemParameters.
     */
    public static final String INVOKESOURCE_TERMINAL = "1";

    /**
     * Sent as the format value by getRegisterSystemParam; setSystemParameters chooses its own
     * format.
     */
    public static final String DATATYPE_JSON = "1";

    public static final String LANGUAGE_CHINESE = "0";

    public static final String TRUE = "true";

    public static final String OS_TYPE = "Android";

    public static final String DEVICE_TYPE = "Mobile";

    public static final String DEFAULTAPIVERSION = "7.4";

    /**
     * Map keys under which getConst returns the key and secret; PushMsgService reads the values
     * back by these same keys.
     */
    public static String Param_AliAppKey = "aliAppKey";

    public static String Param_AliAppSecret = "aliAppSecret";

    /**
     * Request parameter names. setSystemParameters writes the same names as literals, so renaming
     * one here does not change that map.
     */
    public static String PARAM_RAND_STR = "randStr";
    public static String PARAM_LANGUAGEID = "languageId";
    public static String PARAM_DEVICE_TYPE = "deviceType";
    public static String PARAM_ACCESS_TOKEN = "accessToken";
    public static String PARAM_FORMAT = "format";
    public static String PARAM_HS_DEVICE_ID = "hsDeviceId";
    public static String PARAM_TIME_STAMP = "timeStamp";
    public static String PARAM_PACKAGE_NAME = "appPkgName";
    public static String PARAM_ALI_APPKEY = "aliAppKey";
    public static String PARAM_APP_VERSION = "appVersion";
    public static String PARAM_SDK_VERSION = "sdkVersion";
    public static String PARAM_OS_TYPE = "osType";
    public static String PARAM_APIVERSION = "version";
    public static String PARAM_OS_VERSION = "osVersion";
    public static String PARAM_PUSH_ENABLE = "pushEnabled";
    public static String PARAM_APP_ACCOUNT = "appAccount";
    public static String PARAM_INVOKESOURCE = "sourceType";


    //得到配置的参数
    public static HashMap<String, String> getConst() {
        HashMap<String, String> data = new HashMap<String, String>();
        // "UT" selects the dev pair, "SIT" the sit pair, and any other tag or an empty one the
        // online pair. Each branch overwrites the config key and secret before they are read back
        // below.
        String sProperty = Utils.getHttpDnsTag();
        if (!TextUtils.isEmpty(sProperty)) {
            if (sProperty.equals("UT")) {//UT
                HiClassApp.getInstance().getConfig().setAliAppKey(HiClassApp.getInstance().getConfig().getAliAppKeyDev());
                HiClassApp.getInstance().getConfig().setAliAppSecret(HiClassApp.getInstance().getConfig().getAliAppSecretDev());
            } else if (sProperty.equals("SIT")) {//SIT
                HiClassApp.getInstance().getConfig().setAliAppKey(HiClassApp.getInstance().getConfig().getAliAppKeySit());
                HiClassApp.getInstance().getConfig().setAliAppSecret(HiClassApp.getInstance().getConfig().getAliAppSecretSit());
            } else {//PROD
                HiClassApp.getInstance().getConfig().setAliAppKey(HiClassApp.getInstance().getConfig().getAliAppKeyOnline());
                HiClassApp.getInstance().getConfig().setAliAppSecret(HiClassApp.getInstance().getConfig().getAliAppSecretOnline());
            }
        } else { //PROD
            HiClassApp.getInstance().getConfig().setAliAppKey(HiClassApp.getInstance().getConfig().getAliAppKeyOnline());
            HiClassApp.getInstance().getConfig().setAliAppSecret(HiClassApp.getInstance().getConfig().getAliAppSecretOnline());
        }
        // Read back from the config rather than taken from the branch, so the map holds what was
        // just set.
        data.put(Param_AliAppKey, HiClassApp.getInstance().getConfig().getAliAppKey());
        data.put(Param_AliAppSecret, HiClassApp.getInstance().getConfig().getAliAppSecret());

        data.put("gcmSendId", "");
        data.put("gcmAppId", "");


        return data;
    }

    /**
     * 信令接口公共参数
     *
     * @param context
     * @param token
     * @param customerId
     * @return
     */
    public static HashMap getRegisterSystemParam(Context context, String token, long customerId) {
        // Builds a new map on each call. customerId is sent as its decimal string, and the app key
        // comes from the config as last set by getConst.
        HashMap<String, String> data = new HashMap<String, String>();
        String hsdeviceId = UtilTools.getDeviceId(context);

        // Only whether the token is empty is logged; the token itself is masked.
        Log.d("PUSH", "TOKEN == " + (TextUtils.isEmpty(token) ? "empty" : "***"));
        Log.d("PUSH", "getDevice_id == " + hsdeviceId);
        Log.d("PUSH", "ALI_APP_KEY == " + HiClassApp.getInstance().getConfig().getAliAppKey());
        Log.d("PUSH", "PARAM_APP_ACCOUNT == " + customerId);

        data.put(PARAM_ACCESS_TOKEN, token);
        data.put(MsgConstant.PARAM_HS_DEVICE_ID, hsdeviceId);
        String aliDeviceId = MessageServiceSDK.getAliDeviceId();
        data.put("aliDeviceId", aliDeviceId);
        data.put(MsgConstant.PARAM_ALI_APPKEY, HiClassApp.getInstance().getConfig().getAliAppKey());
        data.put(MsgConstant.PARAM_PACKAGE_NAME, context.getPackageName());
        data.put(MsgConstant.PARAM_APP_VERSION, String.valueOf(UtilTools.getVersionCode(context)));
        data.put(MsgConstant.PARAM_SDK_VERSION, "2010");
        data.put(MsgConstant.PARAM_OS_VERSION, Build.VERSION.RELEASE);
        // String.valueOf of the constant gives the plain text "true".
        data.put(MsgConstant.PARAM_PUSH_ENABLE, String.valueOf(TRUE));
        data.put(MsgConstant.PARAM_DEVICE_TYPE, DEVICE_TYPE);
        data.put(MsgConstant.PARAM_OS_TYPE, OS_TYPE);
        data.put(MsgConstant.PARAM_APP_ACCOUNT, String.valueOf(customerId));
        data.put(MsgConstant.PARAM_APIVERSION, DEFAULTAPIVERSION + "");
        // Seconds, truncated: 12345678 ms becomes "12345".
        data.put(MsgConstant.PARAM_TIME_STAMP, System.currentTimeMillis() / 1000 + "");
        data.put(MsgConstant.PARAM_FORMAT, MsgConstant.DATATYPE_JSON);
        data.put(MsgConstant.PARAM_LANGUAGEID, LANGUAGE_CHINESE);
        data.put(MsgConstant.PARAM_INVOKESOURCE, INVOKESOURCE_TERMINAL);
        // A new random UUID on each call.
        data.put(PARAM_RAND_STR, (java.util.UUID.randomUUID()).toString());
        return data;
    }

    //组装阿里设备注册接口地址
    public static String getSystemParameter(String token) {
        // The token and version go in first. setSystemParameters then adds the shared fields and
        // rewrites "version" with the same value, and assembleUrl joins the map to the device
        // register path.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put(PARAM_ACCESS_TOKEN, token);
        params.put(PARAM_APIVERSION, "" + DEFAULTAPIVERSION);
        return MessageServiceUtil.assembleUrl("api/message/alipush/device/register", setSystemParameters(params));
    }

    //设置参数
    public static Map<String, Object> setSystemParameters(Map<String, Object> params) {

        // Writes into the caller's own map and returns it, overwriting any entries with these
        // names.
        params.put("version", "" + DEFAULTAPIVERSION);
        params.put("timeStamp", System.currentTimeMillis() / 1000 + "");
        // Format is "1" when diagnosis mode is on and "0" otherwise, unlike the fixed "1" sent by
        // getRegisterSystemParam.
        if (Const.isAliPushDiagnosis()) {
            params.put("format", String.valueOf(1));
        } else {
            params.put("format", String.valueOf(0));
        }
        params.put("languageId", LANGUAGE_CHINESE);
        params.put("sourceType", INVOKESOURCE_TERMINAL);
        params.put("randStr", (java.util.UUID.randomUUID()).toString());

        return params;
    }
}
