/*
 * Confirmation dialog for deleting a download task. The constructor stores the message text and
 * the listener, onCreate inflates a shared confirm layout, hides its title and fills in the
 * message, and show adjusts the window after it appears. Both buttons route through onClick:
 * cancel only dismisses, while confirm dismisses and then passes the confirm button to the
 * DelTaskListener. show and dismiss each write a debug log line.
 */
package com.zalmevik.hiclass.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.zalmevik.hiclass.R;
import com.zalmevik.hitv.logging.HiLog;

public class DownloadTaskDeleteDialog extends Dialog
        implements View.OnClickListener {
    private Context mContext;

    private Button mConfirmButton;
    private Button mCancelButton;

    private TextView mTvTitle;
    private TextView mTvMessage;

    private DelTaskListener mListener;
    private String mDialogContent;

    /**
     * The content is applied only in onCreate. The listener is called on confirm without a null
     * check, so it must be non-null.
     */
    public DownloadTaskDeleteDialog(Context context, String content, DelTaskListener listener) {
        super(context);
        mContext = context;
        mDialogContent = content;
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_summit_confirm);

        mConfirmButton = (Button) findViewById(R.id.btn_confirm);
        mCancelButton = (Button) findViewById(R.id.btn_cancel);
        mTvTitle = findViewById(R.id.tv_dialog_title);
        mTvTitle.setVisibility(View.GONE);
        mTvMessage = findViewById(R.id.tv_dialog_content);
        mTvMessage.setText(mDialogContent);
        mConfirmButton.setOnClickListener(this);
        mCancelButton.setOnClickListener(this);
    }

    @Override
    public void show() {
        // The window settings come after super.show(), so they are applied to the created window
        // each time the dialog is shown: centred, with no background of its own, and sized to its
        // content.
        super.show();
        Window dialogWindow = this.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        // A transparent colour, so the window adds no background of its own.
        dialogWindow.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialogWindow.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        HiLog.d("DownloadTaskDeleteDialog dialog show");
    }

    @Override
    public void onClick(View v) {
        // Buttons are matched against the fields set in onCreate; a click from any other view does
        // nothing.
        if (v.equals(mCancelButton)) {
            dismiss();
        } else if (v.equals(mConfirmButton)) {
            // The dialog is dismissed before the listener runs, so the listener runs with the
            // dialog already closed.
            dismiss();
            mListener.onClick(mConfirmButton);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        HiLog.d("DownloadTaskDeleteDialog dialog dismiss");
    }

    /**
     * Receives the confirm button as v; the cancel button never reaches it.
     */
    public interface DelTaskListener {
        void onClick(View v);
    }
}
