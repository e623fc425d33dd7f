package com.zalmevik.hiclass.adapter;

import android.view.View;
import android.widget.FrameLayout;

/** What a drop-down menu shows: its tabs' titles and, per tab, the panel that opens below. */
public abstract class MenuAdapter {

    public abstract int getMenuCount();

    public abstract String getMenuTitle(int position);

    /** Space in pixels kept free under the open panel of a tab. */
    public abstract int getBottomMargin(int position);

    /** The panel of a tab; the container holds the panels built so far, by position. */
    public abstract View getView(int position, FrameLayout parentContainer);
}
