package com.zalmevik.hiclass.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

public class ScreenUtil {

    /** Height over width above this (16:9 is 1.78) marks a long screen, such as 18:9 or 19.5:9. */
    private static final float LONG_SCREEN_RATIO = 1.86f;

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Compares the long side with the short one, so the answer does not change with rotation.
     */
    public static boolean isLongScreen() {
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        int shortSide = Math.min(dm.widthPixels, dm.heightPixels);
        int longSide = Math.max(dm.widthPixels, dm.heightPixels);
        return shortSide > 0 && (float) longSide / shortSide > LONG_SCREEN_RATIO;
    }
}
