/*
 * Shows a certificate image in a full-screen dialog. Builder.create inflates the layout, loads the
 * picture URL with Glide and makes a tap on the image dismiss the dialog. show() then stretches
 * the window to fill the screen with no padding and no dimming of what lies behind it.
 */
package com.zalmevik.hiclass.view;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zalmevik.hiclass.R;

public class CertDetailDialog extends Dialog {
    private Activity mAty;
    public CertDetailDialog(Activity context) {
        super(context);
        mAty = context;
    }

    public CertDetailDialog(Activity context, int themeResId) {
        super(context, themeResId);
        mAty = context;
    }


    /**
     * The window is adjusted after super.show() so the match-parent size, zero padding and zero
     * dim replace the window's defaults.
     */
    @Override
    public void show() {
        super.show();
        if (getWindow() != null) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            getWindow().getDecorView().setPadding(0, 0, 0, 0);
            getWindow().setAttributes(params);
            getWindow().setDimAmount(0);
        }

    }

    public static class Builder {
        private Activity mAty;
        private ImageView mCertIv;

        public Builder(Activity activity) {
            this.mAty = activity;
        }

        /**
         * Builds with the FullWindow style. The image is loaded only when the activity is not
         * finishing and the URL is neither null nor empty; otherwise it keeps its inflated look.
         * skipMemoryCache bypasses Glide's memory cache, and the same default drawable serves as
         * placeholder and error image.
         */
        public CertDetailDialog create(String picUrl) {
            CertDetailDialog dialog = new CertDetailDialog(mAty, R.style.FullWindow);
            View layout = LayoutInflater.from(mAty).inflate(R.layout.dialog_cert_view, null);
            RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.icon_cert_defult)
                    .skipMemoryCache(true)
                    .error(R.drawable.icon_cert_defult);

            mCertIv = layout.findViewById(R.id.iv_cert);
            // The lambda captures the dialog, so tapping the certificate closes it, but only while
            // it is showing.
            mCertIv.setOnClickListener(v -> {
                if ((dialog != null) && (dialog.isShowing())) {
                    dialog.dismiss();
                }
            });

            if (!mAty.isFinishing()) {
                if (!TextUtils.isEmpty(picUrl)) {
                    Glide.
                            with(mAty)
                            .load(picUrl)
                            .apply(options)
                            .into(mCertIv);
                }

            }

            ConstraintLayout.LayoutParams layoutParams=new ConstraintLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.addContentView(layout, layoutParams);
            dialog.setContentView(layout);
            return dialog;
        }
    }
}
