package com.zalmevik.hiclass.util;

import java.util.concurrent.ConcurrentHashMap;

/**
 * A session store that H5 pages share through the JS bridge while the app runs. Values are the
 * page's own text (usually JSON) and go back into a JS call unchanged.
 */
public class WebSessionUtil {

    private static final ConcurrentHashMap<String, String> SESSION = new ConcurrentHashMap<>();

    public static void setSession(String key, String content) {
        if (key == null) {
            return;
        }
        if (content == null) {
            SESSION.remove(key);
        } else {
            SESSION.put(key, content);
        }
    }

    /** The stored value, or "" for a key never set, which makes the JS call argument-less. */
    public static String getSession(String key) {
        String value = key == null ? null : SESSION.get(key);
        return value == null ? "" : value;
    }
}
