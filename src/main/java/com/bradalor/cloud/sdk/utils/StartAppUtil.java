package com.bradalor.cloud.sdk.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Starts what a message's jump data names: {"packageName", "startupUrl", "startupCommand"}. A
 * startupUrl is opened as a view of that URI, a startupCommand is started as an action, and with
 * neither the package's launcher is started.
 */
public class StartAppUtil {
    private static final String TAG = "StartAppUtil";

    public static void startApp(Context context, String startupInfo) {
        try {
            JSONObject json = new JSONObject(startupInfo);
            String packageName = json.optString("packageName");
            String url = json.optString("startupUrl");
            String command = json.optString("startupCommand");
            Intent intent;
            if (!TextUtils.isEmpty(url)) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            } else if (!TextUtils.isEmpty(command)) {
                intent = new Intent(command);
            } else {
                intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            }
            if (intent == null) {
                Log.d(TAG, "nothing to start: " + startupInfo);
                return;
            }
            if (!TextUtils.isEmpty(packageName)) {
                intent.setPackage(packageName);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (JSONException | ActivityNotFoundException e) {
            Log.d(TAG, "cannot start " + startupInfo + ": " + e);
        }
    }
}
