package com.zalmevik.hiclass.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

/**
 * App-wide toasts. A new toast replaces the one still showing, and empty text shows nothing.
 * The "Safe" forms may be called from any thread; the others from the main thread.
 */
public class ToastUtils {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static Toast sToast;

    public static void showShortToast(String text) {
        show(text, Toast.LENGTH_SHORT);
    }

    public static void showShortToast(int resId) {
        show(app().getString(resId), Toast.LENGTH_SHORT);
    }

    public static void showLongToast(String text) {
        show(text, Toast.LENGTH_LONG);
    }

    public static void showLongToast(int resId) {
        show(app().getString(resId), Toast.LENGTH_LONG);
    }

    public static void showShortToastSafe(String text) {
        MAIN.post(() -> show(text, Toast.LENGTH_SHORT));
    }

    public static void showShortToastSafe(int resId) {
        MAIN.post(() -> showShortToast(resId));
    }

    /** Shows a ready-made view as the toast, placed by gravity and offsets in pixels. */
    public static void showToastMediaView(int gravity, int xOffset, int yOffset, View view) {
        cancel();
        Toast toast = new Toast(app());
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(gravity, xOffset, yOffset);
        sToast = toast;
        toast.show();
    }

    private static void show(String text, int duration) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        cancel();
        sToast = Toast.makeText(app(), text, duration);
        sToast.show();
    }

    private static void cancel() {
        if (sToast != null) {
            sToast.cancel();
            sToast = null;
        }
    }

    private static Context app() {
        return Utils.getApp();
    }
}
