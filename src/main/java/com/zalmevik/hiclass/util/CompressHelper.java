/*
 * A Builder gathers the settings, starting from 720 by 960, quality 80 and JPEG, and build copies
 * them into the final fields, so one helper can compress many files with the same settings.
 * compressToFile first reads only the source's dimensions and derives from them the target size
 * and a power-of-two sample size. It then decodes at that reduced size to save memory, scales to
 * the exact size and writes the file.
 */
package com.zalmevik.hiclass.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Shrinks an image file to fit within a maximum width and height (keeping its proportions; a
 * smaller image keeps its size) and writes it in the chosen format and quality.
 */
public class CompressHelper {

    private final Context mContext;
    private final int mMaxWidth;
    private final int mMaxHeight;
    private final int mQuality;
    private final String mFileName;
    private final Bitmap.CompressFormat mFormat;
    private final String mDestinationDirectoryPath;

    private CompressHelper(Builder builder) {
        mContext = builder.mContext;
        mMaxWidth = builder.mMaxWidth;
        mMaxHeight = builder.mMaxHeight;
        mQuality = builder.mQuality;
        mFileName = builder.mFileName;
        mFormat = builder.mFormat;
        mDestinationDirectoryPath = builder.mDestinationDirectoryPath;
    }

    /**
     * Writes the compressed copy as destination/fileName with the format's extension, and gives
     * that file. Without a destination the app's cache folder is used, without a name the
     * source's.
     */
    public File compressToFile(File source) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(source.getAbsolutePath(), bounds);
        // The bounds pass decodes no pixels; a file the decoder cannot read leaves its dimensions
        // at zero or below, which stops here before any memory is spent.
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw new IOException("not an image: " + source);
        }
        // Capped at 1 so images are never enlarged; e.g. a 3000 by 4000 source with the default
        // 720 by 960 gives 0.24 on both axes, so the target is 720 by 960.
        float scale = Math.min(1f, Math.min((float) mMaxWidth / bounds.outWidth, (float) mMaxHeight / bounds.outHeight));
        // At least one pixel, so a very thin image does not round to a zero width or height.
        int width = Math.max(1, Math.round(bounds.outWidth * scale));
        int height = Math.max(1, Math.round(bounds.outHeight * scale));

        BitmapFactory.Options options = new BitmapFactory.Options();
        int sample = 1;
        // Doubles the sample while the halved source still covers the target on both axes: for
        // 3000 by 4000 into 720 by 960 it stops at 4, decoding 750 by 1000, since 8 would give
        // only 375 by 500.
        while (bounds.outWidth / (sample * 2) >= width && bounds.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inSampleSize = sample;
        Bitmap decoded = BitmapFactory.decodeFile(source.getAbsolutePath(), options);
        if (decoded == null) {
            throw new IOException("cannot decode " + source);
        }
        // The sampled bitmap is used as is when it already has the exact size; otherwise a
        // filtered scale brings it down, e.g. 750 by 1000 to 720 by 960.
        Bitmap scaled = decoded.getWidth() == width && decoded.getHeight() == height
                ? decoded : Bitmap.createScaledBitmap(decoded, width, height, true);

        File dir = mDestinationDirectoryPath != null ? new File(mDestinationDirectoryPath) : mContext.getCacheDir();
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        String name = mFileName != null ? mFileName : stripExtension(source.getName());
        File target = new File(dir, name + extension(mFormat));
        try (OutputStream out = new FileOutputStream(target)) {
            scaled.compress(mFormat, mQuality, out);
        }
        return target;
    }

    private static String stripExtension(String name) {
        int dot = name.lastIndexOf('.');
        // A dot at index 0 is not taken as an extension, so a name like .profile stays whole.
        return dot > 0 ? name.substring(0, dot) : name;
    }

    private static String extension(Bitmap.CompressFormat format) {
        if (format == Bitmap.CompressFormat.PNG) {
            return ".png";
        }
        // Any format other than PNG and JPEG is named .webp.
        return format == Bitmap.CompressFormat.JPEG ? ".jpg" : ".webp";
    }

    public static class Builder {
        private final Context mContext;
        private int mMaxWidth = 720;
        private int mMaxHeight = 960;
        private int mQuality = 80;
        private String mFileName;
        private Bitmap.CompressFormat mFormat = Bitmap.CompressFormat.JPEG;
        private String mDestinationDirectoryPath;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setMaxWidth(int maxWidth) {
            mMaxWidth = maxWidth;
            return this;
        }

        public Builder setMaxHeight(int maxHeight) {
            mMaxHeight = maxHeight;
            return this;
        }

        public Builder setQuality(int quality) {
            mQuality = quality;
            return this;
        }

        public Builder setFileName(String fileName) {
            mFileName = fileName;
            return this;
        }

        public Builder setCompressFormat(Bitmap.CompressFormat format) {
            mFormat = format;
            return this;
        }

        public Builder setDestinationDirectoryPath(String path) {
            mDestinationDirectoryPath = path;
            return this;
        }

        public CompressHelper build() {
            return new CompressHelper(this);
        }
    }
}
