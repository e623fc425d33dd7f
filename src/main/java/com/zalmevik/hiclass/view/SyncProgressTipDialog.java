/*
 * Shows a tip dialog whose message is built from three string resources, with the middle part bold
 * and in a darker colour than the two outer parts, plus a "got it" button. The button dismisses
 * the dialog and then calls cancle on the listener given through setCustomDialogListener, so a
 * listener must be set before the tap for the button to do anything.
 */
package com.zalmevik.hiclass.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import com.zalmevik.hiclass.R;

public class SyncProgressTipDialog extends Dialog {

    /**
     * Context from the constructor, used in onCreate to load the message strings and span colours.
     */
    private Context mContext;
    private OnCustomDialogListener customDialogListener;
    public void setCustomDialogListener(OnCustomDialogListener customDialogListener) {
        this.customDialogListener = customDialogListener;
    }

    public SyncProgressTipDialog(Context context) {
        super(context, R.style.updateall_dialog2);
        mContext = context;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_sync_progress);

        TextView mTvGotIt = (TextView) findViewById(R.id.tv_got_it);
        TextView mTvContent = (TextView) findViewById(R.id.tv_content);

        // The full text is left + center + right, so every span bound below comes from the lengths
        // of the left and center parts alone: with a left part of 5 chars and a center of 3, the
        // bold dark span covers indexes 5 to 8 and the right span runs from 8 to the end.
        String mContent = mContext.getResources().getString(R.string.sync_progress_tip_left) + mContext.getResources().getString(R.string.sync_progress_tip_center) + mContext.getResources().getString(R.string.sync_progress_tip_right);
        String mContentLeft = mContext.getResources().getString(R.string.sync_progress_tip_left);
        String mContentCenter = mContext.getResources().getString(R.string.sync_progress_tip_center);

        SpannableStringBuilder builder = new SpannableStringBuilder(mContent);
        ForegroundColorSpan centerSpan = new ForegroundColorSpan(mContext.getResources().getColor(R.color.color_0C0C0C));
        // The center range gets two spans over the same bounds, one for colour and one for bold
        // weight.
        StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
        ForegroundColorSpan leftSpan = new ForegroundColorSpan(mContext.getResources().getColor(R.color.color_333333));
        ForegroundColorSpan rightSpan = new ForegroundColorSpan(mContext.getResources().getColor(R.color.color_333333));
        builder.setSpan(leftSpan, 0, mContentLeft.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(centerSpan , mContentLeft.length(), mContentLeft.length() + mContentCenter.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(styleSpan, mContentLeft.length(), mContentLeft.length() + mContentCenter.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(rightSpan, mContentLeft.length() + mContentCenter.length(), mContent.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        mTvContent.setText(builder);

        mTvGotIt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, a tap neither dismisses nor notifies; when one is set,
                // dismiss runs first, so the dialog is already closing when cancle is called.
                if (customDialogListener != null) {
                    dismiss();
                    customDialogListener.cancle();
                }
            }
        });
    }

    /**
     * Callback fired after the "got it" button has closed the dialog.
     */
    public interface OnCustomDialogListener {
        public void cancle();
    }

}
