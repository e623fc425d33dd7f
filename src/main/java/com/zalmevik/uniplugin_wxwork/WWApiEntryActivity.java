/*
 * Receives the response that WeWork sends back after a share, then closes itself without an exit
 * animation. onCreate and onNewIntent pass the incoming intent to the SDK's handleIntent, which
 * calls handleResp. handleResp, onResume and any intent-handling failure all end in finishQuietly.
 */
package com.zalmevik.uniplugin_wxwork;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.wework.api.IWWAPI;
import com.tencent.wework.api.IWWAPIEventHandler;
import com.tencent.wework.api.WWAPIFactory;
import com.tencent.wework.api.model.BaseMessage;

/**
 * 企业微信 SDK 回调 Activity
 *
 * 用于接收企业微信小程序分享后的回调，处理后立即关闭。
 */
public class WWApiEntryActivity extends Activity implements IWWAPIEventHandler {

    private static final String TAG = "WWApiEntryActivity";

    private IWWAPI iwwapi;

    /**
     * Set by handleResp; onResume finishes the activity whether this is true or false.
     */
    private boolean handled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");

        try {
            iwwapi = WWAPIFactory.createWWAPI(this);
            iwwapi.handleIntent(getIntent(), this);
        } catch (Exception e) {
            Log.e(TAG, "handleIntent error on create", e);
            finishQuietly();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d(TAG, "onNewIntent");

        // Replaces the stored intent so that later getIntent calls return this intent rather than
        // the one that launched the activity.
        setIntent(intent);
        try {
            // The API is null when its creation in onCreate threw, and in that case the activity
            // is already finishing.
            if (iwwapi != null) {
                iwwapi.handleIntent(intent, this);
            }
        } catch (Exception e) {
            Log.e(TAG, "handleIntent error on newIntent", e);
            finishQuietly();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 如果没有处理回调，直接关闭
        if (!handled) {
            finishQuietly();
        } else {
            finishQuietly();
        }
    }

    @Override
    public void handleResp(BaseMessage resp) {
        Log.d(TAG, "handleResp: transaction=" + (resp != null ? resp.transaction : "null"));
        handled = true;
        finishQuietly();
    }

    private void finishQuietly() {
        // Prevents a second finish when both handleResp and onResume run; the zero transition
        // suppresses the exit animation.
        if (!isFinishing()) {
            finish();
            overridePendingTransition(0, 0);
        }
    }
}
