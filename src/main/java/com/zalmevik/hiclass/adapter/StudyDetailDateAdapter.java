package com.zalmevik.hiclass.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * The study-time filter grid: one cell per period (the whole year, then each month). The selected
 * cell is outlined in the theme colour.
 */
public class StudyDetailDateAdapter extends BaseAdapter {

    static final int COLOR_SELECTED = 0xFF00BED7;
    static final int COLOR_NORMAL = 0xFF666666;
    private static final int COLOR_CELL = 0xFFF5F5F5;

    private final Context mContext;
    private final List<String> mDates;
    private int mSelectItem = -1;

    public StudyDetailDateAdapter(Context context, List<String> dates) {
        mContext = context;
        mDates = dates;
    }

    public void setSelectItem(int position) {
        mSelectItem = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDates == null ? 0 : mDates.size();
    }

    @Override
    public String getItem(int position) {
        return mDates.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tv = convertView instanceof TextView ? (TextView) convertView : newCell();
        boolean selected = position == mSelectItem;
        tv.setText(getItem(position));
        tv.setTextColor(selected ? COLOR_SELECTED : COLOR_NORMAL);
        GradientDrawable bg = new GradientDrawable();
        float density = mContext.getResources().getDisplayMetrics().density;
        bg.setCornerRadius(4 * density);
        bg.setColor(selected ? 0xFFFFFFFF : COLOR_CELL);
        if (selected) {
            bg.setStroke(Math.round(density), COLOR_SELECTED);
        }
        tv.setBackground(bg);
        return tv;
    }

    private TextView newCell() {
        TextView tv = new TextView(mContext);
        int h = Math.round(36 * mContext.getResources().getDisplayMetrics().density);
        tv.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h));
        tv.setGravity(Gravity.CENTER);
        tv.setSingleLine();
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        return tv;
    }
}
