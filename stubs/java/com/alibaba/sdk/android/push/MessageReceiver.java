/*
 * Stand-in for the Aliyun push SDK (not served; a push service): the app's receiver of what is
 * pushed. The push service delivers each push as an intent of one of the actions below (title,
 * content / summary, the extra map as JSON object text, the message id); this dispatches it to
 * the callbacks. A notification delivered here is shown in the status bar first (channel "1"); opening it or
 * swiping it away comes back as the opened / removed intents.
 */
package com.alibaba.sdk.android.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alibaba.sdk.android.push.notification.CPushMessage;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MessageReceiver extends BroadcastReceiver {
    public static final String ACTION_MESSAGE = "com.alibaba.sdk.android.push.MESSAGE";
    public static final String ACTION_NOTIFICATION = "com.alibaba.sdk.android.push.NOTIFICATION";
    public static final String ACTION_NOTIFICATION_OPENED = "com.alibaba.sdk.android.push.NOTIFICATION_OPENED";
    public static final String ACTION_NOTIFICATION_NO_ACTION = "com.alibaba.sdk.android.push.NOTIFICATION_NO_ACTION";
    public static final String ACTION_NOTIFICATION_REMOVED = "com.alibaba.sdk.android.push.NOTIFICATION_REMOVED";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_CONTENT = "content";
    public static final String EXTRA_EXTRAS = "extras";
    public static final String EXTRA_MESSAGE_ID = "messageId";
    /** A notification arriving while the app is in front goes to onNotificationReceivedInApp. */
    public static final String EXTRA_IN_APP = "inApp";

    @Override
    public void onReceive(Context context, Intent intent) {
        dispatch(context, intent, true);
    }

    /** Calls the callback of the intent's action; show: whether a notification is shown. */
    void dispatch(Context context, Intent intent, boolean show) {
        String title = intent.getStringExtra(EXTRA_TITLE);
        String content = intent.getStringExtra(EXTRA_CONTENT);
        String extras = intent.getStringExtra(EXTRA_EXTRAS);
        String action = String.valueOf(intent.getAction());
        switch (action) {
            case ACTION_MESSAGE:
                CPushMessage message = new CPushMessage();
                message.setTitle(title);
                message.setContent(content);
                onMessage(context, message);
                break;
            case ACTION_NOTIFICATION:
                if (intent.getBooleanExtra(EXTRA_IN_APP, false)) {
                    onNotificationReceivedInApp(context, title, content, toMap(extras), 0, null, null);
                } else {
                    if (show) {
                        showNotification(context, intent, getClass());
                    }
                    onNotification(context, title, content, toMap(extras));
                }
                break;
            case ACTION_NOTIFICATION_OPENED:
                onNotificationOpened(context, title, content, extras);
                break;
            case ACTION_NOTIFICATION_NO_ACTION:
                onNotificationClickedWithNoAction(context, title, content, extras);
                break;
            case ACTION_NOTIFICATION_REMOVED:
                onNotificationRemoved(context, intent.getStringExtra(EXTRA_MESSAGE_ID));
                break;
            default:
                break;
        }
    }

    /** Shows the delivered notification; opening or removing it is sent back to receiver. */
    private static void showNotification(Context context, Intent delivered, Class<?> receiver) {
        String messageId = String.valueOf(delivered.getStringExtra(EXTRA_MESSAGE_ID));
        int id = messageId.hashCode();
        Intent opened = new Intent(delivered).setClass(context, receiver).setAction(ACTION_NOTIFICATION_OPENED);
        Intent removed = new Intent(delivered).setClass(context, receiver).setAction(ACTION_NOTIFICATION_REMOVED);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        Notification notification = new Notification.Builder(context, "1")
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(delivered.getStringExtra(EXTRA_TITLE))
                .setContentText(delivered.getStringExtra(EXTRA_CONTENT))
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getBroadcast(context, id, opened, flags))
                .setDeleteIntent(PendingIntent.getBroadcast(context, id + 1, removed, flags))
                .build();
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, notification);
    }

    static Map<String, String> toMap(String json) {
        Map<String, String> map = new HashMap<>();
        try {
            JSONObject object = new JSONObject(json);
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, object.optString(key));
            }
        } catch (Exception e) {
            return map;
        }
        return map;
    }

    protected void onNotification(Context context, String title, String summary, Map<String, String> extraMap) {
    }

    protected void onNotificationReceivedInApp(Context context, String title, String summary,
            Map<String, String> extraMap, int openType, String openActivity, String openUrl) {
    }

    protected void onMessage(Context context, CPushMessage message) {
    }

    protected void onNotificationOpened(Context context, String title, String summary, String extraMap) {
    }

    protected void onNotificationRemoved(Context context, String messageId) {
    }

    protected void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap) {
    }
}
