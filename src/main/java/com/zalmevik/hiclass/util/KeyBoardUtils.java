/*
 * Hides, shows and checks the soft keyboard for a whole activity, each time through the system
 * input method service that imm fetches. Hiding and showing both work from the focused view when
 * there is one, and fall back on the window or a toggle when nothing holds focus.
 */
package com.zalmevik.hiclass.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/** Soft keyboard helpers for a whole screen. */
public class KeyBoardUtils {

    public static void hiddenKeyboard(Activity activity) {
        // With nothing focused, the decor view's token still names this window, so its keyboard is
        // hidden anyway.
        View focus = activity.getCurrentFocus();
        View target = focus != null ? focus : activity.getWindow().getDecorView();
        imm(activity).hideSoftInputFromWindow(target.getWindowToken(), 0);
    }

    public static void showKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            imm(activity).showSoftInput(focus, InputMethodManager.SHOW_IMPLICIT);
        } else {
            // Nothing is focused to show the keyboard for, so the keyboard is toggled instead.
            imm(activity).toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
        }
    }

    /** True while the input method is attached to this edit text. */
    public static boolean isShowKeyboard(Activity activity, EditText editText) {
        return imm(activity).isActive(editText);
    }

    private static InputMethodManager imm(Context context) {
        return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
