/*
 * A dialog with a single button, inflated from dialog_confirm, whose tv_confirm click forwards to
 * an OnConfirmDialogClickListener. The click does not dismiss the dialog by itself, so it stays
 * shown unless the listener closes it.
 */
package com.zalmevik.hiclass.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zalmevik.hiclass.R;

public class ConfirmDialog extends Dialog {
    private TextView mSubmitButton;
    private OnConfirmDialogClickListener mListener;

    public ConfirmDialog(Context context) {
        super(context, R.style.updateall_dialog);
        setContentView(R.layout.dialog_confirm);
        init();
    }

    private void init() {
        initView();
        initListener();
    }

    private void initView() {
        mSubmitButton = findViewById(R.id.tv_confirm);
    }

    private void initListener() {
        mSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, a click on the button does nothing.
                if (mListener != null) {
                    mListener.onSubmit();
                }
            }
        });
    }

    /**
     * Returns this so that the call can be chained after the constructor.
     */
    public ConfirmDialog setOnConfirmDialogClickListener(OnConfirmDialogClickListener l) {
        mListener = l;
        return this;
    }

    public interface OnConfirmDialogClickListener {
        void onSubmit();
    }
}
