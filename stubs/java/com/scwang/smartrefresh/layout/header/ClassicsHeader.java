/*
 * Stand-in for SmartRefreshLayout 1.x (not served): the plain header, a line of text that
 * SmartRefreshLayout sets from its state.
 */
package com.scwang.smartrefresh.layout.header;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshHeader;

public class ClassicsHeader extends TextView implements RefreshHeader {
	public ClassicsHeader(Context context) {
		this(context, null);
	}

	public ClassicsHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		int padding = (int) (16 * getResources().getDisplayMetrics().density);
		setPadding(padding, padding, padding, padding);
		setGravity(Gravity.CENTER);
	}

	@Override
	public View getView() {
		return this;
	}
}
