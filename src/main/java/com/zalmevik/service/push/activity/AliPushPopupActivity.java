/*
 * Popup activity built on the push library's AndroidPopupActivity: onCreate defers to the base
 * class, and onSysNoticeOpened only logs the opened notice's title, summary and extra map.
 */
package com.zalmevik.service.push.activity;

import android.os.Bundle;
import android.util.Log;

import com.alibaba.sdk.android.push.AndroidPopupActivity;

import java.util.Map;

public class AliPushPopupActivity extends AndroidPopupActivity  {
	static final String TAG = "AliMessagePopupActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	protected void onSysNoticeOpened(String title, String summary, Map<String, String> extMap){
		Log.d(TAG, "OnMiPushSysNoticeOpened, title: " + title + ", content: " + summary + ", extMap: " + extMap);
	}


}
