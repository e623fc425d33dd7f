package com.zalmevik.hiclass.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

/** The study-source filter list: one row per source, the selected one in the theme colour. */
public class StudyDetailSourceAdapter extends BaseAdapter {

    private final Context mContext;
    private final String[] mSources;
    private int mSelectedItem = -1;

    public StudyDetailSourceAdapter(Context context, String[] sources) {
        mContext = context;
        mSources = sources;
    }

    public void setSelectedItem(int position) {
        mSelectedItem = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mSources == null ? 0 : mSources.length;
    }

    @Override
    public String getItem(int position) {
        return mSources[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tv;
        if (convertView instanceof TextView) {
            tv = (TextView) convertView;
        } else {
            float density = mContext.getResources().getDisplayMetrics().density;
            tv = new TextView(mContext);
            tv.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    Math.round(44 * density)));
            tv.setGravity(Gravity.CENTER_VERTICAL);
            tv.setPadding(Math.round(16 * density), 0, Math.round(16 * density), 0);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tv.setBackgroundColor(0xFFFFFFFF);
        }
        tv.setText(getItem(position));
        tv.setTextColor(position == mSelectedItem ? StudyDetailDateAdapter.COLOR_SELECTED
                : StudyDetailDateAdapter.COLOR_NORMAL);
        return tv;
    }
}
