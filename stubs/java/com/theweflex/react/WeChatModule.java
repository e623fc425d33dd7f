/*
 * Stand-in for react-native-wechat's module (not served). WeChat's replies reach it through the
 * app's wxapi.WXEntryActivity; the React Native side that would take them as events is not in
 * this app, so it logs each reply's fields.
 */
package com.theweflex.react;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class WeChatModule {
	private static final String TAG = "WeChatModule";

	public static void handleIntent(Intent intent) {
		Bundle extras = intent == null ? null : intent.getExtras();
		StringBuilder reply = new StringBuilder("reply");
		if (extras != null) {
			for (String key : extras.keySet()) {
				reply.append(' ').append(key).append('=').append(extras.get(key));
			}
		}
		Log.i(TAG, reply.toString());
	}
}
