/*
 * Sends device registration and message pull requests to a push backend over HTTP, hands parsed
 * push messages to the SDK's receiver, and forwards event logs to ReportLogHelper. getInstance
 * creates one instance lazily. Its constructor stores the application context in a static field
 * and tries to initialise the report helper, and reportFluentd retries that initialisation until
 * it succeeds. Both network calls build a map with the stored token, a timestamp in seconds and a
 * random UUID string, send the map as a JSON body, and put a signature of that body in the
 * X-Sign-For header. postNewRegister reports its outcome as event 200000 and returns true only for
 * result code 0, while pullMsg fills the given MessageInfo and retries on failure.
 */
package com.zalmevik.service.push.service;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.zalmevik.service.push.MessageServiceSDK;
import com.zalmevik.service.push.activity.DiagnosisReceiverActivity;
import com.zalmevik.service.push.bean.MessageInfo;
import com.zalmevik.service.push.bean.MessageListBean;
import com.zalmevik.service.push.util.Const;
import com.zalmevik.service.push.util.HiCloudKey;
import com.zalmevik.service.push.util.MessagePushParser;
import com.zalmevik.service.push.util.MessageServiceUtil;
import com.zalmevik.service.push.util.OnMsgParseListener;
import com.zalmevik.service.push.util.ReportLogHelper;
import com.ju.lib.datacommunication.network.http.HttpManager;
import com.ju.lib.datacommunication.network.http.builder.PostStringBuilder;
import com.ju.lib.datacommunication.network.http.core.HiResponse;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageServiceDao {

    private static final String TAG = "AliMessageDao";

    /**
     * Holds the application context stored by the constructor; postNewRegister passes it to
     * reportFluentd, because that method has no context parameter of its own.
     */
    private static Context mContext;
    /**
     * Becomes true only after ReportLogHelper.initReportLogHelper returns without throwing, and
     * nothing in this class sets it back to false. While it is false, reportFluentd drops reports.
     */
    private static boolean isReportLogHelperInitOk = false;

    /**
     * Sent as accessToken in every request built here; it is null until setToken is first called.
     */
    private String token;

    public static boolean isReportLogHelperInitOk() {
        return isReportLogHelperInitOk;
    }

    public static void setContext(Context mContext) {
        MessageServiceDao.mContext = mContext;
    }

    private  static void setIsReportLogHelperInitOk(boolean isReportLogHelperInitOk) {
        MessageServiceDao.isReportLogHelperInitOk = isReportLogHelperInitOk;
    }

    /**
     * Declared volatile so that the unlocked null check in getInstance cannot see a reference to a
     * half-built instance.
     */
    public static volatile MessageServiceDao dao;

    /**
     * Only the application context is kept in the static field, so the field does not hold on to
     * an Activity that was passed in. Any failure while reading the package info is printed and
     * ignored, and construction carries on.
     */
    protected MessageServiceDao(Context context) {
        setContext(context.getApplicationContext());
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pinfo =
                pm.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            int versionCode = pinfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }

        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        ReportLogHelper.getInstance();

        initReportLib(context);
    }

    /**
     * Does nothing when the device id is empty, which leaves the flag false, so reportFluentd will
     * call this method again before its next report. An exception from the helper is printed and
     * the flag likewise stays false.
     */
    public void initReportLib(Context context) {
        String sDeviceId = Const.getHisenseDeviceId();
        if (!TextUtils.isEmpty(sDeviceId)) {
            try {
                ReportLogHelper.initReportLogHelper(context, sDeviceId,
                    Const.getAppVersionCode(), "YOUR_REPORT_APP_ID");
                setIsReportLogHelperInitOk(true);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * The context argument is only used by the call that creates the instance; every later call
     * returns the same object and ignores its argument.
     */
    public static MessageServiceDao getInstance(Context context) {//双重校验锁
        if (dao == null) {
            //同一时间只能由一个线程得到锁，然后也只能创建一个对象instance
            synchronized (MessageServiceDao.class) {
                if (dao == null) {
                    dao = new MessageServiceDao(context);
                }
            }
        }

        return dao;
    }

    public void startMessageService() {
        Log.i(TAG, "no use service ... ");
    }

    public void stopMessageService() {
    }

    /**
     * Just delegates to startMessageService, which in this class only writes a log line.
     */
    public void refreshMessageService() {
        startMessageService();
    }

    public String getToken() {
        return token;
    }

    public void setToken(String stoken) {
        token = stoken;
        // Logs only whether the token is empty, never the token itself.
        Log.d(TAG, "setToken isEmpty=" + TextUtils.isEmpty(token));
    }

    /**
     * Registers this device and returns true only when the verified response carries resultCode 0.
     * The aliDeviceId field is added only when channelType is 1. For any other value the check
     * further down fails, and the method returns false without sending a request or reporting
     * anything.
     */
    public boolean postNewRegister(int channelType) {
        Log.d(TAG, "Start postNewRegister isDiagnosis=" + Const.isAliPushDiagnosis());

        int iResultCode = -1;
        String sErrorCode = "-1";
        String sErrorMessage = "-1";
        String url = "";
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("accessToken", token);
        // Epoch seconds as a string, e.g. 1234567890123 ms becomes "1234567890".
        params.put("timeStamp", System.currentTimeMillis() / 1000 + "");
        String randomToken = UUID.randomUUID().toString();
        params.put("randStr", randomToken);

        // The URL is built from the map as it stands here. The device and app fields put into the
        // map afterwards reach the server only inside the JSON body.
        if (Const.isAliPushDiagnosis()) {
            url = MessageServiceUtil.assembleUrl("api/message/alipush/device/path/check",
                MessageServiceUtil.setSystemParameters(params));
        } else {
            url = MessageServiceUtil.assembleUrl("api/message/alipush/device/register",
                MessageServiceUtil.setSystemParameters(params));
        }

        // Only the part before '?' is logged, so the query values stay out of the log.
        Log.d(TAG, "postNewRegister url=" + url.split("\\?")[0]);
        params.put("hsDeviceId", Const.getHisenseDeviceId());
        params.put("appPkgName", Const.getAppPackageName());
        params.put("appVersion", Const.getAppVersionCode());
        params.put("sdkVersion", "2010");
        params.put("osVersion", Const.getOsVersion());
        params.put("pushEnabled", String.valueOf(Const.isPushEnabled()));
        params.put("deviceType", "Mobile");
        params.put("osType", "Android");
        params.put("appAccount", Const.getAppAccount());
        params.put("version", "7.4");
        params.put("format", String.valueOf(1));
        params.put("languageId", "0");
        params.put("sourceType", "1");

        //push
        if (channelType == 1) {
            params.put("channelType", "ALI");
            params.put("aliAppKey", Const.getAliAppKey());
            params.put("aliDeviceId", Const.getAliDeviceId());
        }

        // Rejects the request when aliDeviceId is missing, or when either device id is an empty
        // string.
        if (params.get("aliDeviceId") == null || TextUtils.isEmpty(Const.getHisenseDeviceId()) ||
            TextUtils.isEmpty(params.get("aliDeviceId").toString())) {
            Log.e(TAG, "error postNewRegister aliDeviceId=" + params.get("aliDeviceId") + ", hsDeviceId=" + Const.getHisenseDeviceId());
            return false;
        } else {
            //签名
            JSONObject jsonObject = new JSONObject(params);
            final String sData = jsonObject.toString();
            Log.d(TAG, "postNewRegister STRING length=" + sData.length());
            final String sign = HiCloudKey.encyptStringMD5(sData);
            Log.d(TAG, "sign:" + sign);

            //http client
            PostStringBuilder builder = HttpManager.getHttpApi().postString().url(url)
                .contentType("application/json");
            // When both the key and the secret are set, the header carries the Base64 MD5 of the
            // body plus the secret, and an appkey header is added. Otherwise it carries the
            // HiCloudKey signature of the body alone.
            if (!TextUtils.isEmpty(Const.getJhkAppkey()) && !TextUtils.isEmpty(
                Const.getJhkAppsecret())) {
                builder.addHeader("appkey", Const.getJhkAppkey());
                builder.addHeader("X-Sign-For",
                    encyptStringMD5Custom(sData, Const.getJhkAppsecret()));
                Log.d(TAG, "encyptStringMD5Custom:" + Const.getJhkAppkey());
            } else {
                builder.addHeader("X-Sign-For", sign);
            }
            builder.content(sData);

            try {
                // execute returns the response directly, so this method waits for the network
                // round trip before it goes on.
                HiResponse response = builder.execute();

                if (response.isSuccessful()) {
                    final String result = response.getBody().string();

                    Log.d(TAG, "postNewRegister isDiagnosis=" + Const.isAliPushDiagnosis() +
                        ", result=" + result);

                    // In diagnosis mode the raw response body is forwarded before verification, so
                    // it is shown even if verification fails.
                    if (Const.isAliPushDiagnosis()) {
                        DiagnosisReceiverActivity.receivedMessage(result);
                    }

                    // An empty return from verification is recorded as error "sJsonData==null",
                    // with the raw body as the message.
                    String sJsonData = HiCloudKey.verifySignatureJson(result,
                        HiCloudKey.getPublicKey());
                    Log.d(TAG, "postNewRegister sJsonData=" + sJsonData);

                    if (!TextUtils.isEmpty(sJsonData)) {
                        try {
                            JSONObject jsonResponse = new JSONObject(sJsonData);
                            String sResultCode = jsonResponse.optString("resultCode");
                            if (!TextUtils.isEmpty(sResultCode)) {
                                // A resultCode that is not numeric throws NumberFormatException
                                // here. The JSONException catch does not take it, so the outer
                                // catch records it as "Exception".
                                iResultCode = Integer.parseInt(sResultCode);
                                sErrorCode = sResultCode;
                                sErrorMessage = jsonResponse.optString("desc");
                            } else {
                                sErrorCode = "postNewRegister resultCode==null";
                                sErrorMessage = sJsonData;
                            }

                            Log.d(TAG, "postNewRegister sResultCode=" + sResultCode
                                + ", iResultCode=" + iResultCode);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            sErrorCode = "JSONException";
                            sErrorMessage = e.toString();
                        }
                    } else {
                        sErrorCode = "sJsonData==null";
                        sErrorMessage = result;
                    }

                } else {
                    if (Const.isAliPushDiagnosis()) {
                        DiagnosisReceiverActivity.receivedMessage(response.toString());
                    }

                    // For a response that is not successful, the HTTP status code becomes the
                    // error code, e.g. "500".
                    sErrorCode = String.valueOf(response.getCode());
                    sErrorMessage = "response.isSuccessful=false";
                }
            } catch (Exception e) {
                sErrorCode = "Exception";
                sErrorMessage = e.toString();

                if (Const.isAliPushDiagnosis()) {
                    DiagnosisReceiverActivity.receivedMessage(sErrorMessage);
                }

                e.printStackTrace();
            }
        }

        Log.d(TAG, "postNewRegister sErrorCode=" + sErrorCode);
        Log.d(TAG, "postNewRegister sErrorMessage=" + sErrorMessage);

        //上报log
        HashMap<String, String> mapLog = new HashMap<String, String>();
        if (params.get("aliDeviceId") != null) {
            mapLog.put("aliDeviceId", params.get("aliDeviceId").toString());
        }
        mapLog.put("errorCode", sErrorCode);
        mapLog.put("eventMessage", sErrorMessage);
        mapLog.put("resultCode", String.valueOf(iResultCode));
        reportFluentd(mContext, "200000", mapLog,
            channelType);

        // iResultCode stays -1 unless a numeric resultCode was parsed, so every failure path
        // returns false.
        return iResultCode == 0;
    }

    /**
     * Appends the key to the data, hashes it with MD5 and Base64-encodes the 16-byte digest
     * without line breaks, which gives a 24-character string. Empty data, or an MD5 algorithm that
     * cannot be found, returns the data unchanged.
     */
    private static String encyptStringMD5Custom(String data, String md5Key) {
        if (TextUtils.isEmpty(data)) {
            return data;
        }
        MessageDigest md5;

        String dataWithKey = data + md5Key;
        try {
            md5 = MessageDigest.getInstance("MD5");
            md5.reset();
            byte[] diget = md5.digest(dataWithKey.getBytes());
            return Base64.encodeToString(diget, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Fetches the message with the sequence number from info and copies the response fields into
     * info. It returns msgContent on success, and "" once the retries run out or the thread is
     * interrupted.
     */
    public String pullMsg(MessageInfo info, int retryCount) {
        int iResultCode = -1;
        String sErrorMessage = null;
        String url = "";
        String sJsonData = null;
        String result = "";
        HashMap<String, Object> params = new HashMap<String, Object>();

        params.put("accessToken", token);
        params.put("timeStamp", System.currentTimeMillis() / 1000 + "");
        String randomToken = UUID.randomUUID().toString();
        params.put("randStr", randomToken);

        // Only non-null, non-empty values are signed, each converted to a string. The resulting
        // sign is then added to params, so it appears in both the URL and the body.
        HashMap<String, String> signMap = new HashMap<String, String>();

        params = MessageServiceUtil.setSystemParameters(params);

        ArrayList<String> keys = new ArrayList<>(params.keySet());
        for (int i = 0; i < keys.size(); i++) {
            String key = keys.get(i);

            Object value = params.get(key);

            if (value == null || TextUtils.isEmpty(value.toString())) {
                continue;
            }

            signMap.put(key, value.toString());
        }
        String signUrl = com.ju.lib.datacommunication.network.http.core.signature.HiCloudKey.encyptMapMD5(
            signMap);
        params.put("sign", signUrl);

        url = MessageServiceUtil.assembleUrl("api/message/mobile/pull", params);

        Log.d(TAG, "pullMsg url=" + url.split("\\?")[0]);
        // msgSeq is added after the URL is built, so it is sent only in the JSON body, which the
        // X-Sign-For header covers.
        params.put("msgSeq", info.getMsgSeq());

        //签名
        JSONObject jsonObject = new JSONObject(params);
        final String sData = jsonObject.toString();
        Log.d(TAG, "pullMsg STRING length=" + sData.length());
        final String sign = HiCloudKey.encyptStringMD5(sData);
        Log.d(TAG, "sign:" + sign);

        //http client
        PostStringBuilder builder = HttpManager.getHttpApi().postString().url(url)
            .contentType("application/json");
        if (!TextUtils.isEmpty(Const.getJhkAppkey()) && !TextUtils.isEmpty(
            Const.getJhkAppsecret())) {
            builder.addHeader("appkey", Const.getJhkAppkey());
            builder.addHeader("X-Sign-For", encyptStringMD5Custom(sData, Const.getJhkAppsecret()));
            Log.d(TAG, "encyptStringMD5Custom:" + Const.getJhkAppkey());
        } else {
            builder.addHeader("X-Sign-For", sign);
        }
        builder.content(sData);

        try {
            HiResponse response = builder.execute();

            if (response.isSuccessful()) {
                result = response.getBody().string();

                Log.d(TAG,
                    "pullMsg isDiagnosis=" + Const.isAliPushDiagnosis() + ", result=" + result);

                sJsonData = HiCloudKey.verifySignatureJson(result, HiCloudKey.getPublicKey());
                Log.d(TAG, "pullMsg sJsonData=" + sJsonData);

                if (!TextUtils.isEmpty(sJsonData)) {
                    try {
                        JSONObject jsonResponse = new JSONObject(sJsonData);
                        // optInt gives 0 when resultCode is missing or not a number, so such a
                        // response counts as success here whenever it has a data object.
                        int sResultCode = jsonResponse.optInt("resultCode");
                        if (sResultCode == 0) {
                            // A zero code with no data object falls through to the error message
                            // and the retry below.
                            JSONObject data = jsonResponse.optJSONObject("data");
                            if (null != data) {
                                result = data.optString("msgContent");
                                info.setMsgContent(result);
                                info.setMsgTitle(data.optString("msgTitle"));
                                info.setMsgType(data.optInt("msgType"));
                                info.setMsgProperty(data.optInt("msgProperty"));
                                info.setChannel(data.optString("channel"));
                                info.setProvideId(data.optInt("providerId"));

                                info.setMsgLayout(data.optString("msgLayout"));
                                info.setStartSilo(data.optString("startSilo"));
                                info.setMessageId(data.optString("messageId"));
                                info.setGlobalSessionId(data.optString("globalSessionId"));

                                info.setBusinessType(data.optString("businessTag"));
                                info.setIdentifier(data.optString("identifier"));
                                info.setBizSendTime(data.optString("messageGeneratedTimeStamp"));
                                info.setMsgSendTime(data.optString("messageSendTimeStamp"));
                                // A successful parse returns at once, so the retry logic is never
                                // reached.
                                return result;
                            }
                        }

                        sErrorMessage = "sResultCode:" + sResultCode;

                        Log.d(TAG,
                            "pullMsg sResultCode=" + sResultCode + ", iResultCode=" + iResultCode);
                    } catch (Exception e) {
                        e.printStackTrace();
                        sErrorMessage = e.toString();
                    }
                }
            }
        } catch (Exception e) {
            sErrorMessage = e.toString();
            e.printStackTrace();
        }

        // A response that is not successful reaches here without setting sErrorMessage, so it is
        // logged as null and then retried.
        Log.d(TAG, "pullMsg sErrorMessage=" + sErrorMessage + " retryCount:" + retryCount);

        // Retries by recursion while retryCount is below 3, waiting retryCount seconds first.
        // Starting from 0 this gives four attempts, with waits of 0, 1 and 2 seconds. If the wait
        // is interrupted, the interrupt flag is restored and "" is returned without another
        // attempt.
        if (retryCount < 3) {
            try {
                Thread.sleep(retryCount * 1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
                Thread.currentThread().interrupt();
                return "";
            }
            return pullMsg(info, ++retryCount);
        }
        return "";
    }

    /**
     * Parses the raw push payload with type 1 and hands each non-null MessageInfo in the parsed
     * list to the SDK's message receiver. An empty message is logged and ignored.
     */
    public void sendMessage(String message) {
        if (TextUtils.isEmpty(message)) {
            Log.d(TAG, "ERROR: message==null");
            return;
        }

        MessagePushParser.parse(message, 1,
            new OnMsgParseListener<MessageListBean>() {
                @Override
                public void onDataParsed(MessageListBean data, boolean isDupMsg) {
                    if (data == null || data.getMessageList() == null) {
                        return;
                    }

                    for (MessageInfo info : data.getMessageList()) {
                        if (info != null) {
                            // Every delivered item is marked as coming from this channel before it
                            // is handed on or logged.
                            info.setMessageFromAli(true);

                            Log.d(TAG, "info=" + info.toString());

                            if (MessageServiceSDK.getMsgInter() != null) {
                                // Messages that the parser flags as duplicates are logged and not
                                // delivered, but in diagnosis mode they are still forwarded below.
                                if (!isDupMsg) {
                                    MessageServiceSDK.getMsgInter().receiveMessage(info);
                                } else {
                                    Log.d(TAG, "ERROR: GetuiServiceSDK.getMsgInter() filterMsg equal ali ");
                                }
                            } else {
                                Log.d(TAG, "ERROR: GetuiServiceSDK.getMsgInter()==null");
                            }

                            if (Const.isAliPushDiagnosis()) {
                                DiagnosisReceiverActivity.receivedMessage(info);
                            }
                        }
                    }
                }
            });
    }

    /**
     * Builds the standard error fields and reports them with channel type 1.
     */
    public void reportFluentdErrorMessage(Context context, String sEventCode, String sAliDeviceId,
        String sErrorCode, String sErrorMessage) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("aliDeviceId", sAliDeviceId);
        map.put("errorCode", sErrorCode);
        map.put("eventMessage", sErrorMessage);
        reportFluentd(context, sEventCode, map, 1);
    }

    /**
     * Adds event fields to the caller's map in place, creating a map when null is passed, and
     * sends it only if the report helper is initialised. Initialisation is retried first when it
     * has not yet succeeded.
     */
    public void reportFluentd(Context context, String sEventCode, HashMap<String, String> map,
        int channelType) {
        if(!isReportLogHelperInitOk){
            Log.d("AliMessageConst", "ERROR: isReportLogHelperInitOk==FALSE");
            initReportLib(context);
        }

        if (map == null) {
            map = new HashMap<String, String>();
        }

        // Codes of six or more characters are split after the third character: "200000" gives type
        // "200" and position "000", and "1234567" gives "123" and "4567". Shorter or empty codes
        // add no event fields.
        if (!TextUtils.isEmpty(sEventCode) && sEventCode.length() >= 6) {
            map.put("eventCode", sEventCode);
            map.put("eventType", sEventCode.substring(0, 3));
            map.put("eventPos", sEventCode.substring(3));
        }

        // Checked again because the initLib call above may have just succeeded. If it has not, the
        // report is dropped silently.
        if(isReportLogHelperInitOk){
            ReportLogHelper.reportLog(context, map, channelType);
        }
    }

}
