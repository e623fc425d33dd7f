/*
 * Converts dp to pixels, rounded to nearest (3 dp at density 1.5 gives 5), and pixels back to
 * unrounded dp.
 */
package com.zalmevik.hiclass.util;

import android.content.Context;

public class DpUtil {

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static float px2dp(Context context, float px) {
        return px / context.getResources().getDisplayMetrics().density;
    }
}
