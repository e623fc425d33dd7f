/*
 * Agree/disagree dialog about saving an avatar that reports the choice to a CallBackListener as a
 * boolean. The constructor sets the content, click handlers, outside-touch behaviour and centred
 * gravity, so the dialog is ready before show. Each button reports its result first and then
 * dismisses the dialog.
 */
package com.zalmevik.hiclass.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.zalmevik.hiclass.R;

public class ExamSaveAvatarDialog extends Dialog implements View.OnClickListener {

    Button mBtAgree;
    Button mBtDisagree;
    public CallBackListener callBackListener;

    public ExamSaveAvatarDialog(Context context, CallBackListener callBackListener) {
        super(context, R.style.updateall_dialog);
        this.callBackListener = callBackListener;
        init();
    }


    public void init() {

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_exam_save_avatar);

        mBtAgree = findViewById(R.id.button_agree);
        mBtAgree.setOnClickListener(this);
        mBtDisagree = findViewById(R.id.button_disagree);
        mBtDisagree.setOnClickListener(this);
        // Touching outside does not close the dialog. The back key can still cancel it, and
        // cancelling reports neither result.
        setCanceledOnTouchOutside(false);
        getWindow().setGravity(Gravity.CENTER);
    }

    @Override
    public void onClick(View v) {
        // Disagree reports false and agree reports true. With a null listener, only the report is
        // skipped and the dialog still closes.
        if (v.getId() == R.id.button_disagree) {
            if (callBackListener != null) {
                callBackListener.callBackResult(false);
            }
            dismiss();
        } else if (v.getId() == R.id.button_agree) {
            if (callBackListener != null) {
                callBackListener.callBackResult(true);
            }
            dismiss();
        }
    }

    /**
     * isSave is true only when the agree button was tapped.
     */
    public interface CallBackListener {
        void callBackResult(boolean isSave);
    }
}
