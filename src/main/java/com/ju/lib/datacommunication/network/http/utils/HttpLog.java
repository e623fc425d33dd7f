package com.ju.lib.datacommunication.network.http.utils;

import android.util.Log;

/**
 * Debug log of the HTTP library.
 */
public class HttpLog {
    public static void d(String tag, String message) {
        Log.d(tag, message);
    }
}
