/*
 * Saves a bitmap as a PNG file on whatever thread runs the task, and logs failures instead of
 * throwing them. Before it writes, it checks for a null bitmap, an empty name, the subclass's
 * checkStatus gate and a recycled bitmap. It then deletes any existing file, compresses into a
 * temporary sibling and renames that onto the requested path.
 */
package com.zalmevik.hitv.util;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.zalmevik.hitv.logging.HiLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public abstract class ImageSaveTask implements Runnable {

    Bitmap bitmap;
    String fileName;

    public ImageSaveTask(Bitmap image, String filename) {
        this.fileName = filename;
        this.bitmap = image;
    }

    public void run() {
        saveBitmapToFile(bitmap, fileName);
    }

    private void saveBitmapToFile(Bitmap bitmap, String fileName) {
        if (bitmap == null || TextUtils.isEmpty(fileName)) {
            HiLog.w("trying to save null bitmap");
            return;
        }

        // checkStatus is the only subclass hook, and it is consulted before any file is touched;
        // returning false skips the save entirely.
        if (!checkStatus()) {
            HiLog.w("Low free space onsd, do not cache " + fileName);
            return;
        }

        if (bitmap.isRecycled()) {
            return;
        }
        File file = new File(fileName);
        OutputStream outStream = null;
        try {
            //delete file if exist
            if (file.exists()) {
                file.delete();
            }
            // Output goes to the name plus ".tmp" first, so for "cover.png" the bytes land in
            // "cover.png.tmp" and are renamed to "cover.png" only after compress has returned.
            file = new File(fileName + ".tmp");
            outStream = new FileOutputStream(file);
            // The recycled state is checked again right before compress, because the bitmap may
            // have been recycled since the first check.
            if (!bitmap.isRecycled()) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
                //write to file.tmp and rename it
                file.renameTo(new File(fileName));
                HiLog.i("Image saved.");
            }
        } catch (Exception e) {
            e.printStackTrace();
            HiLog.w("Image saved failed! FileNotFoundException");
        } finally {
            if (outStream != null) {
                try {
                    outStream.flush();
                    outStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Return false to skip this save. It is called at most once per run, after the null and empty
     * checks.
     */
    public abstract boolean checkStatus();

}
