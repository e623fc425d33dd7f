/*
 * Native module that lets React Native code open the system wireless settings screen. It uses the
 * current activity and reports back through the callback: false if there is no activity, true once
 * the screen has started, or the exception message if starting it throws.
 */
package com.zalmevik.mall.opensettings;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class OpenSettingsModule extends ReactContextBaseJavaModule {

    public OpenSettingsModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        // JavaScript reaches this module under this name.
        return "OpenSettings";
    }

    @ReactMethod
    public void openNetworkSettings(Callback successBack) {
        Activity currentActivity = this.getCurrentActivity();
        if (currentActivity == null) {
            successBack.invoke(false);
            return;
        }

        try {
            Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
            currentActivity.startActivity(intent);
            successBack.invoke(true);
        } catch (Exception e) {
            successBack.invoke(e.getMessage());
        }
    }

}
