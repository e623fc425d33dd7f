/*
 * Holds the singleton push-service DAO that receives raw payloads from the SDK and reports events.
 * Its constructor stores the application context and tries to initialise ReportLogHelper, which
 * needs a device id already in Const. sendMessage parses a payload with MessagePushParser and
 * hands each MessageInfo to every receiver registered on GetuiServiceSDK, skipping payloads the
 * parser flags as duplicates. reportFluentd retries report-library init on demand and splits the
 * event code into its parts. The start, stop, refresh and register setters change no state here.
 */
package com.zalmevik.service.getuipush.service;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.zalmevik.service.getuipush.GetuiServiceSDK;
import com.zalmevik.service.push.bean.MessageInfo;
import com.zalmevik.service.push.bean.MessageListBean;
import com.zalmevik.service.push.util.Const;
import com.zalmevik.service.push.util.MessagePushParser;
import com.zalmevik.service.push.util.OnMsgParseListener;
import com.zalmevik.service.push.util.ReportLogHelper;

import java.util.HashMap;
import java.util.Map;

import okhttp3.logging.HttpLoggingInterceptor;

public class GetuiMessageServiceDao {
    private static final String TAG = "GetuiMessageDao";

    /**
     * This becomes true only after initReportLogHelper returns without throwing, and
     * GetuiServiceSDK reads it to decide whether to retry init.
     */
    private static boolean isReportLogHelperInitOk = false;

    public static boolean isReportLogHelperInitOk() {
        return isReportLogHelperInitOk;
    }

    public static Context mContext;

    public static void setContext(Context context) {
        mContext = context;
    }

    public static volatile GetuiMessageServiceDao dao;

    private String token;

    /**
     * The context stored statically is the application context, so the caller's context is not
     * kept.
     */
    protected GetuiMessageServiceDao(Context context) {
        setContext(context.getApplicationContext());
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pinfo = pm.getPackageInfo(context.getPackageName(),PackageManager.GET_CONFIGURATIONS);
            int versionCode = pinfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }

        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        ReportLogHelper.getInstance();

        initReportLib(context);
    }

    private static void setIsReportLogHelperInitOk(boolean isReportLogHelperInitOk1) {
        isReportLogHelperInitOk = isReportLogHelperInitOk1;
    }

    /**
     * An empty device id makes this a no-op and leaves the flag false, so a call made before a
     * device id is set does nothing until a later retry. A thrown exception also leaves the flag
     * false.
     */
    public void initReportLib(Context context) {
        String sDeviceId = Const.getHisenseDeviceId();
        if (!TextUtils.isEmpty(sDeviceId)) {
            try {
                ReportLogHelper.initReportLogHelper(context, sDeviceId, Const.getAppVersionCode(), "YOUR_REPORT_APP_ID");
                setIsReportLogHelperInitOk(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Only the context from the first call is used; later contexts are ignored once the instance
     * exists.
     */
    public static GetuiMessageServiceDao getInstance(Context context) {
        if (dao == null) {
            synchronized (GetuiMessageServiceDao.class) {
                if (dao == null) {
                    dao = new GetuiMessageServiceDao(context);
                }
            }
        }
        return dao;
    }

    public void startMessageService() {
        Log.i(TAG, ">>>>>>>>>start no service ... ");
    }

    public void stopMessageService() {
    }

    public void refreshMessageService() {
        startMessageService();
    }

    public void setRegUrl(String regUrl) {
        Log.d(TAG, "setRegUrl is " + regUrl);
    }

    public void setRegisterMap(Map<String, String> registerMap) {
        Log.d(TAG, "setRegisterMap is " + registerMap);
    }

    public String getToken() {
        return token;
    }


    public void setToken(String stoken) {
        this.token = stoken;
        Log.d(TAG, "setToken isEmpty=" + TextUtils.isEmpty(token));
    }

    /**
     * 消息分发处理
     */
    public void sendMessage(String message) {
        if (TextUtils.isEmpty(message)) {
            Log.d(TAG, "ERROR: message==null");
            return;
        }

        MessagePushParser.parse(message, 2, new OnMsgParseListener<MessageListBean>() {
            @Override
            public void onDataParsed(MessageListBean bean, boolean isDupMsg) {
                if (bean != null && bean.getMessageList() != null) {
                    for (MessageInfo info : bean.getMessageList()) {
                        if(info != null){
                            Log.d(TAG, "info="+info.toString());
                            if(GetuiServiceSDK.getMsgInter() != null) {
                                // The flag is set false on every message before the duplicate
                                // check.
                                info.setMessageFromAli(false);
                                // A duplicate payload is skipped for all receivers, not just some.
                                if(isDupMsg) {
                                    Log.d(TAG, "ERROR: GetuiServiceSDK.getMsgInter() filterMsg equal getui ");
                                    continue;
                                }
                                // One try surrounds the whole receiver loop, so an exception from
                                // one receiver stops delivery of that message to the receivers
                                // after it, while the next message is still processed.
                                try {
                                    for (int i = 0; i < GetuiServiceSDK.getMsgInter().size(); i++) {
                                        GetuiServiceSDK.getMsgInter().get(i).receiveMessage(info);
                                    }
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            } else {
                                Log.d(TAG, "ERROR: GetuiServiceSDK.getMsgInter()==null");
                            }
                        }
                    }

                }
            }
        });

    }

    public int getPushStatus() {
        return 0;
    }

    /**
     * For the event code "ABC123", eventType becomes "ABC" and eventPos becomes "123". A code
     * shorter than six characters is still reported, but without these three keys. A non-null
     * params map is modified in place.
     */
    public void reportFluentd(Context context, String sEventCode, HashMap<String, String> params) {
        if (!isReportLogHelperInitOk) {
            Log.d("AliMessageConst", "ERROR: isReportLogHelperInitOk==FALSE");
            initReportLib(context);
        }

        if (params == null) {
            params = new HashMap<String, String>();
        }
        if (!TextUtils.isEmpty(sEventCode) && sEventCode.length() >= 6) {
            params.put("eventCode", sEventCode);
            params.put("eventType", sEventCode.substring(0, 3));
            params.put("eventPos", sEventCode.substring(3));
        }
        ReportLogHelper.reportLog(context, params, 2);
    }

}
