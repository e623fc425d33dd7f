/*
 * Stand-in for SmartRefreshLayout 1.x (not served): the plain footer, a line of text that
 * SmartRefreshLayout sets from its state, kept shown for the finish duration after loading.
 */
package com.scwang.smartrefresh.layout.footer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshFooter;

public class ClassicsFooter extends TextView implements RefreshFooter {
	private int mFinishDuration = 300;

	public ClassicsFooter(Context context) {
		this(context, null);
	}

	public ClassicsFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
		int padding = (int) (16 * getResources().getDisplayMetrics().density);
		setPadding(padding, padding, padding, padding);
		setGravity(Gravity.CENTER);
	}

	/** Milliseconds the finished footer stays before it hides. */
	public ClassicsFooter setFinishDuration(int delay) {
		mFinishDuration = Math.max(0, delay);
		return this;
	}

	public int getFinishDuration() {
		return mFinishDuration;
	}

	@Override
	public View getView() {
		return this;
	}
}
