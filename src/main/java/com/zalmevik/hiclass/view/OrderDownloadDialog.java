/*
 * Confirmation dialog that tells the user how many bytes are left to download for one or more
 * DownloadTasks and lets them confirm or cancel. Each constructor sets the window feature and the
 * content, then calls initView, which wires the buttons, adds up the remaining sizes and sizes the
 * window. Confirm dismisses the dialog before calling OnOrderClickListener. Cancel only dismisses.
 */
package com.zalmevik.hiclass.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.util.UtilTools;
import com.zalmevik.hitv.download.bean.DownloadTask;

import java.util.ArrayList;
import java.util.List;

public class OrderDownloadDialog extends Dialog {
    private static final String TAG = "OrderDownloadDialog";

    private List<DownloadTask> mAppTasks = new ArrayList<>();
    private OnOrderClickListener onContinueClickListener;
    private Context mContext;
    private TextView showDisclaimerTv;

    public OrderDownloadDialog(Context iContext,
                               OnOrderClickListener continueClickListener,
                               DownloadTask appTask) {
        super(iContext, R.style.updateall_dialog);
        // The window feature has to be requested before setContentView, and both run in the
        // constructor, so initView can find views straight away.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_order_download);
        // A null task leaves the list empty, and the message then gets an empty size.
        if (appTask != null) {
            mAppTasks.add(appTask);
        }
        onContinueClickListener = continueClickListener;
        initView(iContext);
    }

    public OrderDownloadDialog(Context iContext,
                               OnOrderClickListener continueClickListener,
                               List<DownloadTask> appTask) {
        super(iContext, R.style.updateall_dialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_order_download);
        // The caller's list object is used as it is.
        mAppTasks = appTask;
        onContinueClickListener = continueClickListener;
        initView(iContext);
    }

    public void initView(Context iContext) {
        mContext = iContext;
        findViewById(R.id.tv_dlg_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrderDownloadDialog.this.dismiss();
                if (onContinueClickListener != null) {
                    onContinueClickListener.onClick(v);
                }
            }
        });

        findViewById(R.id.tv_dlg_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrderDownloadDialog.this.dismiss();
            }
        });
        showDisclaimerTv = findViewById(R.id.tv_show_disclaimer);
        long size = 0;
        long total_size = 0;
        // Each task adds its full size minus the bytes already downloaded. Patch tasks use the
        // patch file size and others the app size. For example, an app of 100 MB with 40 MB done
        // plus a 20 MB patch with 5 MB done gives 60 + 15 = 75 MB.
        for (DownloadTask dInfo : mAppTasks) {
            if (dInfo.isPatchTask()) {
                total_size = dInfo.getPatchFileSize();
            } else {
                total_size = dInfo.getAppSize();
            }
            size = size + total_size - dInfo.getDownloadSize();
        }
        String show_msg;
        // An empty task list fills the message with an empty string instead of a formatted zero.
        if (mAppTasks.size() == 0) {
            show_msg = String.format(
                    mContext.getString(R.string.order_download_notic_short),
                    "");
        } else {
            show_msg = String.format(
                    mContext.getString(R.string.order_download_notic_short),
                    UtilTools.byte2String(size));
        }
        showDisclaimerTv.setText(show_msg);
        setCancelable(true);
        // The dialog is centered, with its width fixed by the webdemen_260 dimension and its
        // height fitting the content.
        int width =
                iContext.getResources().getDimensionPixelOffset(R.dimen.webdemen_260);
        Window win = this.getWindow();
        win.setGravity(Gravity.CENTER);
        win.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public interface OnOrderClickListener {
        void onClick(View v);
    }
}
