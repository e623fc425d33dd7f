/*
 * Stand-in for the Aliyun push SDK (not served; a push service): starts the push service and hands
 * out its channel. Registering needs init with an app key and secret first; the device id it
 * gives is kept in the app's preferences, so the device keeps it. Binding needs a registered
 * device. Each call answers through its callback at once.
 */
package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;

import java.util.UUID;

public class PushServiceFactory {
    private static PushInitConfig sConfig;
    private static final Channel sChannel = new Channel();

    public static void init(PushInitConfig config) {
        sConfig = config;
    }

    public static CloudPushService getCloudPushService() {
        return sChannel;
    }

    static class Channel implements CloudPushService {
        private String deviceId;
        private String account;

        @Override
        public synchronized void register(Context context, CommonCallback callback) {
            if (sConfig == null || TextUtils.isEmpty(sConfig.appKey) || TextUtils.isEmpty(sConfig.appSecret)) {
                callback.onFailed("10001", "push service not initialised with an app key and secret");
                return;
            }
            SharedPreferences prefs = context.getSharedPreferences("aliyun_push", Context.MODE_PRIVATE);
            deviceId = prefs.getString("deviceId", null);
            if (deviceId == null) {
                deviceId = UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString("deviceId", deviceId).apply();
            }
            callback.onSuccess("success");
        }

        @Override
        public synchronized String getDeviceId() {
            return deviceId;
        }

        @Override
        public synchronized void bindAccount(String account, CommonCallback callback) {
            if (deviceId == null || TextUtils.isEmpty(account)) {
                callback.onFailed("10002", deviceId == null ? "device not registered" : "account is empty");
                return;
            }
            this.account = account;
            callback.onSuccess("success");
        }

        @Override
        public synchronized void unbindAccount(CommonCallback callback) {
            if (deviceId == null) {
                callback.onFailed("10002", "device not registered");
                return;
            }
            account = null;
            callback.onSuccess("success");
        }
    }
}
