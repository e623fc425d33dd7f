package com.zalmevik.hiclass.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ImageUtil {

    /** Head backgrounds; white text stays readable on each. */
    private static final int[] HEAD_COLORS = {
            0xFF4A90E2, 0xFF50A86B, 0xFFE8833A, 0xFF8E6BD8, 0xFFD9534F, 0xFF2FA7A0
    };
    private static final int HEAD_SIZE_DP = 48;

    /**
     * The head shown for a person without a photo: a coloured circle with the name's short form
     * (see {@link #getHeadText}). The colour follows the name, so a person keeps one colour.
     */
    public static Drawable getNameDefaultHead(CharSequence name) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        return new NameDrawable(getHeadText(name), headColor(name), Math.round(HEAD_SIZE_DP * density));
    }

    /** The user's own head on the mine page, sized for its screen. */
    public static Drawable getNameDefaultMyHead(Context context, CharSequence name) {
        float density = context.getResources().getDisplayMetrics().density;
        return new NameDrawable(getHeadText(name), headColor(name), Math.round(HEAD_SIZE_DP * 1.5f * density));
    }

    /**
     * A Chinese name shows its last two characters (the given name), e.g. "张小明" gives "小明";
     * a Latin name the initials of its first two words in capitals, e.g. "anna lee" gives "AL".
     * Blank gives "".
     */
    static String getHeadText(CharSequence name) {
        if (name == null || TextUtils.isEmpty(name.toString().trim())) {
            return "";
        }
        String n = name.toString().trim();
        boolean cjk = false;
        for (int i = 0; i < n.length(); i++) {
            if (Character.UnicodeScript.of(n.charAt(i)) == Character.UnicodeScript.HAN) {
                cjk = true;
                break;
            }
        }
        if (cjk) {
            return n.length() <= 2 ? n : n.substring(n.length() - 2);
        }
        StringBuilder sb = new StringBuilder();
        for (String word : n.split("\\s+")) {
            if (sb.length() < 2 && !word.isEmpty()) {
                sb.appendCodePoint(Character.toUpperCase(word.codePointAt(0)));
            }
        }
        return sb.toString();
    }

    private static int headColor(CharSequence name) {
        int hash = name == null ? 0 : name.toString().trim().hashCode();
        return HEAD_COLORS[Math.floorMod(hash, HEAD_COLORS.length)];
    }

    /** Scales a bitmap to exactly width x height. */
    public static Bitmap resizeImage(Bitmap bitmap, int width, int height) {
        if (bitmap.getWidth() == width && bitmap.getHeight() == height) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Writes the bitmap as a full-quality JPEG into the app's temporary folder and gives its path,
     * or null when it cannot be written.
     */
    public static String saveBitmapBackPath(Bitmap bitmap) {
        File file = new File(System.getProperty("java.io.tmpdir"), "picture_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static class NameDrawable extends Drawable {
        private final String mText;
        private final int mSize;
        private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        NameDrawable(String text, int color, int size) {
            mText = text;
            mSize = size;
            mCirclePaint.setColor(color);
            mTextPaint.setColor(Color.WHITE);
            mTextPaint.setTextAlign(Paint.Align.CENTER);
        }

        @Override
        public void draw(Canvas canvas) {
            Rect b = getBounds();
            float radius = Math.min(b.width(), b.height()) / 2f;
            canvas.drawCircle(b.exactCenterX(), b.exactCenterY(), radius, mCirclePaint);
            if (!mText.isEmpty()) {
                mTextPaint.setTextSize(radius * (mText.length() > 1 ? 0.7f : 0.9f));
                Paint.FontMetrics fm = mTextPaint.getFontMetrics();
                float baseline = b.exactCenterY() - (fm.ascent + fm.descent) / 2;
                canvas.drawText(mText, b.exactCenterX(), baseline, mTextPaint);
            }
        }

        @Override
        public int getIntrinsicWidth() {
            return mSize;
        }

        @Override
        public int getIntrinsicHeight() {
            return mSize;
        }

        @Override
        public void setAlpha(int alpha) {
            mCirclePaint.setAlpha(alpha);
            mTextPaint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            mCirclePaint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
