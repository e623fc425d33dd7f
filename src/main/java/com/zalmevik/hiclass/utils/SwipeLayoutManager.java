package com.zalmevik.hiclass.utils;

import com.zalmevik.hiclass.view.SwipeLayout;

/**
 * Keeps the one SwipeLayout row that is open, so opening another row or deleting closes it.
 */
public class SwipeLayoutManager {
    private static final SwipeLayoutManager INSTANCE = new SwipeLayoutManager();
    private SwipeLayout mOpenRow;

    private SwipeLayoutManager() {
    }

    public static SwipeLayoutManager getInstance() {
        return INSTANCE;
    }

    public boolean isOpenRow(SwipeLayout row) {
        return mOpenRow == row;
    }

    public void setOpenRow(SwipeLayout row) {
        mOpenRow = row;
    }

    public void clearOpenRow(SwipeLayout row) {
        if (mOpenRow == row) {
            mOpenRow = null;
        }
    }

    /** Closes the open row at once, without animation. */
    public void quickClose() {
        if (mOpenRow != null) {
            SwipeLayout row = mOpenRow;
            mOpenRow = null;
            row.close();
        }
    }
}
