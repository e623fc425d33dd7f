/*
 * Shows a full-screen, transparent, non-dimming loading dialog on top of an Activity and copies
 * that Activity's status-bar look. Builder reads the Activity's current status-bar color on
 * Lollipop and later to decide whether the status bar needs dark icons. create() passes that flag
 * and the LoadingDialog style to the constructor. onCreate applies the flag to the dialog window,
 * and show() stretches the window over the whole screen after the base show. Touches on the dialog
 * are handed to the Activity instead of being handled here.
 */
package com.zalmevik.hiclass.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.util.UtilTools;

public class LoadingDialog extends Dialog {
    private final Activity mAty;
    private final boolean lightStatusBar;

    public LoadingDialog(Activity aty, int dialog, boolean lightStatusBar) {
        super(aty, dialog);
        mAty = aty;
        this.lightStatusBar = lightStatusBar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.item_loading_view);

        final Window window = getWindow();
        if (window != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // Translucent status is cleared and system bar backgrounds are enabled, because
            // setStatusBarColor only takes effect under those window flags.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.TRANSPARENT);
            if (lightStatusBar) {
                window.getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                // A dark status bar resets the visibility flags, so the status-bar icons stay
                // light.
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }
        }
    }

    @Override
    public void show() {
        super.show();
        if (getWindow() != null) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            // Match-parent width and height, zero decor padding, no dim and a fully transparent
            // background let the loading view cover the screen without darkening the Activity
            // behind it.
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            getWindow().getDecorView().setPadding(0, 0, 0, 0);
            getWindow().setAttributes(lp);
            getWindow().setDimAmount(0);
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        }
    }

    public static class Builder {
        private final Activity mAty;
        private boolean lightStatusBar;

        public Builder(Activity aty) {
            mAty = aty;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Before Lollipop the flag stays false, and onCreate skips all status-bar styling
                // anyway.
                lightStatusBar = UtilTools.isLightColor(aty.getWindow().getStatusBarColor());
            }
        }

        public LoadingDialog create() {
            return new LoadingDialog(mAty, R.style.LoadingDialog, lightStatusBar);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch goes straight to the Activity, so the screen beneath keeps reacting while
        // loading is shown. The dialog's own views never see these events.
        return mAty.dispatchTouchEvent(ev);
    }
}
