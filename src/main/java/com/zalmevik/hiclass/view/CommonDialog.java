/*
 * A centered dialog with two buttons, inflated from dialog_common. The constructor builds and
 * wires the views, and callers then set the button labels and DialogInterface listeners. Pressing
 * either button calls its listener with which set to 0 and then dismisses the dialog. Cancelling
 * with back also runs the negative listener. An empty title or message hides that text view.
 */
package com.zalmevik.hiclass.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.zalmevik.hiclass.R;

public class CommonDialog extends Dialog implements View.OnClickListener {
    Button mYes;
    Button mNo;
    TextView mMessage;
    TextView mTitle;
    /**
     * The listener for the negative button; the cancel listener also calls it.
     */
    private DialogInterface.OnClickListener mNativeListener;
    private DialogInterface.OnClickListener mPositiveListener;

    public CommonDialog(Context context, String title, String message) {
        super(context, R.style.updateall_dialog);
        init(context, title, message);
    }

    public void init(Context context, String title, String message) {
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_common);
        mYes = (Button) findViewById(R.id.button_sure);
        mYes.setOnClickListener(this);
        mNo = (Button) findViewById(R.id.button_cancel);
        mNo.setOnClickListener(this);
        // Touching outside the dialog does not close it, but back can still cancel it.
        setCanceledOnTouchOutside(false);
        mTitle = (TextView) findViewById(R.id.commondialog_title);
        mTitle.setText(title);
        if (TextUtils.isEmpty(title)) {
            mTitle.setVisibility(View.GONE);
        }

        mMessage = (TextView) findViewById(R.id.commondialog_message);
        mMessage.setText(message);
        if (TextUtils.isEmpty(message)) {
            mMessage.setVisibility(View.GONE);
        }

        getWindow().setGravity(Gravity.CENTER);
        // dismiss() does not fire the cancel listener, so a click on the negative button runs the
        // negative listener only once.
        setOnCancelListener(new OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                if (mNativeListener != null) {
                    mNativeListener.onClick(dialog, 0);
                }
            }
        });
    }
    @Override
    public void onClick(View v) {
        if (v.equals(mYes)) {
            if (mPositiveListener != null) {
                // Both listeners receive 0 as which, so a listener cannot tell from that argument
                // which button was pressed.
                mPositiveListener.onClick(this, 0);
            }
            dismiss();
        } else if (v.equals(mNo)) {
            if (mNativeListener != null) {
                mNativeListener.onClick(this, 0);
            }
            dismiss();
        }
    }

    /**
     * The button dismisses the dialog even if the listener is null.
     */
    public void setPositiveButton(String title, OnClickListener listener) {
        mYes.setText(title);
        mPositiveListener = listener;
    }

    public void setNegativeButton(String title, OnClickListener listener) {
        mNo.setText(title);
        mNativeListener = listener;
    }

    public void setPositiveButtonTextColor(int color){
        mYes.setTextColor(color);
    }

    public void setTitleColor(int color){
        mTitle.setTextColor(color);
    }

    /**
     * Hides the cancel button and swaps the positive button's background for the middle-shaped
     * drawable used when it stands alone.
     */
    public void setCancelBtnGone(){
        if(mNo != null){
            mNo.setVisibility(View.GONE);
            mYes.setBackgroundResource(R.drawable.dialog_shape_button_middle);
        }
    }
}
