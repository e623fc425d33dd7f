/*
 * Base fragment that inflates its layout only once and keeps it in mRootView, returning the same
 * view tree whenever the fragment's view is recreated. lazyLoad runs once after the first view
 * creation, and again each time the fragment is shown after being hidden. isInitView and isVisible
 * gate this, and isCanLoadData drops isVisible back to false after each load. As in the activity
 * base, toasts and the loading dialog go through mHandler messages. onDestroy clears pending
 * messages and releases the dialog.
 */
package com.zalmevik.hiclass.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zalmevik.hiclass.util.ToastUtils;
import com.zalmevik.hiclass.view.LoadingDialog;

/**
 * **********@File: com.zalmevik.hiclass.base.BaseFragment.java**********
 */
public abstract class BaseFragment extends Fragment {
    private static final String TAG = "BaseFragment";
    /**
     * Set on each onCreateView from getActivity(). It is null until the first view creation.
     */
    public Activity mActivity;
    protected View mRootView;
    private LoadingDialog mLoadingDialog;

    protected Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            BaseFragment.this.onHandleMessage(msg);
        }
    };
    public static final int MSG_WHAT_SHOW_TOAST = 0x9997;
    public static final int MSG_WHAT_HIDE_LOADING = 0x9998;
    public static final int MSG_WHAT_SHOW_LOADING = 0x9999;


    private boolean isInitView = false;
    /**
     * Starts true, so the first onCreateView triggers lazyLoad. After each load it is forced to
     * false, so only onHiddenChanged(false) can trigger the next one.
     */
    private boolean isVisible = true;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Passing null removes every pending message and callback. A show or toast queued before
        // destroy therefore never runs afterwards and cannot create a dialog for a dead fragment.
        mHandler.removeCallbacksAndMessages(null);
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
        // Cleared, so that any later show builds a new dialog instead of reusing one tied to the
        // old host.
        mLoadingDialog = null;
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        mActivity = getActivity();
        // Trace: on the first call mRootView is null, so the layout is inflated, initView runs,
        // isInitView becomes true, lazyLoad runs and isVisible drops to false. On a later call,
        // such as a return from the back stack, the cached root is reused, and neither initView
        // nor lazyLoad runs.
        if (null == mRootView) {
            mRootView = inflater.inflate(getLayoutId(), container, false);
            initView();
            isInitView = true;
            isCanLoadData();
        }
        // The cached root may still be attached to the container of a previous view creation.
        // Detaching it first keeps the fragment manager from adding a view that already has a
        // parent, which throws IllegalStateException.
        ViewGroup parent = (ViewGroup) mRootView.getParent();
        if (null != parent) {
            parent.removeView(mRootView);
        }
        return mRootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        Log.e(TAG, "onHiddenChanged: " + hidden);
        super.onHiddenChanged(hidden);
        // Every hide followed by a show reloads. For example, hidden(true) sets isVisible false;
        // then hidden(false) sets it true and lazyLoad runs, provided the view has been created.
        if (!hidden) {
            isVisible = true;
            isCanLoadData();
        } else {
            isVisible = false;
        }
    }

    /**
     * 使用懒加载控制fragment中的耗时数据加载的开始时机，防止无效消耗内存
     * 控制开始加载数据的时机
     */
    private void isCanLoadData() {
        if (isInitView && isVisible) {
            lazyLoad();
            //强制修改为不可见再次调用isCanLoadData方法时 ，状态为不可见的话则不再调用lazyLoad()方法
            isVisible = false;
        }
    }

    /**
     * 获取当前Fragment对应的布局文件layout的id
     */
    protected abstract int getLayoutId();

    /**
     * 当前的Fragment可见时，调用该方法进行懒加载Fragment中的数据
     */
    protected abstract void lazyLoad();


    protected abstract void initView();

    protected void goActivity(Class clazz) {
        Intent intent = new Intent(this.getContext(), clazz);
        startActivity(intent);
    }

    protected void sendEmptyMessage(int msg) {
        mHandler.sendEmptyMessage(msg);
    }

    protected void onHandleMessage(Message message) {
        switch (message.what) {
            case MSG_WHAT_SHOW_TOAST: {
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
            case MSG_WHAT_SHOW_LOADING: {
                if (mLoadingDialog == null) {
                    // The dialog is built with the host activity as its context on the first show
                    // and reused after that, until onDestroy clears it.
                    mLoadingDialog = new LoadingDialog.Builder(getActivity()).create();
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
        // Only a message is queued here, so callers on any thread can use it. The dialog appears
        // when the handler processes the message.
        mHandler.sendEmptyMessage(MSG_WHAT_SHOW_LOADING);
    }

    protected void hideLoading() {
        mHandler.sendEmptyMessage(MSG_WHAT_HIDE_LOADING);
    }

    public void showMsg(String msg) {
        Message message = new Message();
        message.what = MSG_WHAT_SHOW_TOAST;
        message.obj = msg;
        mHandler.sendMessage(message);
    }
}
