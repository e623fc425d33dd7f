/*
 * Middle layer of the activity chain. After super.onCreate it applies
 * SecureUtil.setCanRecordWindow. It also gives a loading dialog that is shown and hidden directly,
 * with no handler, so those calls belong on the UI thread. Its network-error overlay adds a retry
 * view into a given parent and runs a callback when retry is pressed. onDestroy hides the dialog
 * before the superclass tears down.
 */
package com.zalmevik.hiclass.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.util.SecureUtil;
import com.zalmevik.hiclass.util.Utils;
import com.zalmevik.hiclass.view.LoadingDialog;

/**
 * **********@File: com.zalmevik.hiclass.base.BaseCompatActivity.java**********
 */
public abstract class BaseCompatActivity extends BaseStatusBarActivity {
    protected static final String KEY_ID = "id";
    protected static final String KEY_RECORD = "record";
    private static final String TAG = BaseCompatActivity.class.getSimpleName();

    private LoadingDialog mLoadingDialog;
    private BasePermissionActivity.PermissionsCallback mPermissionCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SecureUtil.setCanRecordWindow(this);
    }

    @Override
    protected void onDestroy() {
        hideLoadingDialog();
        super.onDestroy();
    }

    /**
     * Returns early if the dialog is already showing. Otherwise it builds the dialog once, on
     * first use, and reuses the same instance after that.
     */
    public void showLoadingDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            return;
        }
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog.Builder(BaseCompatActivity.this).create();
        }
        mLoadingDialog.show();
    }

    public void hideLoadingDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * The inflation is posted to the parent's queue, so it runs later, after any pending layout
     * work. Each call adds one more copy of the error layout. Tapping refresh detaches cv_none
     * first and only then runs r, so a retry that fails again can add a new overlay without
     * stacking on the old one.
     */
    public void onNetworkErrorUI(ViewGroup parent, Runnable r) {
        parent.post(() -> {
            // With a root given and attach left at its default, inflate adds the layout to parent
            // and returns parent itself. The findViewById below therefore searches the whole
            // parent.
            View itemView = LayoutInflater.from(BaseCompatActivity.this).inflate(R.layout.layout_network_error, parent);
            View ui = itemView.findViewById(R.id.cv_none);
            ui.setVisibility(View.VISIBLE);
            ui.findViewById(R.id.tv_refresh).setOnClickListener(v -> {
                Utils.removeParent(ui);
                r.run();
            });
        });
    }
}
