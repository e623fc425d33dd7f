package com.zalmevik.hiclass.view;

import android.content.Context;
import android.util.Log;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Vertical LinearLayoutManager that survives a layout pass run while the list behind the adapter
 * changed without a notify (RecyclerView then throws IndexOutOfBoundsException); the next
 * notify lays the rows out again.
 */
public class XLinearLayoutManager extends LinearLayoutManager {

    public XLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Log.w("XLinearLayoutManager", "layout skipped: " + e.getMessage());
        }
    }
}
