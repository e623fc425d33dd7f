/*
 * Draws an image into a bitmap of the requested size with rounded corners. transform takes a
 * bitmap from the pool and paints the source through a BitmapShader scaled to cover the target. It
 * then fills a rounded rectangle with that shader, so the corners outside the curve stay
 * transparent. The corner radius is given to the constructor in dp and stored in pixels.
 */
package com.zalmevik.hiclass.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Build;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.zalmevik.hiclass.HiClassApp;
import com.zalmevik.hiclass.util.UtilTools;

import java.security.MessageDigest;

/**
 * 类描述：圆角处理<br>
 */

public class FilletTransformation extends BitmapTransformation {

    /**
     * Holds pixels, since the only constructor overwrites the default 5 with the converted value.
     */
    public int radius = 5;
    private boolean topLeftRight = false;// 设置是否需要上方的两个圆角
    private boolean bottomLeftRight = false;// 设置是否需要下方的两个圆角

    public FilletTransformation(int neradius) {
        radius = UtilTools.dip2px(HiClassApp.getInstance().getApplicationContext(), neradius);
    }

    @Override
    protected Bitmap transform(Context context, BitmapPool mBitmapPool, Bitmap bitmap, int mWidth, int mHeight) {
        // The target needs an alpha channel for the transparent corners, and getAlphaSafeConfig
        // supplies one.
        Bitmap result = mBitmapPool.get(mWidth, mHeight, getAlphaSafeConfig(bitmap));
        BitmapShader mBitMapShade = new BitmapShader(bitmap,
                Shader.TileMode.CLAMP,
                Shader.TileMode.CLAMP);
        float scale = 1.0f;
        // Scaling by the larger ratio makes the image cover both sides. With no translation the
        // image stays anchored top-left, and any overflow to the right or below is cut. Example: a
        // 200x100 source into 100x100 gives max(0.5, 1) = 1, so only the left half shows.
        if (mWidth != bitmap.getWidth() || mHeight != bitmap.getHeight()) {
            // image size differs - we need to scale
            scale = Math.max((float) mWidth / bitmap.getWidth(),
                    (float) mHeight / bitmap.getHeight());
        }
        final Matrix matrix = new Matrix();
        matrix.setScale(scale,scale);
        mBitMapShade.setLocalMatrix(matrix);
        Paint mPaint = new Paint();
        // Anti-aliasing smooths the curved edges of the rounded rectangle.
        mPaint.setAntiAlias(true);
        mPaint.setShader(mBitMapShade);
        Canvas canvas = new Canvas(result);
        RectF mRectF = new RectF(0f, 0f,
                mWidth, mHeight);
        canvas.drawRoundRect(mRectF, radius, radius, mPaint);
        if (topLeftRight) {// 上方两个圆角
            canvas.drawRect(0, canvas.getHeight() - radius, radius,
                    canvas.getHeight(), mPaint);
            canvas.drawRect(canvas.getWidth() - radius,
                    canvas.getHeight() - radius, canvas.getWidth(),
                    canvas.getHeight(), mPaint);
        }
        if (bottomLeftRight) {// 下方两个圆角
            canvas.drawRect(0, 0, radius, radius, mPaint);
            canvas.drawRect(canvas.getWidth() - radius, 0, canvas.getWidth(),
                    radius, mPaint);
        }
        clear(canvas);
        return result;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
    }

    private Bitmap.Config getAlphaSafeConfig(Bitmap inBitmap) {
        // RGBA_F16 的图片保留原配置, 其余统一使用 ARGB_8888
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && Bitmap.Config.RGBA_F16.equals(inBitmap.getConfig())) {
            return Bitmap.Config.RGBA_F16;
        }
        return Bitmap.Config.ARGB_8888;
    }

    private void clear(Canvas canvas) {
        // Detaches the result bitmap from the canvas before the result is returned.
        canvas.setBitmap(null);
    }
}
