/*
 * Shows a bottom-anchored popup of language choices over an Activity and dims that Activity's
 * window while the popup is open. Each showPopupWindow call inflates a fresh layout and rebinds
 * the three text views, so setOnClickListener must follow showPopupWindow to reach the views now
 * on screen. The dim is set to 0.5 when the popup is built and restored to 1.0 by its dismiss
 * listener. close and isShow read mPopupWindow without a null check, so they require a popup
 * created by showPopupWindow and not yet closed.
 */
package com.zalmevik.hiclass.view;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalmevik.hiclass.R;

public class SelectLanguagePopWindow {
    private Activity mContext;
    private LayoutInflater mInflater;
    private PopupWindow mPopupWindow = null;
    private TextView mTvChinese;
    private TextView mTvEnglish;
    private TextView mTvCancles;

    public SelectLanguagePopWindow(Activity context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    public void showPopupWindow(View parent) {
        this.mPopupWindow = createPopupWindow();
        mPopupWindow.setFocusable(true);
        mPopupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    private PopupWindow createPopupWindow() {
        View view = mInflater.inflate(R.layout.layout_language_pop, null);
        mTvChinese = view.findViewById(R.id.tv_chinese);
        mTvEnglish = view.findViewById(R.id.tv_english);
        mTvCancles = view.findViewById(R.id.tv_language_cancle);
        // The last argument already makes the popup focusable, so it takes key events such as
        // back.
        PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        setBackgroundAlpha(0.5f);
        // A background drawable together with setOutsideTouchable lets a touch outside the popup
        // dismiss it, which in turn restores the dim.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setBackgroundAlpha(1.0f);
            }
        });
        return popupWindow;
    }

    public void setOnClickListener(View.OnClickListener onclick) {
        mTvChinese.setOnClickListener(onclick);
        mTvEnglish.setOnClickListener(onclick);
        mTvCancles.setOnClickListener(onclick);
    }

    private void setBackgroundAlpha(float bgAlpha) {
        // The alpha applies to the whole Activity window behind the popup.
        WindowManager.LayoutParams lp = mContext.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        mContext.getWindow().setAttributes(lp);
    }

    public void close() {
        mPopupWindow.dismiss();
        // After this the reference is null until showPopupWindow is called again.
        mPopupWindow = null;
    }

    public boolean isShow() {
        return mPopupWindow.isShowing();
    }
}
