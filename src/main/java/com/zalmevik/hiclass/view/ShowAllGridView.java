package com.zalmevik.hiclass.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * GridView placed inside a scrolling parent: it measures to the height of all its rows instead of
 * scrolling itself.
 */
public class ShowAllGridView extends GridView {

    public ShowAllGridView(Context context) {
        this(context, null);
    }

    public ShowAllGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST));
    }
}
