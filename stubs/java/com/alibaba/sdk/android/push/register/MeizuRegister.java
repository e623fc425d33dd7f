/*
 * Stand-in for the Aliyun push SDK (not served; a push service): a phone maker's push channel, which
 * isn't here: registering with it does nothing.
 */
package com.alibaba.sdk.android.push.register;

import android.app.Application;

public class MeizuRegister {
    public static void register(Application application, String appId, String appKey) {
    }
}
