/*
 * Stand-in for the Aliyun push SDK (not served; a push service): the app's service receiving
 * what is pushed, started with the same intents as MessageReceiver; each is dispatched to the
 * callbacks on the main thread (MessageReceiver shows notifications, this doesn't).
 */
package com.alibaba.sdk.android.push;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.alibaba.sdk.android.push.notification.CPushMessage;

import java.util.Map;

public abstract class AliyunMessageIntentService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final AliyunMessageIntentService service = this;
            new MessageReceiver() {
                @Override
                protected void onMessage(Context context, CPushMessage message) {
                    service.onMessage(context, message);
                }

                @Override
                protected void onNotification(Context context, String title, String summary, Map<String, String> extraMap) {
                    service.onNotification(context, title, summary, extraMap);
                }

                @Override
                protected void onNotificationReceivedInApp(Context context, String title, String summary,
                        Map<String, String> extraMap, int openType, String openActivity, String openUrl) {
                    service.onNotificationReceivedInApp(context, title, summary, extraMap, openType, openActivity, openUrl);
                }

                @Override
                protected void onNotificationOpened(Context context, String title, String summary, String extraMap) {
                    service.onNotificationOpened(context, title, summary, extraMap);
                }

                @Override
                protected void onNotificationRemoved(Context context, String messageId) {
                    service.onNotificationRemoved(context, messageId);
                }

                @Override
                protected void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap) {
                    service.onNotificationClickedWithNoAction(context, title, summary, extraMap);
                }
            }.dispatch(this, intent, false);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    protected abstract void onNotification(Context context, String title, String summary, Map<String, String> extraMap);

    protected abstract void onNotificationReceivedInApp(Context context, String title, String summary,
            Map<String, String> extraMap, int openType, String openActivity, String openUrl);

    protected abstract void onMessage(Context context, CPushMessage message);

    protected abstract void onNotificationOpened(Context context, String title, String summary, String extraMap);

    protected abstract void onNotificationRemoved(Context context, String messageId);

    protected abstract void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap);
}
