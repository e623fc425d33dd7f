/*
 * Stand-in for the Aliyun push SDK (not served; a push service): the Activity a notification
 * opens when it came through a phone maker's channel. Started with MessageReceiver's title,
 * content and extras, it hands them to onSysNoticeOpened.
 */
package com.alibaba.sdk.android.push;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.Map;

public abstract class AndroidPopupActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        onSysNoticeOpened(intent.getStringExtra(MessageReceiver.EXTRA_TITLE),
                intent.getStringExtra(MessageReceiver.EXTRA_CONTENT),
                MessageReceiver.toMap(intent.getStringExtra(MessageReceiver.EXTRA_EXTRAS)));
    }

    protected abstract void onSysNoticeOpened(String title, String summary, Map<String, String> extMap);
}
