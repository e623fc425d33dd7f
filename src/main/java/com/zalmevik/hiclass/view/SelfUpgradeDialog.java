/*
 * Modal dialog that shows the result of an app version check and lets the user defer the upgrade
 * or start it, then switches to a download progress display. The constructor substitutes an empty
 * Response for null so initView can read every field, and initView fills in the title,
 * description, package size, date and button visibility. Both buttons forward to listeners set by
 * the caller, passing 0 as the which value. "Next time" also dismisses the dialog, while "update
 * now" leaves it open so the caller can call showProgressBar, then updateProgress, and showButtons
 * to switch back.
 */
package com.zalmevik.hiclass.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.model.CheckAPPVersionResult;
import com.zalmevik.hiclass.util.TimeUtil;
import com.zalmevik.hiclass.util.UtilTools;

public class SelfUpgradeDialog extends Dialog implements View.OnClickListener {

    private static final String TAG = SelfUpgradeDialog.class.getSimpleName();
    private final Context mContext;
    private CheckAPPVersionResult.Response mCheckResult;
    private DialogInterface.OnClickListener mNextTimeListener;
    private DialogInterface.OnClickListener mDownLoadListener;

    private LinearLayout mLlProgress;
    private TextView mTvHint;
    private TextView mTvProgress;
    private ProgressBar mPbProgress;
    private LinearLayout mLlButtons;


    public SelfUpgradeDialog(Activity context, CheckAPPVersionResult.Response checkResult) {
        super(context, R.style.updateall_dialog);
        mContext = context;
        if (checkResult == null) {
            mCheckResult = new CheckAPPVersionResult.Response();
        } else {
            mCheckResult = checkResult;
        }
        initView(context);
    }

    public void initView(Context context) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_self_upgrade);
        Button mBtNextTime = (Button) findViewById(R.id.bt_next_time);
        Button mBtUpgradeNow = (Button) findViewById(R.id.bt_update_now);
        TextView mTvTitle = (TextView) findViewById(R.id.tv_title);
        TextView mTvDesc = (TextView) findViewById(R.id.tv_update_desc);
        TextView mTvPackageSize = (TextView) findViewById(R.id.tv_package_size);
        TextView mTvDate = (TextView) findViewById(R.id.tv_date);
        mTvProgress = (TextView) findViewById(R.id.tv_progress);
        mPbProgress = (ProgressBar) findViewById(R.id.pb_progress);
        mLlButtons = (LinearLayout) findViewById(R.id.ll_button_container);
        mLlProgress = (LinearLayout) findViewById(R.id.ll_progress);
        mTvHint = (TextView) findViewById(R.id.tv_hint);
        mBtNextTime.setOnClickListener(this);
        mBtUpgradeNow.setOnClickListener(this);
        setCanceledOnTouchOutside(false);

        // When the version name or description is empty, the layout's own text stays in place.
        if (!TextUtils.isEmpty(mCheckResult.getLatestVersionName())) {
            mTvTitle.setText(String.format("%s V%s", context.getResources().getString(R.string.app_upgrade_title), mCheckResult.getLatestVersionName()));
        }
        if (!TextUtils.isEmpty(mCheckResult.getVersionDesc())) {
            mTvDesc.setText(context.getResources().getString(R.string.upgrade_content_s, mCheckResult.getVersionDesc()));
        }
        // Converts the byte count to MiB; for example, 5242880 becomes 5.0.
        mTvPackageSize.setText(context.getResources().getString(R.string.package_size_f, mCheckResult.getFileSize() / 1024.0 / 1024.0));
        // The millisecond value from UtilTools is divided by 1000 before it is passed to
        // TimeUtil.getDayDate.
        mTvDate.setText(context.getResources().getString(R.string.upgrade_date_s, TimeUtil.getDayDate(UtilTools.getTimeInMillis() / 1000)));
        // When updateFlag is 2, the hint is shown and "next time" is hidden, so "update now" is
        // the only button left. Any other value shows "next time" and hides the hint.
        if (mCheckResult.getUpdateFlag() == 2) {
            mTvHint.setVisibility(View.VISIBLE);
            mBtNextTime.setVisibility(View.GONE);
        } else {
            mTvHint.setVisibility(View.GONE);
            mBtNextTime.setVisibility(View.VISIBLE);
        }

        getWindow().setGravity(Gravity.CENTER);
        // setCancelable(false) and setCanceledOnTouchOutside(false) block the back key and outside
        // touches, so this runs only when cancel() is called in code, and it treats that as "next
        // time".
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (mNextTimeListener != null) {
                    mNextTimeListener.onClick(dialog, 0);
                }
            }
        });
        setCancelable(false);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bt_next_time) {
            if (mNextTimeListener != null) {
                mNextTimeListener.onClick(this, 0);
            }
            // The listener is notified before the dialog is dismissed.
            dismiss();
        } else if (v.getId() == R.id.bt_update_now) {
            if (mDownLoadListener != null) {
                mDownLoadListener.onClick(this, 0);
            }
        }
    }

    public void showButtons() {
        mLlButtons.setVisibility(View.VISIBLE);
        mLlProgress.setVisibility(View.GONE);
    }

    public void showProgressBar() {
        mLlButtons.setVisibility(View.GONE);
        mLlProgress.setVisibility(View.VISIBLE);
        // The progress starts at 0 every time the dialog switches to the progress view.
        updateProgress(0);
    }

    public void updateProgress(int percent) {
        if (mContext == null) {
            return;
        }
        // The same percent fills both the label and the bar, and how full the bar looks depends on
        // the max set in the layout.
        mTvProgress.setText(mContext.getResources().getString(R.string.progress_percent_d, percent));
        mPbProgress.setProgress(percent);
    }

    public void setDownLoadListener(DialogInterface.OnClickListener downLoadListener) {
        mDownLoadListener = downLoadListener;
    }

    public void setNextTimeListener(DialogInterface.OnClickListener nextTimeListener) {
        mNextTimeListener = nextTimeListener;
    }


}
