/*
 * Stand-in for the Aliyun push SDK (not served; a push service): the push channel: registering gives the
 * device an id; an account can be bound to it.
 */
package com.alibaba.sdk.android.push;

import android.content.Context;

public interface CloudPushService {
    void register(Context context, CommonCallback callback);

    String getDeviceId();

    void bindAccount(String account, CommonCallback callback);

    void unbindAccount(CommonCallback callback);
}
