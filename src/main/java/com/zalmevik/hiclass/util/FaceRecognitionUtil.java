package com.zalmevik.hiclass.util;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Collects the camera frames of a face check. Each frame becomes a JPEG, AES-encrypted (AESUtil)
 * with its own random 16-character key and written as Base64 text to a .txt file. The files are
 * uploaded, and each file's key goes along by file name so the server can read it.
 */
public class FaceRecognitionUtil {

    private static final String TAG = "FaceRecognitionUtil";
    private static final String KEY_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final FaceRecognitionUtil INSTANCE = new FaceRecognitionUtil();

    private final List<String> mFaceImageTxt = new ArrayList<>();
    private final HashMap<String, String> mFileKeys = new HashMap<>();
    private final SecureRandom mRandom = new SecureRandom();
    private int mIntervalSeconds = 60;

    public static FaceRecognitionUtil getInstance() {
        return INSTANCE;
    }

    /** Seconds between two checks during an exam. */
    public synchronized void initIntervalFaceRecognition(int seconds) {
        mIntervalSeconds = seconds;
    }

    /** Asks the handler for the next check (message what) after the interval. */
    public synchronized void intervalFaceRecognition(Handler handler, int what) {
        handler.removeMessages(what);
        handler.sendEmptyMessageDelayed(what, mIntervalSeconds * 1000L);
    }

    /**
     * Compresses one NV21 preview frame and stores it encrypted. Gives all file names taken since
     * the last clearData, each with its key.
     */
    public synchronized HashMap<String, String> writeCompressImage(byte[] nv21, Camera.Size size) {
        try {
            YuvImage image = new YuvImage(nv21, ImageFormat.NV21, size.width, size.height, null);
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            image.compressToJpeg(new Rect(0, 0, size.width, size.height), 80, jpeg);
            String key = randomKey();
            byte[] encrypted = AESUtil.encrypt(key.getBytes(StandardCharsets.UTF_8), jpeg.toByteArray());
            String name = "face_" + System.currentTimeMillis() + "_" + mFaceImageTxt.size() + ".txt";
            File file = new File(System.getProperty("java.io.tmpdir"), name);
            try (OutputStream out = new FileOutputStream(file)) {
                out.write(Base64.encode(encrypted, Base64.NO_WRAP));
            }
            mFaceImageTxt.add(file.getAbsolutePath());
            mFileKeys.put(name, key);
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "writeCompressImage", e);
        }
        return new HashMap<>(mFileKeys);
    }

    /** The paths of the files written since the last clearData, in the order taken. */
    public synchronized List<String> getFaceImageTxt() {
        return new ArrayList<>(mFaceImageTxt);
    }

    /** Deletes the written files and forgets them and their keys. */
    public synchronized void clearData() {
        for (String path : mFaceImageTxt) {
            new File(path).delete();
        }
        mFaceImageTxt.clear();
        mFileKeys.clear();
    }

    /** Ends the checks of a screen: clears the data and restores the default interval. */
    public synchronized void release() {
        clearData();
        mIntervalSeconds = 60;
    }

    private String randomKey() {
        StringBuilder sb = new StringBuilder(16);
        for (int i = 0; i < 16; i++) {
            sb.append(KEY_CHARS.charAt(mRandom.nextInt(KEY_CHARS.length())));
        }
        return sb.toString();
    }
}
