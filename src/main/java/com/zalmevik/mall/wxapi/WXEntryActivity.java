/*
 * Passes its launching intent to WeChatModule.handleIntent and then finishes at once, so it never
 * shows a screen of its own.
 */
package com.zalmevik.mall.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.theweflex.react.WeChatModule;

public class WXEntryActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WeChatModule.handleIntent(getIntent());
        finish();
    }
}
