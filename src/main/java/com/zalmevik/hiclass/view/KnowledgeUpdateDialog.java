/*
 * Shows a title-less, centred dialog with one message and a confirm button. The message is passed
 * to the constructor and applied in onCreate once the layout exists. Pressing the button runs the
 * optional callback, then dismisses.
 */
package com.zalmevik.hiclass.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.zalmevik.hiclass.R;

public class KnowledgeUpdateDialog extends Dialog implements View.OnClickListener {

    public CallBackListener callBackListener;
    TextView mTvTitle;
    TextView mTvMessage;
    Button mBtGotIt;

    private String message;

    /**
     * The message is held until onCreate sets it on the tip view.
     */
    public KnowledgeUpdateDialog(Context context, String message, CallBackListener callBackListener) {
        super(context, R.style.updateall_dialog);
        this.callBackListener = callBackListener;
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_knowledge_update);

        mTvTitle = findViewById(R.id.dialog_title);
        mTvMessage = findViewById(R.id.dialog_tip);
        mTvMessage.setText(message);
        mBtGotIt = findViewById(R.id.button_got_it);
        mBtGotIt.setOnClickListener(this);

        // Outside taps do not close it; the back key still cancels it without calling the
        // callback.
        setCanceledOnTouchOutside(false);

        getWindow().setGravity(Gravity.CENTER);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The callback runs before dismiss, and a null listener just dismisses.
        if (id == R.id.button_got_it) {
            if (callBackListener != null) {
                callBackListener.callBackResult();
            }
            dismiss();
        }
    }

    public interface CallBackListener {
        void callBackResult();
    }


}
