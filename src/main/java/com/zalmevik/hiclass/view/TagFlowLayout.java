/*
 * Rebuilds its children from a TagAdapter whenever the adapter is set or calls notifyDataChanged.
 * Each tag gets a click handler that updates the selection and then calls the listener. Selected
 * positions are kept in a set, matched by the view's selected state, and both are reset on every
 * rebuild. Child index equals adapter position, so select() reaches a tag by getChildAt(position).
 */
package com.zalmevik.hiclass.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * FlowLayout of tags from a TagAdapter. A tap selects the tag (at most mMaxSelectCount at once,
 * 1 replaces the previous choice, 0 selects none) and is reported to the OnTagClickListener.
 */
public class TagFlowLayout extends FlowLayout {
    private TagAdapter<?> mTagAdapter;
    /**
     * -1, or any negative value, means no limit; only values above 0 cap the count, and 0 blocks
     * selection.
     */
    private int mMaxSelectCount = -1;
    /**
     * Insertion order makes iterator().next() the oldest choice, which is what single selection
     * replaces.
     */
    private final Set<Integer> mSelected = new LinkedHashSet<>();
    private OnTagClickListener mOnTagClickListener;

    public TagFlowLayout(Context context) {
        this(context, null);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setmMaxLine(int maxLine) {
        mMaxLine = maxLine;
        // mMaxLine is inherited from FlowLayout; requestLayout makes the new line limit apply.
        requestLayout();
    }

    public void setMaxSelectCount(int count) {
        mMaxSelectCount = count;
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        mOnTagClickListener = listener;
    }

    public void setAdapter(TagAdapter<?> adapter) {
        mTagAdapter = adapter;
        // Lets the adapter's notifyDataChanged() trigger a rebuild of all tags.
        adapter.setOnDataChanged(new Runnable() {
            @Override
            public void run() {
                changeAdapter();
            }
        });
        changeAdapter();
    }

    private void changeAdapter() {
        removeAllViews();
        // Cleared with the views because old positions may not match the new list.
        mSelected.clear();
        for (int i = 0; i < mTagAdapter.getCount(); i++) {
            View tag = tagView(mTagAdapter, i);
            final int position = i;
            tag.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(position);
                    if (mOnTagClickListener != null) {
                        mOnTagClickListener.onTagClick(v, position, TagFlowLayout.this);
                    }
                }
            });
            addView(tag);
        }
    }

    /**
     * Binds the adapter's type parameter so the item from getItem can be passed back to its
     * getView.
     */
    private <T> View tagView(TagAdapter<T> adapter, int position) {
        return adapter.getView(this, position, adapter.getItem(position));
    }

    private void select(int position) {
        // A tap on a selected tag deselects it, whatever the limit.
        if (mSelected.remove(position)) {
            getChildAt(position).setSelected(false);
            return;
        }
        if (mMaxSelectCount == 0) {
            return;
        }
        // At the limit, a count of 1 swaps the old choice for the new one; any larger limit
        // ignores the tap. With a max of 2 and {0, 3} selected, tapping 5 changes nothing and
        // tapping 3 leaves {0}.
        if (mMaxSelectCount > 0 && mSelected.size() >= mMaxSelectCount) {
            if (mMaxSelectCount != 1) {
                return;
            }
            int previous = mSelected.iterator().next();
            mSelected.clear();
            getChildAt(previous).setSelected(false);
        }
        mSelected.add(position);
        getChildAt(position).setSelected(true);
    }

    public interface OnTagClickListener {
        boolean onTagClick(View view, int position, FlowLayout parent);
    }
}
