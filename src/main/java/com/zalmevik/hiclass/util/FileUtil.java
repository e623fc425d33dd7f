package com.zalmevik.hiclass.util;

import java.io.File;

public class FileUtil {

    /**
     * The size in megabytes, the unit its callers' limits are in, of a file or of everything under
     * a folder. A null path or a missing file gives 0.
     */
    public static double getAutoFileOrFilesSize(String path) {
        if (path == null) {
            return 0;
        }
        return sizeOf(new File(path)) / (1024.0 * 1024.0);
    }

    private static long sizeOf(File file) {
        if (!file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }
}
