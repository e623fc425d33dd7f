/*
 * Base list adapter that shows each item as one checked text row built from the icon filter
 * layout; subclasses give the text through provideText. A holder stored in the view tag lets
 * recycled rows skip inflation, so padding and initCheckedTextView apply once per new row.
 */
package com.zalmevik.hiclass.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.view.CheckedTextView;

import java.util.List;

public abstract class SimpleTextIconAdapter<T> extends BaseBaseAdapter<T> {
    private final LayoutInflater mInflater;

    public SimpleTextIconAdapter(List<T> items, Context context) {
        super(items, context);
        mInflater = LayoutInflater.from(context);
     }

    public static class FilterItemHolder {
        CheckedTextView checkedTextView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FilterItemHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.view_icon_filter, parent, false);
            holder = new FilterItemHolder();
            // The layout's root view is the CheckedTextView, which is why it is cast directly
            // instead of looked up by id.
            holder.checkedTextView = (CheckedTextView) convertView;
            int padding = mContext.getResources().getDimensionPixelOffset(R.dimen.webdemen_15);
            holder.checkedTextView.setPadding(0, padding, 0, padding);
            initCheckedTextView(holder.checkedTextView);
            convertView.setTag(holder);
        } else {
            holder = (FilterItemHolder) convertView.getTag();
        }

        final T item = mList.get(position);
        holder.checkedTextView.setText(provideText(item));

        return convertView;
    }

    /**
     * Called once per newly inflated row before it is tagged, so subclasses can style it; does
     * nothing unless overridden.
     */
    protected void initCheckedTextView(CheckedTextView checkedTextView) {
    }

    public abstract String provideText(T item);
}
