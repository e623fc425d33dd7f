/*
 * Builds a two-button confirmation dialog with an optional title and message. The layout is set up
 * in the constructor, and the setters configure it afterwards. Either button calls its listener
 * with which set to 0 and then dismisses. Cancelling the dialog, for example with back, goes to
 * the negative listener, and touching outside does not close it.
 */
package com.zalmevik.upgrade.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.zalmevik.upgrade.R;

public class JwxKeepDialog extends Dialog implements View.OnClickListener {
    protected static final String TAG = "CommonDialog";

    private OnClickListener mPositiveListener;
    /**
     * Listener for the negative button, which also fires when the dialog is cancelled.
     */
    private OnClickListener mNativeListener;
    Context context;
    Button mYes;
    Button mNo;
    View mLineBetweenButton;
    TextView mTitle;
    TextView mMessage;
    View mViewBetweenTitleContent;

    public JwxKeepDialog(Context context, String title, String contentMessage) {
        super(context, R.style.upg_mydialog);
        init(context, title, contentMessage);
    }

    /**
     * The setters use the views found here, so this must run before them; the constructor calls
     * it.
     */
    public void init(Context context, String title, String msg) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_jwx_vod);
        this.context = context;
        mYes = findViewById(R.id.button_sure);
        mYes.setOnClickListener(this);
        mYes.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                buttonTouch(v, event);
                return false;
            }
        });
        mNo = findViewById(R.id.button_cancel);
        mNo.setOnClickListener(this);
        mNo.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                buttonTouch(v, event);
                return false;
            }
        });
        setCanceledOnTouchOutside(false);
        mLineBetweenButton = findViewById(R.id.view_commondialog_between_button);
        mViewBetweenTitleContent = findViewById(R.id.view_commondialog_between_title_content);

        mTitle = findViewById(R.id.commondialog_title);
        mTitle.setText(title);
        // An empty or null title hides both the title and the divider below it.
        if (TextUtils.isEmpty(title)) {
            mTitle.setVisibility(View.GONE);
            mViewBetweenTitleContent.setVisibility(View.GONE);
        } else {
            // Left-align the title once it is laid out, if it wraps
            mTitle.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The line count is known only after layout, so this check runs 100 ms after
                    // being posted. A one-line title keeps the layout's own gravity.
                    if (mTitle.getLineCount() > 1) {
                        mTitle.setGravity(Gravity.LEFT);
                    }
                }
            }, 100);
        }
        mMessage = findViewById(R.id.commondialog_message);
        mMessage.setText(msg);
        // An empty message also hides the divider, so the divider shows only when both texts are
        // present.
        if (TextUtils.isEmpty(msg)) {
            mMessage.setVisibility(View.GONE);
            mViewBetweenTitleContent.setVisibility(View.GONE);
        }
        getWindow().setGravity(Gravity.CENTER);
        // dismiss does not fire this listener, so a click on the negative button calls its
        // listener only once.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (mNativeListener != null) {
                    mNativeListener.onClick(dialog, 0);
                }
            }
        });
    }

    /**
     * Dims the button to half opacity while it is pressed or moving, and restores it on up or
     * cancel. The touch listeners return false, so the click still reaches onClick.
     */
    private void buttonTouch(View v, MotionEvent event) {
        int act = event.getAction();
        if (act == MotionEvent.ACTION_DOWN || act == MotionEvent.ACTION_MOVE) {
            v.setAlpha(0.5f);
        } else {
            v.setAlpha(1f);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.equals(mYes)) {
            if(mPositiveListener != null)
                mPositiveListener.onClick(this, 0);
            dismiss();
        } else if (v.equals(mNo)) {
            if (mNativeListener != null) {
                mNativeListener.onClick(this, 0);
            }
            dismiss();
        }
    }

    public void setPositiveButton(String msg, OnClickListener l) {
        // An empty label keeps the button text from the layout.
        if(!TextUtils.isEmpty(msg))
            mYes.setText(msg);
        mPositiveListener = l;
    }

    public void setNegativeButton(String msg, OnClickListener l) {
        mNo.setText(msg);
        this.mNativeListener = l;
    }


    public void setMessageAttributes(int gravity, float textSize) {
        mMessage.setGravity(gravity);
        mMessage.setTextSize(textSize);
    }

    public void setPositiveButtonTextColor(int colorId) {
        // The value goes straight to setTextColor as a color, with no resource lookup.
        mYes.setTextColor(colorId);
    }

    public void setTitleColor(int colorId) {
        mTitle.setTextColor(colorId);
    }
}
