package com.zalmevik.hiclass.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/** A ListView/GridView adapter over a list: subclasses only build the row view. */
public abstract class BaseBaseAdapter<T> extends BaseAdapter {

    protected List<T> mList;
    protected final Context mContext;

    public BaseBaseAdapter(List<T> list, Context context) {
        mList = list == null ? new ArrayList<>() : list;
        mContext = context;
    }

    public void setList(List<T> list) {
        mList = list == null ? new ArrayList<>() : list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public T getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
