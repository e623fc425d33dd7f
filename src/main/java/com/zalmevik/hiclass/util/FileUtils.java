package com.zalmevik.hiclass.util;

import android.content.Context;

import java.io.File;

public class FileUtils {

    /** Deletes what the app keeps in its internal and external cache folders; the folders stay. */
    public static void clearAppCache(Context context) {
        deleteChildren(context.getCacheDir());
        deleteChildren(context.getExternalCacheDir());
    }

    private static void deleteChildren(File dir) {
        if (dir == null) {
            return;
        }
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                deleteChildren(child);
            }
            child.delete();
        }
    }
}
