/*
 * Stand-in for TUIKit's toast helper (TUIKit is not served): shows a short toast on the main
 * thread with the running application as its context.
 */
package com.tencent.qcloud.tim.uikit.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
	public static void toastShortMessage(final String message) {
		BackgroundTasks.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					Context app = (Context) Class.forName("android.app.ActivityThread")
							.getMethod("currentApplication").invoke(null);
					Toast.makeText(app, message, Toast.LENGTH_SHORT).show();
				} catch (ReflectiveOperationException e) {
					TUIKitLog.e("ToastUtil", message);
				}
			}
		});
	}
}
