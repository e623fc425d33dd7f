/*
 * Receives the Ali push SDK's intent-service callbacks and only logs each one: nothing is
 * forwarded to a listener, posted on an event bus or reported, which AliMessageReceiver does for
 * the same callback names. Each override writes a single Log.i line under the class tag and
 * returns.
 */
package com.zalmevik.service.push.service;

import android.content.Context;
import android.util.Log;

import com.alibaba.sdk.android.push.AliyunMessageIntentService;
import com.alibaba.sdk.android.push.notification.CPushMessage;

import java.util.Map;

public class AliMessageIntentService extends AliyunMessageIntentService {
    private static final String TAG = "AliMessageIntentService";

    /**
     * 推送通知的回调方法
     */
    @Override
    protected void onNotification(Context context, String title,
                                  String summary, Map<String, String> extraMap) {
        // Logs title and summary only; extraMap is accepted but neither logged nor read.
        Log.i(TAG, "收到一条推送通知 ： " + title + ", summary:" + summary);

    }

    /**
     * 接收到推送下来的消息时的回调
     */
    @Override
    protected void onMessage(Context context, CPushMessage cPushMessage) {
        Log.i(TAG, "收到一条推送消息 ： " + cPushMessage.getTitle() + ", content:"
                + cPushMessage.getContent());
    }

    /**
     * 通知打开的回调
     */
    @Override
    protected void onNotificationOpened(Context context,String title,
                                        String summary, String extraMap) {
        // extraMap arrives here as one string, not a map, and is logged as is.
        Log.i(TAG, "onNotificationOpened ：  : " + title + " : " + summary + " : " + extraMap);
    }

    /**
     * 通知点击无响应的回调
     */
    @Override
    protected void onNotificationClickedWithNoAction(Context context,String title,
                                                     String summary, String extraMap) {
        Log.i(TAG, "onNotificationClickedWithNoAction ：  : " + title + " : " + summary + " : " + extraMap);
    }

    /**
     * 通知移除时的回调
     */
    @Override
    protected void onNotificationRemoved(Context context, String messageId) {
        // Only the message id is passed on removal, so that is all that gets logged.
        Log.i(TAG, "onNotificationRemoved ： " + messageId);
    }

    /**
     * 应用处于前台时通知到达回调
     */
    @Override
    protected void onNotificationReceivedInApp(Context context,String title, String summary, Map<String, String> extraMap, int openType, String openActivity, String openUrl) {
        // Logs every argument, including the open type, activity and URL that only this callback
        // receives.
        Log.i(TAG, "onNotificationReceivedInApp ：  : " + title + " : " + summary + "  " + extraMap + " : " + openType + " : " + openActivity + " : " + openUrl);
    }
}
