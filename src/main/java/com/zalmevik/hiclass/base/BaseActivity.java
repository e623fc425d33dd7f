/*
 * Base activity whose onCreate sets the content view, then calls initView, then initData, in that
 * order. If the subclass returns 0, the default activity_base layout is used. Toasts and the
 * loading dialog are driven by messages posted to mHandler. Because of that, showMsg, showLoading
 * and hideLoading only enqueue work, and the UI change happens when the handler's looper runs
 * onHandleMessage. Subclasses can override onHandleMessage to add their own message codes and call
 * super for these three.
 */
package com.zalmevik.hiclass.base;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.util.ToastUtils;
import com.zalmevik.hiclass.view.LoadingDialog;

public abstract class BaseActivity extends BaseCompatActivity {
    private LoadingDialog mLoadingDialog;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity,
     * normally the main thread. Every message goes through the overridable onHandleMessage.
     */
    protected Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            BaseActivity.this.onHandleMessage(msg);
        }
    };
    /**
     * These three codes are reserved by this class; a subclass's own codes must avoid them or they
     * will be handled here too.
     */
    public static final int MSG_WHAT_SHOW_TOAST = 0x9997;
    public static final int MSG_WHAT_HIDE_LOADING = 0x9998;
    public static final int MSG_WHAT_SHOW_LOADING = 0x9999;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentViewId() == 0 ? R.layout.activity_base : getContentViewId());
        // initView runs before initData, so data loading can rely on views already being looked
        // up.
        initView();
        initData();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // A dialog still on screen is dismissed before the window goes away, so it does not
        // outlive the activity.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
        super.onDestroy();
    }

    protected void goActivity(Class clazz) {
        Intent intent = new Intent(this, clazz);
        startActivity(intent);
    }

    protected void sendEmptyMessage(int msg) {
        mHandler.sendEmptyMessage(msg);
    }

    protected abstract int getContentViewId();

    protected abstract void initView();

    protected abstract void initData();

    protected void onHandleMessage(Message message) {
        switch (message.what) {
            case MSG_WHAT_SHOW_TOAST: {
                // The cast to String holds for messages sent by showMsg, which always stores a
                // String in obj.
                String msg = (String) message.obj;
                ToastUtils.showShortToast(msg);
                break;
            }
            case MSG_WHAT_HIDE_LOADING: {
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                break;
            }
            // The dialog is built once and reused. It is separate from the one
            // BaseCompatActivity.showLoadingDialog manages, so hideLoading never dismisses that
            // one. A show that arrives after destroy is dropped; onDestroy dismisses a shown one.
            case MSG_WHAT_SHOW_LOADING: {
                if (isDestroyed()) {
                    break;
                }
                if (mLoadingDialog == null) {
                    mLoadingDialog = new LoadingDialog.Builder(BaseActivity.this).create();
                    mLoadingDialog.show();
                } else {
                    if (!mLoadingDialog.isShowing()) {
                        mLoadingDialog.show();
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    protected void showLoading() {
        mHandler.sendEmptyMessage(MSG_WHAT_SHOW_LOADING);
    }

    protected void hideLoading() {
        mHandler.sendEmptyMessage(MSG_WHAT_HIDE_LOADING);
    }

    /**
     * The return type is inferred at the call site, so callers get the view type they assign to
     * without an explicit cast.
     */
    protected final <T extends View>T f(int viewId) {
        return BaseViewHelper.f(this, viewId);
    }

    protected void showMsg(String msg) {
        // A fresh Message is built for each call, because obj carries a different text each time.
        Message message = new Message();
        message.what = MSG_WHAT_SHOW_TOAST;
        message.obj = msg;
        mHandler.sendMessage(message);
    }
}
