/*
 * Click listener that drops repeat taps: subclasses implement onThrottleClick, which runs only
 * when more than 800 ms of uptime have passed since the last accepted click.
 */
package com.zalmevik.hiclass.listener;

import android.os.SystemClock;
import android.view.View;

/**
 * 防抖处理
 *
 */
public abstract class OnThrottleClickListener implements View.OnClickListener {
    /**
     * Click Time Interval
     */
    private final static int THROTTLE_CLICK_GAP_TIME = 800;

    /**
     * Click Time
     */
    private long mPeClickTime = 0;

    @Override
    public void onClick(View v) {
        long currentTime = SystemClock.uptimeMillis();
        if (currentTime - mPeClickTime > THROTTLE_CLICK_GAP_TIME) {
            onThrottleClick(v);
            // Ignored taps do not move the window, so steady fast tapping still gets through about
            // every 800 ms.
            mPeClickTime = currentTime;
        }
    }

    /**
     * 防抖点击
     *
     * @param view
     */
    public abstract void onThrottleClick(View view);
}
