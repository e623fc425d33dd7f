package com.zalmevik.hiclass.listener;

import android.view.View;

/** A tap on a list row: the row's view and its adapter position. */
public interface RecyclerViewItemClickListener {
    void onClick(View view, int position);
}
