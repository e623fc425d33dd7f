/*
 * Makes smoothScrollToPosition scroll until the target row's top edge lines up with the top of the
 * list, using a LinearSmoothScroller whose vertical snap is fixed to the start.
 */
package com.zalmevik.hiclass.view;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

/**
 * LinearLayoutManager whose smooth scroll puts the target row at the top of the list.
 */
public class ScrollToTopLayoutManager extends LinearLayoutManager {

    public ScrollToTopLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            protected int getVerticalSnapPreference() {
                // Without this override, a row reached by scrolling down would stop as soon as it
                // showed at the bottom edge.
                return SNAP_TO_START;
            }
        };
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }
}
