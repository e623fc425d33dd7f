package com.zalmevik.hitv.util;

import android.text.TextUtils;

import com.zalmevik.hitv.download.bean.DownloadTask;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;

/**
 * Small helpers of the download manager and its HTTP client.
 */
public class CommonTools {

    public static boolean isEmpty(String value) {
        return value == null || value.trim().length() == 0;
    }

    /**
     * Whether value is one of items (or, with contains, holds one of them). A null value is in
     * no list.
     */
    public static boolean isExist(String value, String[] items, boolean contains) {
        if (value == null || items == null) {
            return false;
        }
        for (String item : items) {
            if (item != null && (contains ? value.contains(item) : value.equals(item))) {
                return true;
            }
        }
        return false;
    }

    /** Turns \\uXXXX escapes into their characters; other text is kept. */
    public static String decodeUnicode(String text) {
        if (text == null || !text.contains("\\u")) {
            return text;
        }
        StringBuilder sb = new StringBuilder(text.length());
        int i = 0;
        while (i < text.length()) {
            if (text.startsWith("\\u", i) && i + 6 <= text.length()
                    && text.substring(i + 2, i + 6).matches("[0-9a-fA-F]{4}")) {
                sb.append((char) Integer.parseInt(text.substring(i + 2, i + 6), 16));
                i += 6;
            } else {
                sb.append(text.charAt(i++));
            }
        }
        return sb.toString();
    }

    private static JSONObject extraInfo(DownloadTask task) {
        if (task == null || TextUtils.isEmpty(task.getExtraInfo())) {
            return null;
        }
        try {
            return new JSONObject(task.getExtraInfo());
        } catch (Exception e) {
            return null;
        }
    }

    /** A video task carries extra info with DOWNLOAD_KEY_VIDEO (true when not given). */
    public static boolean isVideoTask(DownloadTask task) {
        JSONObject info = extraInfo(task);
        return info != null && info.optBoolean("DOWNLOAD_KEY_VIDEO", true);
    }

    /** A multi-file task downloads each OBJ_LIST entry of its extra info (DOWNLOAD_KEY_LIST_MULTI). */
    public static boolean isMultiTask(DownloadTask task) {
        JSONObject info = extraInfo(task);
        return info != null && info.optBoolean("DOWNLOAD_KEY_LIST_MULTI", false);
    }

    /**
     * Whether the task's files are all on disk at full size: each OBJ_LIST file of a multi-file
     * task, the patch of a patch task, else the save file. A file still under its ".tmp" name at
     * full size is renamed to its own name first.
     */
    public static boolean isDownloadTaskFinish(DownloadTask task) {
        if (task == null) {
            return false;
        }
        if (isMultiTask(task)) {
            JSONArray list = extraInfo(task).optJSONArray("OBJ_LIST");
            if (list == null) {
                return false;
            }
            for (int i = 0; i < list.length(); i++) {
                JSONObject file = list.optJSONObject(i);
                File f = new File(task.getSavePath(), file.optLong("FILEID") + file.optString("SUFFIXNAME"));
                if (!isComplete(f, file.optLong("SIZE"))) {
                    return false;
                }
            }
            return true;
        }
        if (task.isPatchTask()) {
            return isComplete(task.getPatchSaveFile(), task.getPatchFileSize());
        }
        return isComplete(task.getSaveFile(), task.getAppSize());
    }

    private static boolean isComplete(File file, long size) {
        File tmp = new File(file.getPath() + ".tmp");
        if (!file.exists() && tmp.exists() && (size <= 0 || tmp.length() == size)) {
            tmp.renameTo(file);
        }
        return file.exists() && (size <= 0 ? file.length() > 0 : file.length() == size);
    }
}
