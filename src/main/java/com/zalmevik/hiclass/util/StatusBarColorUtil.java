/*
 * Paints the status bar of an activity's window and picks dark or light icons from the brightness
 * of that colour.
 */
package com.zalmevik.hiclass.util;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

public class StatusBarColorUtil {

    /**
     * Paints the status bar with a colour resource. On a light colour the bar's icons turn dark
     * so they stay readable.
     */
    public static void setStatusBarColor(Activity activity, int colorRes) {
        int color = ContextCompat.getColor(activity, colorRes);
        Window window = activity.getWindow();
        // The window must draw the system bar backgrounds and must not be translucent, or the
        // colour set below is not drawn.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(color);
        View decor = window.getDecorView();
        // The current flags are read and only the light status bar bit is changed, so the other
        // bits stay as they were.
        int flags = decor.getSystemUiVisibility();
        // Weighted brightness from 0 to 1. For example, 0xFF4A90E2 gives (22.1 + 84.5 + 25.8) /
        // 255 ≈ 0.52, so its icons turn dark.
        double luminance = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        if (luminance > 0.5) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }
}
