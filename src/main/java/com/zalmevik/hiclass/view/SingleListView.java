package com.zalmevik.hiclass.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zalmevik.hiclass.adapter.BaseBaseAdapter;
import com.zalmevik.hiclass.model.CatalogModel;

import java.util.List;

/**
 * One level of a filter menu: a single-choice list whose rows come from its adapter; a tap checks
 * the row and reports its item. Its level is the catalog level of its items (0 for other lists),
 * so a list of deeper catalogs has a higher level.
 */
public class SingleListView<T> extends ListView implements AdapterView.OnItemClickListener {
    private int mLevel;
    private BaseBaseAdapter<T> mAdapter;
    private List<T> mList;
    private OnSingleListClickListener<T> mOnSingleListClickListener;

    public SingleListView(Context context) {
        this(context, null);
    }

    public SingleListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setChoiceMode(CHOICE_MODE_SINGLE);
        setOnItemClickListener(this);
    }

    public int getLevel() {
        return mLevel;
    }

    public SingleListView<T> setSingleListAdapter(BaseBaseAdapter<T> adapter) {
        mAdapter = adapter;
        setAdapter(adapter);
        return this;
    }

    public SingleListView<T> onSingleListClick(OnSingleListClickListener<T> listener) {
        mOnSingleListClickListener = listener;
        return this;
    }

    /** Shows the list with checkedPosition checked (-1 checks none). */
    public void setList(List<T> list, int checkedPosition) {
        mList = list;
        mLevel = list != null && !list.isEmpty() && list.get(0) instanceof CatalogModel.Children
                ? ((CatalogModel.Children) list.get(0)).getLevel() : 0;
        mAdapter.setList(list);
        // A row checked in the list shown before is unchecked first.
        clearChoices();
        if (checkedPosition >= 0) {
            setItemChecked(checkedPosition, true);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mList != null && mOnSingleListClickListener != null && position < mList.size()) {
            mOnSingleListClickListener.onSingleListCallback(mList.get(position), position);
        }
    }

    public interface OnSingleListClickListener<T> {
        void onSingleListCallback(T item, int position);
    }
}
