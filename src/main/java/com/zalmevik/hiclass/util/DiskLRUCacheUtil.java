package com.zalmevik.hiclass.util;

import android.content.Context;
import android.text.TextUtils;

import com.bumptech.glide.disklrucache.DiskLruCache;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Small values kept on disk across launches (in the app's cache folder, 10 MB at most, least
 * recently used dropped first): which sections of a training or course the user left expanded,
 * the last knowledge update seen, and whether an exam's photo was saved.
 */
public class DiskLRUCacheUtil {

    private static final long MAX_SIZE = 10L * 1024 * 1024;
    private static DiskLruCache sCache;

    public static List<String> getCachedExpandSections(Context context, long trainId, long courseId) {
        String value = get(context, "expand_sections_" + trainId + "_" + courseId);
        if (TextUtils.isEmpty(value)) {
            return new ArrayList<>();
        }
        return new ArrayList<>(Arrays.asList(value.split(",")));
    }

    public static void setCacheExpandSections(Context context, long trainId, long courseId, List<String> sectionIds) {
        put(context, "expand_sections_" + trainId + "_" + courseId,
                sectionIds == null ? "" : TextUtils.join(",", sectionIds));
    }

    public static String getCacheKnowledgeUpdate(Context context, long trainId, long courseKldId, long kldId) {
        return get(context, "knowledge_update_" + trainId + "_" + courseKldId + "_" + kldId);
    }

    public static void setCacheKnowledgeUpdate(Context context, long trainId, long courseKldId, long kldId, String value) {
        put(context, "knowledge_update_" + trainId + "_" + courseKldId + "_" + kldId, value);
    }

    /** 1 once the exam's photo was saved; 0 when nothing (or no number) is stored. */
    public static int getCacheExamSaveImage(Context context, String examId) {
        String value = get(context, "exam_save_image_" + examId);
        try {
            return TextUtils.isEmpty(value) ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static void setCacheExamSaveImage(Context context, String examId, String value) {
        put(context, "exam_save_image_" + examId, value);
    }

    private static synchronized DiskLruCache cache(Context context) throws IOException {
        if (sCache == null || sCache.isClosed()) {
            // A fragment's callers may pass its context before it is attached (null): the app's then.
            Context app = context != null ? context.getApplicationContext()
                    : com.zalmevik.hiclass.HiClassApp.getInstance().getApplicationContext();
            File dir = new File(app.getCacheDir(), "hiclass_values");
            sCache = DiskLruCache.open(dir, 1, 1, MAX_SIZE);
        }
        return sCache;
    }

    private static synchronized String get(Context context, String key) {
        try {
            DiskLruCache.Value value = cache(context).get(hash(key));
            return value == null ? null : value.getString(0);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static synchronized void put(Context context, String key, String value) {
        try {
            DiskLruCache cache = cache(context);
            if (value == null) {
                cache.remove(hash(key));
                return;
            }
            DiskLruCache.Editor editor = cache.edit(hash(key));
            if (editor == null) {
                return;
            }
            editor.set(0, value);
            editor.commit();
            cache.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Cache keys may only hold [a-z0-9_-]: the key's MD5 in hex. */
    private static String hash(String key) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            return key.replaceAll("[^a-z0-9_-]", "_");
        }
    }
}
