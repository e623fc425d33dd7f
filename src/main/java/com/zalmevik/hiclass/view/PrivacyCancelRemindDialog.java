/*
 * Centered two-button confirm dialog built in its constructor: agree runs the optional positive
 * listener and then dismisses, while cancel, an outside touch or back only dismiss it.
 */
package com.zalmevik.hiclass.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zalmevik.hiclass.R;

/**
 * 取消隐私协议时的确认提醒弹窗
 */
public class PrivacyCancelRemindDialog extends Dialog implements View.OnClickListener {
    TextView mYes;
    TextView mNo;
    private View.OnClickListener mPositiveListener;

    public PrivacyCancelRemindDialog(Context context) {
        super(context, R.style.updateall_dialog);
        init(context);
    }


    public void init(Context context) {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.dialog_confirm_privacy);
        mYes = (TextView) findViewById(R.id.tv_agree);
        mYes.setOnClickListener(this);
        mNo = (TextView) findViewById(R.id.tv_cancel);
        mNo.setOnClickListener(this);
        // Unlike the privacy dialogs, an outside touch may close this one, and no cancel listener
        // is set, so closing this way runs no callback.
        this.setCanceledOnTouchOutside(true);
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_agree) {
            // The listener runs before dismiss, so it receives the tapped view while the dialog is
            // still up.
            if (null != mPositiveListener) {
                mPositiveListener.onClick(v);
            }
            this.dismiss();
        } else if (id == R.id.tv_cancel) {
            this.dismiss();
        }
    }


    public void setPositiveListener(View.OnClickListener l) {
        mPositiveListener = l;
    }

}
