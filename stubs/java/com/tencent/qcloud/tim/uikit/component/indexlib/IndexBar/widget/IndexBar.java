/*
 * Stand-in for TUIKit's side index (TUIKit is not served): a column of index tags; touching
 * one shows it in the hint view and scrolls the list to its first row.
 */
package com.tencent.qcloud.tim.uikit.component.indexlib.IndexBar.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.tencent.qcloud.tim.uikit.modules.contact.ContactItemBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike TUIKit's index bar, this stub neither turns names into pinyin tags nor sorts the rows:
 * each tag comes straight from getBaseIndexTag, so a touch jumps to the first row carrying that
 * tag wherever it sits.
 */
public class IndexBar extends View {
	private static final String LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#";

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final List<String> tags = new ArrayList<>();
	private List<ContactItemBean> datas = new ArrayList<>();
	private boolean needRealIndex;
	private TextView hint;
	private LinearLayoutManager layoutManager;

	public IndexBar(Context context) {
		this(context, null);
	}

	public IndexBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public IndexBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		paint.setColor(Color.DKGRAY);
		paint.setTextAlign(Paint.Align.CENTER);
		updateTags();
	}

	public IndexBar setPressedShowTextView(TextView hint) {
		this.hint = hint;
		return this;
	}

	/** True: only the tags the rows carry; false: A-Z and #, after any other tag the rows carry. */
	public IndexBar setNeedRealIndex(boolean needRealIndex) {
		this.needRealIndex = needRealIndex;
		updateTags();
		return this;
	}

	public IndexBar setLayoutManager(LinearLayoutManager layoutManager) {
		this.layoutManager = layoutManager;
		return this;
	}

	public IndexBar setSourceDatas(List<ContactItemBean> datas) {
		this.datas = datas;
		updateTags();
		return this;
	}

	private void updateTags() {
		tags.clear();
		for (ContactItemBean bean : datas) {
			String tag = bean.getBaseIndexTag();
			if (!tags.contains(tag) && (needRealIndex || !LETTERS.contains(tag))) {
				tags.add(tag);
			}
		}
		if (!needRealIndex) {
			for (char c : LETTERS.toCharArray()) {
				tags.add(String.valueOf(c));
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (tags.isEmpty()) {
			return;
		}
		float cell = (float) (getHeight() - getPaddingTop() - getPaddingBottom()) / tags.size();
		paint.setTextSize(Math.min(cell * 0.8f, getWidth() * 0.8f));
		for (int i = 0; i < tags.size(); i++) {
			canvas.drawText(tags.get(i), getWidth() / 2f, getPaddingTop() + cell * (i + 0.8f), paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			if (hint != null) {
				hint.setVisibility(GONE);
			}
			return true;
		}
		int index = (int) ((event.getY() - getPaddingTop()) * tags.size()
				/ Math.max(1, getHeight() - getPaddingTop() - getPaddingBottom()));
		if (index < 0 || index >= tags.size()) {
			return true;
		}
		String tag = tags.get(index);
		if (hint != null) {
			hint.setText(tag);
			hint.setVisibility(VISIBLE);
		}
		for (int i = 0; i < datas.size(); i++) {
			if (tag.equals(datas.get(i).getBaseIndexTag())) {
				if (layoutManager != null) {
					layoutManager.scrollToPositionWithOffset(i, 0);
				}
				break;
			}
		}
		return true;
	}
}
