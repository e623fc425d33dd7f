package com.zalmevik.hiclass.view;

import android.graphics.Rect;
import android.view.View;
import android.widget.PopupWindow;

/**
 * Filter pop-up shown under an anchor. A full-height pop-up dropped below an anchor would cover
 * the anchor on Android 7 and later; here it takes only the height from the anchor's bottom to
 * the bottom of the screen.
 */
public class HisPopupWindow extends PopupWindow {

    public HisPopupWindow(View contentView, int width, int height) {
        super(contentView, width, height);
    }

    @Override
    public void showAsDropDown(View anchor) {
        Rect visible = new Rect();
        anchor.getGlobalVisibleRect(visible);
        int screenHeight = anchor.getResources().getDisplayMetrics().heightPixels;
        setHeight(screenHeight - visible.bottom);
        super.showAsDropDown(anchor);
    }
}
