/*
 * Stand-in for TUIKit's vertical list layout (TUIKit is not served).
 */
package com.tencent.qcloud.tim.uikit.component;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

public class CustomLinearLayoutManager extends LinearLayoutManager {
	public CustomLinearLayoutManager(Context context) {
		super(context);
	}
}
