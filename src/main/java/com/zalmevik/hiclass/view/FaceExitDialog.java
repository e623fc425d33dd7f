/*
 * Shows a centered, untitled dialog with an exit button and a cancel button, and reports which one
 * was pressed to an optional callback before closing. The constructor stores the listener and then
 * builds the views at once through init, so both buttons are wired before the dialog is ever
 * shown.
 */
package com.zalmevik.hiclass.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.zalmevik.hiclass.R;

public class FaceExitDialog extends Dialog implements View.OnClickListener {
    TextView mTitle;
    TextView mMessage;
    Button mExit;
    Button mCancle;
    /**
     * Public and may be null; onClick checks it before each call, so a dialog built without a
     * listener still closes on either button.
     */
    public CallBackListener callBackListener = null;

    public interface CallBackListener
    {
        void callBackResult(boolean result);
    }

    public FaceExitDialog(Context context,CallBackListener listener) {
        super(context, R.style.updateall_dialog);
        callBackListener = listener;
        init();
    }

    public void init() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_face_exit);
        mExit = (Button)findViewById(R.id.button_exit);
        mExit.setOnClickListener(this);
        mCancle = (Button)findViewById(R.id.button_cancel);
        mCancle.setOnClickListener(this);
        // Only outside touches are blocked; the back key can still cancel the dialog, and that
        // path calls no listener.
        setCanceledOnTouchOutside(false);
        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
    }

    @Override
    public void onClick(View v) {
        // Exit reports false and cancel reports true, and the listener runs before dismiss in both
        // branches.
        if(v.equals(mExit))
        {
            if(null != callBackListener)
            {
                callBackListener.callBackResult(false);
            }
            dismiss();
        }
        else if(v.equals(mCancle))
        {
            if(null != callBackListener)
            {
                callBackListener.callBackResult(true);
            }
            dismiss();
        }
    }

}
