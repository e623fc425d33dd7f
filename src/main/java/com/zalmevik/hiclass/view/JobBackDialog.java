/*
 * Asks the user to confirm going back, reusing the submit-confirm layout with its title hidden.
 * The views are built in onCreate, which runs on the first show. The window is then styled in show
 * after super.show. Cancel closes the dialog itself, while confirm only forwards the click to the
 * listener.
 */
package com.zalmevik.hiclass.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.zalmevik.hiclass.R;
import com.zalmevik.hitv.logging.HiLog;

public class JobBackDialog  extends Dialog implements View.OnClickListener {
    private  Context mContext;
    private TextView mTvTitle;
    private TextView mTvMessage;
    private  Button mBtnConfirm;
    private  Button mBtnCancel;
    private ConfirmListener mListener;

    public interface ConfirmListener {
        void onClick(View v);
    }

    public JobBackDialog(Context context,ConfirmListener listener) {
        // Uses the default dialog theme, and the stored context is read later in onCreate to load
        // the message text.
        super(context);
        mContext=context;
        mListener=listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_summit_confirm);
        mBtnConfirm = (Button)findViewById(R.id.btn_confirm);
        mBtnCancel = (Button)findViewById(R.id.btn_cancel);
        mTvMessage=(TextView)findViewById(R.id.tv_dialog_content);
        mTvTitle=findViewById(R.id.tv_dialog_title);
        // The shared layout has a title row; hiding it leaves only the back-confirmation message.
        mTvTitle.setVisibility(View.GONE);
        String message=mContext.getString(R.string.job_back_confirm);
        mTvMessage.setText(message);
        mBtnConfirm.setOnClickListener(this);
        mBtnCancel.setOnClickListener(this);
    }
    @Override
    public void show() {
        super.show();
        // The window is adjusted after super.show. The transparent background lets the layout's
        // own background show, and wrap-content sizing keeps the window as small as its content.
        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialogWindow.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        HiLog.d("JobBackDialog dialog show");
    }
    @Override
    public void onClick(View v) {
        if(v.equals(mBtnCancel))
        {
            dismiss();
        }
        else if(v.equals(mBtnConfirm)){
            // The listener is not null-checked, and confirm does not dismiss, so the listener must
            // close the dialog if that is wanted.
            mListener.onClick(mBtnConfirm);
        }
    }

    @Override
    public void dismiss() {
        // Logs each dismissal, whether it came from the cancel button or from the caller.
        super.dismiss();
        HiLog.d("JobBackDialog dialog dismiss");
    }
}
