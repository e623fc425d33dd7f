package com.zalmevik.hiclass.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalmevik.hiclass.model.CatalogModel;

import java.util.List;

/** The third-level catalogs of a second-level row, as a grid of names; a selected one is outlined. */
public class CatalogGridViewAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<CatalogModel.Children> mList;

    public CatalogGridViewAdapter(Context context, List<CatalogModel.Children> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public CatalogModel.Children getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        float density = mContext.getResources().getDisplayMetrics().density;
        TextView tv;
        if (convertView instanceof TextView) {
            tv = (TextView) convertView;
        } else {
            tv = new TextView(mContext);
            tv.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    Math.round(32 * density)));
            tv.setGravity(Gravity.CENTER);
            tv.setSingleLine();
            tv.setEllipsize(TextUtils.TruncateAt.END);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        }
        CatalogModel.Children item = getItem(position);
        boolean selected = item.isSelected();
        tv.setText(item.getCatalogName());
        tv.setTextColor(selected ? StudyDetailDateAdapter.COLOR_SELECTED : StudyDetailDateAdapter.COLOR_NORMAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(16 * density);
        bg.setColor(0xFFF5F5F5);
        if (selected) {
            bg.setStroke(Math.round(density), StudyDetailDateAdapter.COLOR_SELECTED);
        }
        tv.setBackground(bg);
        return tv;
    }
}
