package com.zalmevik.hiclass.base;

import android.app.Activity;
import android.view.View;

/** View lookups and click wiring shared by the base screens. */
public class BaseViewHelper {

    @SuppressWarnings("unchecked")
    public static <T extends View> T f(Activity activity, int viewId) {
        return (T) activity.findViewById(viewId);
    }

    /** Sends the views' clicks to the screen, which must be their click listener. */
    public static void click(View.OnClickListener listener, View... views) {
        for (View view : views) {
            if (view != null) {
                view.setOnClickListener(listener);
            }
        }
    }
}
