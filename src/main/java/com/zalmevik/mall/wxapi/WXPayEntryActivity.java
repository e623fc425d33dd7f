/*
 * Receives WeChat pay's result: onCreate and onNewIntent pass the incoming Intent to the OpenSDK.
 * The SDK calls onResp, which posts a PaymentEvent on the default EventBus for pay responses only
 * and then closes the Activity. onReq does nothing.
 */
package com.zalmevik.mall.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zalmevik.hiclass.util.Const;
import com.zalmevik.hiclass.util.PaymentUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * WeChat pay's reply: the OpenSDK hands the pay result to this Activity, which posts its code
 * (PaymentUtil.PAY_SUCCESS, PAY_FAILED or PAY_CANCELED) as a PaymentEvent and closes.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The API object is bound to Const.WX_APP_ID; onNewIntent reuses it, so onCreate must have
        // run first.
        api = WXAPIFactory.createWXAPI(this, Const.WX_APP_ID);
        // When the SDK does not handle the Intent, no callback will follow, so the Activity closes
        // at once.
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored Intent so that getIntent returns the latest one.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only pay responses are posted; any other response type just closes the Activity.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            EventBus.getDefault().post(new PaymentUtil.PaymentEvent(resp.errCode));
        }
        // Runs for every response, so the Activity never stays open after a reply.
        finish();
    }
}
