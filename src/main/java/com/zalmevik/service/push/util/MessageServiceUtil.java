/*
 * Builds push server requests. assembleUrl joins Const's domain, a path and the non-null
 * parameters into one URL. setSystemParameters adds the fixed and per-call fields that every
 * request carries. isMainProcess lets callers run setup only in the process named after the
 * package.
 */
package com.zalmevik.service.push.util;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Push server URLs and the parameters every push request carries.
 */
public class MessageServiceUtil {

    /** The push server's URL of path with params as its query. */
    public static String assembleUrl(String path, Map<String, Object> params) {
        // Const.setDomainName must have run; a null domain throws NullPointerException at the
        // contains call.
        String domain = Const.getDomainName();
        Uri.Builder builder = Uri.parse(domain.contains("://") ? domain : "https://" + domain)
                .buildUpon().appendEncodedPath(path);
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            // Null values are left out; every other value is turned into text with toString and
            // encoded by the builder.
            if (entry.getValue() != null) {
                builder.appendQueryParameter(entry.getKey(), entry.getValue().toString());
            }
        }
        return builder.build().toString();
    }

    /**
     * Adds the fields to the caller's map and returns that same map, overwriting any entries with
     * the same keys.
     */
    public static HashMap<String, Object> setSystemParameters(HashMap<String, Object> params) {
        params.put("version", "7.4");
        // Unix time in seconds, as a String.
        params.put("timeStamp", System.currentTimeMillis() / 1000 + "");
        params.put("format", Const.isAliPushDiagnosis() ? "1" : "0");
        params.put("languageId", "0");
        params.put("sourceType", "1");
        // A new random UUID on each call, so no two requests carry the same value.
        params.put("randStr", UUID.randomUUID().toString());
        return params;
    }

    /** Whether this is the app's own process (named as its package), not one of its others. */
    public static boolean isMainProcess(Application app) {
        ActivityManager manager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // When the process list can't be read, the process is treated as the main one.
        if (manager == null || manager.getRunningAppProcesses() == null) {
            return true;
        }
        int pid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
            if (info.pid == pid) {
                // Only the entry for this pid decides; a process name with a suffix after the
                // package fails the equals check.
                return app.getPackageName().equals(info.processName);
            }
        }
        // Also true when this pid is not in the list.
        return true;
    }
}
