/*
 * Stand-in for TUIKit's section headers (TUIKit is not served): a header with the index tag
 * above the first row of each tag.
 */
package com.tencent.qcloud.tim.uikit.component.indexlib.suspension;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.qcloud.tim.uikit.modules.contact.ContactItemBean;

import java.util.List;

public class SuspensionDecoration extends RecyclerView.ItemDecoration {
	private List<ContactItemBean> datas;
	private final int height;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SuspensionDecoration(Context context, List<ContactItemBean> datas) {
		this.datas = datas;
		height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24,
				context.getResources().getDisplayMetrics());
		paint.setColor(Color.DKGRAY);
		paint.setTextSize(height * 0.6f);
	}

	public void setDatas(List<ContactItemBean> datas) {
		this.datas = datas;
	}

	private boolean startsSection(int position) {
		if (position < 0 || position >= datas.size()) {
			return false;
		}
		String tag = datas.get(position).getBaseIndexTag();
		return position == 0 || !tag.equals(datas.get(position - 1).getBaseIndexTag());
	}

	@Override
	public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
			@NonNull RecyclerView.State state) {
		outRect.set(0, startsSection(parent.getChildAdapterPosition(view)) ? height : 0, 0, 0);
	}

	/**
	 * There is no onDrawOver here, so unlike TUIKit's decoration no header stays pinned at the top
	 * while the list scrolls: each header moves with its row.
	 */
	@Override
	public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			int position = parent.getChildAdapterPosition(child);
			if (startsSection(position)) {
				c.drawText(datas.get(position).getBaseIndexTag(), parent.getPaddingLeft() + height / 2f,
						child.getTop() - height * 0.3f, paint);
			}
		}
	}
}
