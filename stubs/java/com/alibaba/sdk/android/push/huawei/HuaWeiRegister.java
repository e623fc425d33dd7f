/*
 * Stand-in for the Aliyun push SDK (not served; a push service): a phone maker's push channel, which
 * isn't here: registering with it does nothing.
 */
package com.alibaba.sdk.android.push.huawei;

import android.app.Application;

public class HuaWeiRegister {
    public static void register(Application application) {
    }
}
