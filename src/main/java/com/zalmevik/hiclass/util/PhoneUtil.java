package com.zalmevik.hiclass.util;

import android.content.Context;

/** The display size in pixels, as the current orientation shows it. */
public class PhoneUtil {

    public static int getPhoneWid(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getPhoneHei(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
