/*
 * Shows a centered, untitled tip dialog whose single OK control only closes it, reporting nothing
 * back to the caller.
 */
package com.zalmevik.hiclass.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zalmevik.hiclass.R;

public class FaceTipDialog extends Dialog {

    private TextView mOk;

    public FaceTipDialog(Context context) {
        super(context, R.style.updateall_dialog);
        init();
    }

    public void init() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_tip_exit);
        // The OK control is held as a TextView, and its click handler does nothing but dismiss.
        mOk = findViewById(R.id.button_tip_ok);
        mOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // A touch outside the dialog does not close it, so the OK control or the back key is
        // needed.
        setCanceledOnTouchOutside(false);
        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
    }
}
