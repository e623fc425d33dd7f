/*
 * Lazily creates one process-wide instance under a synchronized getInstance that does not use its
 * app or deviceId arguments; times come from System.currentTimeMillis.
 */
package com.zalmevik.hitv.hicloud.clock;

import android.app.Application;

/**
 * The clock the push reports take their times from.
 */
public class SystemTime {
    private static SystemTime sInstance;

    public static synchronized SystemTime getInstance(Application app, String deviceId) {
        if (sInstance == null) {
            sInstance = new SystemTime();
        }
        return sInstance;
    }

    public long currentTimeMillis() {
        return System.currentTimeMillis();
    }
}
