/*
 * Stand-in for TUIKit's main-thread poster (TUIKit is not served).
 */
package com.tencent.qcloud.tim.uikit.utils;

import android.os.Handler;
import android.os.Looper;

public class BackgroundTasks {
	private static final BackgroundTasks INSTANCE = new BackgroundTasks();
	private final Handler handler = new Handler(Looper.getMainLooper());

	public static BackgroundTasks getInstance() {
		return INSTANCE;
	}

	public void runOnUiThread(Runnable runnable) {
		handler.post(runnable);
	}
}
