/*
 * Shows short or long toasts from text or a string resource, and keeps the last one so hideToast
 * can cancel it.
 */
package com.zalmevik.upgrade.ui;

import android.content.Context;
import android.widget.Toast;

import com.zalmevik.upgrade.util.SUSLog;

public class HisenseToast {

    private static final String TAG = HisenseToast.class.getSimpleName() + "Tag";

    private static Toast sToast = null;

    public static void show(Context context, int textId) {
        SUSLog.d(TAG, "textId = " + textId);
        show(context, context.getResources().getString(textId), Toast.LENGTH_SHORT);
    }

    public static void show(Context context, String text) {
        SUSLog.d(TAG, "text = " + text);
        show(context, text, Toast.LENGTH_SHORT);
    }

    public static void showLongTime(Context context, int textId) {
        SUSLog.d(TAG, "showLongTime textId = " + textId);
        show(context, context.getResources().getString(textId), Toast.LENGTH_LONG);
    }

    /**
     * A null context is logged and ignored. The resource-id overloads read resources from the
     * context before they reach this point.
     */
    public static void show(Context context, String text, int duration) {
        SUSLog.d(TAG, "show(Context context = " + context + ", String text = " + text + ")");
        if (context == null) {
            SUSLog.d(TAG, "context is null");
            return;
        }
        // Each call overwrites the stored toast without cancelling the older one, so hideToast
        // only reaches the latest.
        sToast = Toast.makeText(context, text, duration);
        sToast.show();
    }

    public static void hideToast() {
        if (sToast != null) {
            // If cancel throws, the reference stays set and a later call tries again.
            try {
                sToast.cancel();
                sToast = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
