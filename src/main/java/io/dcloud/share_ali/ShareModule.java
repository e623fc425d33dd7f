/*
 * Bridges uni-app script code to a HiClass login. schoolLogin initializes HiClassApp with a
 * Config, keeps the script callback in a static field, and starts loginInit when the host context
 * is an Activity. A successful login opens the main screen. shareBack later invokes the stored
 * callback with a result code.
 */
package io.dcloud.share_ali;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.zalmevik.hiclass.Config;
import com.zalmevik.hiclass.HiClassApp;
import com.zalmevik.hiclass.util.StringUtil;
import com.zalmevik.hiclass.util.ToastUtils;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

/**
 * uni对接原生扩展实现类
 */

public class ShareModule extends UniModule {
    public static int REQUEST_CODE = 1000;
    public static String APPID = "YOUR_ALIPAY_APP_ID";
    /**
     * Static and shared by every instance; each schoolLogin call replaces it, so shareBack answers
     * only the latest caller.
     */
    public static UniJSCallback callback;

    @UniJSMethod(uiThread = true)
    public static void shareBack(int code) {
        Log.e("ShareModule", "callback" + ":" + callback);
        // Does nothing until schoolLogin has stored a callback.
        if (callback != null)
            callback.invoke(code);
    }

    @UniJSMethod(uiThread = true)
    public void schoolLogin(String userId, String loginToken, String data, UniJSCallback callback) {
        Log.e("ShareModule", "调用到原生方法");
        String user = "7388629";
        // The default user id is kept when StringUtil.isEmpty reports userId as empty.
        if(!StringUtil.isEmpty(userId)) {
           user = userId;
        }

        Config config = new Config();
        config.setAliAppKey("YOUR_ALI_APP_KEY");
        config.setAliAppSecret("YOUR_ALI_APP_SECRET");
        HiClassApp.getInstance().applicationInit((Application) mUniSDKInstance.getContext().getApplicationContext(), config);

        // Stored before the Activity check, so the callback is kept even when login never starts.
        ShareModule.callback = callback;
        if (mUniSDKInstance != null && mUniSDKInstance.getContext() instanceof Activity) {

            HiClassApp.getInstance().loginInit(1, user, "1", loginToken, "app", data, "xtw", isSuccess -> {
                if (isSuccess) {
                    HiClassApp.getInstance().toMainActivity();
                } else {
                    ToastUtils.showShortToast("登录失败");
                }
            });
        }
    }
}
