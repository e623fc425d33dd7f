/*
 * Shows a bottom-anchored popup offering photo, album and cancel choices over an Activity, dimming
 * that Activity's window to 0.5 while the popup is open. Each showPopupWindow call inflates a new
 * layout and rebinds tv_photo, tv_album and tv_cancle, so setOnClickListener must come after it,
 * and a single listener serves all three views. The dismiss listener restores the alpha to 1.0
 * whether the popup closes by an outside touch or through close. close and isShow tolerate a
 * missing popup: they log and return, with isShow reporting false.
 */
package com.zalmevik.hiclass.view;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalmevik.hiclass.R;

public class SelectPhotoPopWindow {
    private static final String TAG = SelectPhotoPopWindow.class.getSimpleName();
    private Activity mContext;
    private LayoutInflater mInflater;
    private PopupWindow mPopupWindow = null;
    private TextView tv_photo;
    private TextView tv_album;
    private TextView tv_cancle;

    public SelectPhotoPopWindow(Activity context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    public void showPopupWindow(View parent) {
        this.mPopupWindow = createPopupWindow();
        mPopupWindow.setFocusable(true);
        mPopupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    private PopupWindow createPopupWindow() {
        View view = mInflater.inflate(R.layout.layout_album_pop, null);
        tv_photo = view.findViewById(R.id.tv_photo);
        tv_album = view.findViewById(R.id.tv_album);
        tv_cancle = view.findViewById(R.id.tv_pop_cancle);
        PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        setBackgroundAlpha(0.5f);
        // A background drawable together with setOutsideTouchable lets a touch outside the popup
        // dismiss it.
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
        tv_photo.setOnClickListener(onclick);
        tv_album.setOnClickListener(onclick);
        tv_cancle.setOnClickListener(onclick);
    }

    private void setBackgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = mContext.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        mContext.getWindow().setAttributes(lp);
    }

    public void close() {
        // This returns early if close runs twice or before showPopupWindow.
        if (mPopupWindow == null){
            Log.e(TAG, "close: mPopupWindow is null ");
            return;
        }
        mPopupWindow.dismiss();
        // Clearing the reference makes a later isShow return false.
        mPopupWindow = null;
    }

    public boolean isShow() {
        if (mPopupWindow == null){
            Log.e(TAG, "close: mPopupWindow is null ");
            return false;
        }
        return mPopupWindow.isShowing();
    }
}
