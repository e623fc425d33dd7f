/*
 * Wraps android.util.Log under one tag, the simple class name, and prefixes each message with the
 * caller's module and " ==> ". Each level method writes only when Log.isLoggable reports that
 * level enabled for the tag, so output follows the device's log setting for that tag.
 */
package com.zalmevik.upgrade.util;

import android.util.Log;

public class SUSLog {
    private static  final String TAG = SUSLog.class.getSimpleName();

    static {
        // Runs once, when the class is first loaded; unlike the level methods, it logs without
        // checking isLoggable.
        Log.d(TAG,"static init");
    }

    public static void v(String module, String log){
        if(Log.isLoggable(TAG,Log.VERBOSE)){
            Log.v(TAG,module + " ==> " + log);
        }
    }
    public static void d(String module, String log){
        if(Log.isLoggable(TAG,Log.DEBUG)){
            Log.d(TAG,module + " ==> " + log);
        }
    }
    public static void i(String module, String log){
        if(Log.isLoggable(TAG,Log.INFO)){
            Log.i(TAG,module + " ==> " + log);
        }
    }
    public static void w(String module, String log){
        if(Log.isLoggable(TAG,Log.WARN)){
            Log.w(TAG,module + " ==> " + log);
        }
    }
    public static void e(String module, String log){
        if(Log.isLoggable(TAG,Log.ERROR)){
            Log.e(TAG,module + " ==> " + log);
        }
    }
}
