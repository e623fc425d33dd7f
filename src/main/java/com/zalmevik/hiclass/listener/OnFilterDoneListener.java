package com.zalmevik.hiclass.listener;

/** A filter of the drop-down menu was chosen: the menu's position, the value's name and id. */
public interface OnFilterDoneListener {
    void onFilterDone(int position, String title, String value);
}
