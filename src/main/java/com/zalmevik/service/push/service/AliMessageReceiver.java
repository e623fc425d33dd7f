/*
 * Turns the Ali push SDK's receiver callbacks into app-side actions: each notification event is
 * forwarded to the listener from MessageServiceSDK.getMsgInter() when one is set, then summarised
 * into a string map and reported through MessageServiceDao.reportFluentd with an event code.
 * Arrival events, whether the app is in the background or foreground, share
 * handleReceiveNotification, which digs message ids and timestamps out of the JSON held under the
 * "juId" extra and computes delivery lag against the SystemTime clock. Pass-through messages skip
 * the listener and reporting and are instead posted as a sticky MessageEvent on the default
 * EventBus, starting the message service first when nobody subscribes.
 */
package com.zalmevik.service.push.service;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.alibaba.sdk.android.push.notification.CPushMessage;
import com.zalmevik.hitv.hicloud.clock.SystemTime;
import com.zalmevik.service.push.MessageServiceSDK;
import com.zalmevik.service.push.bean.MessageEvent;
import com.zalmevik.service.push.util.Const;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class AliMessageReceiver extends MessageReceiver {
    public static final String REC_TAG = "AliMessageReceiver";

    /**
     * 推送通知的回调方法
     */
    @Override
    public void onNotification(Context context,String title, String summary, Map<String, String> extraMap) {
        Log.i(REC_TAG, "onNotification: " + title + ", summary:" + summary + ", extraMap:" + extraMap);
        // Passes "0" as the inApp value, marking the background arrival path; the foreground
        // callback below passes "1".
        handleReceiveNotification(context, title, summary, extraMap, "0");
    }

    /**
     * 应用处于前台时通知到达回调
     */
    @Override
    protected void onNotificationReceivedInApp(Context context, String title, String summary, Map<String, String> extraMap, int openType, String openActivity, String openUrl) {
        Log.i(REC_TAG, "onNotificationReceivedInApp ：  : " + title + " : " + summary + "  " + extraMap + " : " + openType + " : " + openActivity + " : " + openUrl);
        handleReceiveNotification(context, title, summary, extraMap, "1");
    }

    /**
     * Every path through here ends in a report, parsed or not, so unparsed notifications are still
     * counted with null ids.
     */
    private void handleReceiveNotification(Context context, String title,
                                           String summary, Map<String, String> extraMap, String sInApp) {
        // Defaults that reach the report whenever no usable juId entry is found: ids stay null
        // and, because lCurrentTime is only read inside the juId branch, bizlag, msglag and
        // msgrcvutc all come out as "0".
        String sMessageId = null, sBusinessType = null, sIdentifier = null,
                sMessageGeneratedTimeStamp = null, sMessageSendTimeStamp = null;
        long lMessageGeneratedTimeStamp = 0, lMessageSendTimeStamp = 0, lCurrentTime = 0;

        Log.i(REC_TAG, "handleReceiveNotification ： GetuiServiceSDK.getMsgInter()=" + MessageServiceSDK.getMsgInter());
        if (MessageServiceSDK.getMsgInter() != null) {
            // Receives extraMap as passed in, which may be null; the listener is called before any
            // parsing, so it sees the notification even if parsing later fails.
            MessageServiceSDK.getMsgInter().receiveNotification(title, summary,
                    extraMap);
        }
        if (extraMap != null) {
            for (Map.Entry<String, String> entry : extraMap.entrySet()) {
                Log.i(REC_TAG, "@Get diy param : Key=" + entry.getKey() + " , Value=" + entry.getValue());
                // Only the juId entry is parsed, and its value must itself be JSON object text,
                // e.g. {"messageId":"m1","businessTag":"b"} gives sMessageId "m1" and
                // sBusinessType "b".
                if ("juId".equals(entry.getKey())) {
                    try {
                        JSONObject joRecJuIdContent = new JSONObject(entry.getValue());

                        // optString returns an empty string, not null, for a missing key, so once
                        // juId parses these ids are empty rather than null.
                        sMessageId = joRecJuIdContent.optString("messageId");
                        sBusinessType = joRecJuIdContent.optString("businessTag");
                        sIdentifier = joRecJuIdContent.optString("identifier");

                        Log.i(REC_TAG, "onNotification: sMessageId=" + sMessageId + ", sBusinessType=" + sBusinessType + ", sIdentifier=" + sIdentifier);
                        
                        sMessageGeneratedTimeStamp = joRecJuIdContent.optString("messageGeneratedTimeStamp");
                        // A missing or malformed timestamp leaves its long at 0, which makes the
                        // matching lag below equal the current time itself.
                        if (!TextUtils.isEmpty(sMessageGeneratedTimeStamp)) {
                            try {
                                lMessageGeneratedTimeStamp = Long.parseLong(sMessageGeneratedTimeStamp);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                                lMessageGeneratedTimeStamp = 0;
                            }
                        }
                        Log.i(REC_TAG, "onNotification: sMessageGeneratedTimeStamp=" + sMessageGeneratedTimeStamp + ", lMessageGeneratedTimeStamp=" + lMessageGeneratedTimeStamp);

                        sMessageSendTimeStamp = joRecJuIdContent.optString("messageSendTimeStamp");
                        if (!TextUtils.isEmpty(sMessageSendTimeStamp)) {
                            try {
                                lMessageSendTimeStamp = Long.parseLong(sMessageSendTimeStamp);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                                lMessageSendTimeStamp = 0;
                            }
                        }
                        Log.i(REC_TAG, "onNotification: sMessageSendTimeStamp=" + sMessageSendTimeStamp + ", lMessageSendTimeStamp=" + lMessageSendTimeStamp);

                        // Read only after a successful juId parse; a JSONException from the
                        // JSONObject constructor skips it, leaving lCurrentTime at 0.
                        lCurrentTime = SystemTime.getInstance(MessageServiceSDK.getApp(), Const.getHisenseDeviceId()).currentTimeMillis();
                        // t1 and t3 are the same differences reported below as bizlag and msglag;
                        // e.g. current 10000, generated 9400 and sent 9800 log t1=600 and t3=200.
                        Log.i(REC_TAG, "onNotification: t1=" + (lCurrentTime - lMessageGeneratedTimeStamp) + ", t3=" + (lCurrentTime - lMessageSendTimeStamp) + ", lCurrentTime=" + lCurrentTime);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            Log.e(REC_TAG, "onNotification() extraMap=NULL");
        }

        // HashMap accepts null values, so ids that were never found are still put, as null, rather
        // than left out.
        HashMap<String, String> mapRecoredData = new HashMap <String, String> ();

        mapRecoredData.put("aliDeviceId", Const.getAliDeviceId());
        mapRecoredData.put("messageId", sMessageId);
        mapRecoredData.put("businessTag", sBusinessType);
        mapRecoredData.put("identifier", sIdentifier);

        // The raw timestamp strings are reported as received, so a non-numeric value appears here
        // while its lag was computed from 0.
        mapRecoredData.put("messageGeneratedTimeStamp", sMessageGeneratedTimeStamp);
        mapRecoredData.put("messageSendTimeStamp", sMessageSendTimeStamp);
        mapRecoredData.put("bizlag", String.valueOf(lCurrentTime - lMessageGeneratedTimeStamp));
        mapRecoredData.put("msglag", String.valueOf(lCurrentTime - lMessageSendTimeStamp));
        mapRecoredData.put("msgrcvutc", String.valueOf(lCurrentTime));

        mapRecoredData.put("customerid", Const.getAppAccount());
        mapRecoredData.put("eventMessage", "");
        mapRecoredData.put("errorCode", "");
        // Both callers pass "0" or "1", so for them inApp is always included.
        if (!TextUtils.isEmpty(sInApp)) {
            mapRecoredData.put("inApp", sInApp);
        }

        // 201001: notification received
        MessageServiceDao.getInstance(context).reportFluentd(context, "201001", mapRecoredData, 1);
    }

    /**
     * 接收到推送下来的消息时的回调
     */
    @Override
    public void onMessage(Context context, CPushMessage cPushMessage) {
        Log.i(REC_TAG, "AliMessageReceiver onMessage 收到一条推送消息 ： " + cPushMessage.getTitle()
                + ", content:" + cPushMessage.getContent());

        // If no subscriber is registered for MessageEvent, the message service is started so one
        // can appear; the sticky post below lets it receive the event once it registers.
        if (!EventBus.getDefault().hasSubscriberForEvent(MessageEvent.class)) {
            MessageServiceDao.getInstance(context).startMessageService();
        }
        // Clears sticky events of every type, not only MessageEvent, so only this latest message
        // stays sticky for late subscribers.
        EventBus.getDefault().removeAllStickyEvents();
        EventBus.getDefault().postSticky(
                new MessageEvent(4, cPushMessage.getContent()));

    }

    /**
     * 通知打开的回调
     */
    @Override
    public void onNotificationOpened(Context context,String title, String summary, String extraMap) {
        Log.i(REC_TAG, "onNotificationOpened ：  : " + title + " : " + summary + " : " + extraMap);

        // onMessage has no such forwarding; only notification callbacks reach the listener.
        if (MessageServiceSDK.getMsgInter() != null) {
            MessageServiceSDK.getMsgInter().openNotification(title, summary,extraMap);
        }

        String sJuIdContent, sMessageId = null, sBusinessType = null, sIdentifier = null;

        // Here extraMap is one JSON text whose juId value is a second JSON text, so two parses are
        // needed; a failure at either leaves the ids null and the report still goes out.
        if (!TextUtils.isEmpty(extraMap)) {
            try {
                sJuIdContent = new JSONObject(extraMap).optString("juId");
                Log.i(REC_TAG, "onNotificationOpened: sJuIdContent=" + sJuIdContent);

                if (!TextUtils.isEmpty(sJuIdContent)) {
                    JSONObject joRecJuIdContent = new JSONObject(sJuIdContent);

                    sMessageId = joRecJuIdContent.optString("messageId");
                    sBusinessType = joRecJuIdContent.optString("businessTag");
                    sIdentifier = joRecJuIdContent.optString("identifier");

                    Log.i(REC_TAG, "onNotificationOpened: sMessageId=" + sMessageId + ", sBusinessType=" + sBusinessType + ", sIdentifier=" + sIdentifier);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Log.e(REC_TAG, "onNotificationOpened() extraMap=NULL");
        }

        HashMap<String, String> mapRecoredData = new HashMap <String, String> ();

        mapRecoredData.put("aliDeviceId", Const.getAliDeviceId());
        mapRecoredData.put("messageId", sMessageId);
        mapRecoredData.put("businessTag", sBusinessType);
        mapRecoredData.put("identifier", sIdentifier);

        // 201002: notification opened
        MessageServiceDao.getInstance(context).reportFluentd(context, "201002", mapRecoredData, 1);
    }

    /**
     * 通知移除时 回调方法
     */
    @Override
    public void onNotificationRemoved(Context context, String messageId) {
        Log.i(REC_TAG, "onNotificationRemoved ： " + messageId);

        if (MessageServiceSDK.getMsgInter() != null) {
            // Removal gives only a message id, so the listener and the report get that alone, with
            // no business tag or timestamps.
            MessageServiceSDK.getMsgInter().closeNotification(messageId);
        }

        HashMap<String, String> mapRecoredData = new HashMap <String, String> ();

        mapRecoredData.put("aliDeviceId", Const.getAliDeviceId());
        mapRecoredData.put("messageId", messageId);

        // 201003: notification removed
        MessageServiceDao.getInstance(context).reportFluentd(context, "201003", mapRecoredData, 1);
    }

    /**
     * 通知点击无响应的回调
     */
    @Override
    protected void onNotificationClickedWithNoAction(Context context, String title,
                                                     String summary, String extraMap) {
        // Only logs: no listener call and no report, unlike the other notification callbacks here.
        Log.i(REC_TAG, "onNotificationClickedWithNoAction ：  : " + title + " : " + summary + " : " + extraMap);

    }
}
