/*
 * Replaces a text range with the same text drawn at a fixed size over a rounded rectangle filled
 * with a horizontal two-color gradient. getSize and draw both swap the shared Paint's text size to
 * mTextSize and then restore it, and draw also restores the shader and color, so the surrounding
 * text is unaffected. Every offset is a fraction of textSize computed once in the constructor. The
 * gradient is cached and rebuilt only when the draw's x or right edge changes.
 */
package com.zalmevik.hiclass.view;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.style.ReplacementSpan;

public class RoundBackgroundColorSpan extends ReplacementSpan {
    private int mBgStart;//背景起始颜色
    private int mBgEnd;//背景结束颜色
    private int mTextColor;//文字颜色
    private LinearGradient mGradient;//渐变
    private float mGradientStart;//渐变起点
    private float mGradientEnd;//渐变终点

    //文字大小的分数值，预先计算
    private float mSize_2;
    private float mSize_3;
    private float mSize_4;
    private float mSize_8;
    /**
     * With textSize 24 the fractions are 12, 8, 6 and 3, and mBgHeight is 48. The background then
     * runs from top+8 to top+36, and the text baseline sits at top+30.
     */
    private float mBgHeight;
    private float mTextSize;

    public RoundBackgroundColorSpan( int bgColor, int bgEnd, int textColor, float textSize) {
        mBgStart = bgColor;
        mBgEnd = bgEnd;
        mTextColor = textColor;
        mTextSize = textSize;

        mSize_2 = textSize / 2;
        mSize_3 = textSize / 3;
        mSize_4 = textSize / 4;
        mSize_8 = textSize / 8;
        mBgHeight = mTextSize + mTextSize;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start,
                       int end, Paint.FontMetricsInt fm) {

        float textSizeResult = paint.getTextSize();
        paint.setTextSize(mTextSize);
        // The reported width is the text plus half the text size. Text measuring 40 at size 24
        // gives 52, and the cast to int truncates any fraction.
        float width = paint.measureText(text, start, end) + mSize_2;
        paint.setTextSize(textSizeResult);
        return (int) width;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start,
                     int end, float x, int top, int y, int bottom, Paint paint) {
        int color = paint.getColor();
        float sizeResult = paint.getTextSize();
        paint.setTextSize(mTextSize);

        //备份原着色器
        Shader shaderResult = paint.getShader();

        //渐变，如果为空或位置变化，初始化
        float gradientEnd = x + paint.measureText(text, start, end) + mSize_2;
        // Compared by exact float equality, so any change in x or in the measured width builds a
        // new gradient.
        if (null == mGradient || mGradientStart != x || mGradientEnd != gradientEnd) {
            // Built from the x and width of the current draw, and reused while they stay the same.
            mGradient = new LinearGradient(x, 0, gradientEnd
                    , 0, new int[]{mBgStart, mBgEnd}, null, Shader.TileMode.CLAMP);
            mGradientStart = x;
            mGradientEnd = gradientEnd;
        }

        //绘制背景
        paint.setShader(mGradient);
        // The rectangle's right edge adds textSize/4, while the width and gradient add textSize/2.
        // For the 40-wide example, the rectangle ends at x+46 and the gradient at x+52, and CLAMP
        // holds the end color past x+52.
        RectF rect = new RectF(
                x,
                top + mSize_3,
                x + paint.measureText(text, start, end) + mSize_4,
                top + mBgHeight - mSize_2);
        canvas.drawRoundRect(rect, mSize_8, mSize_8, paint);

        //恢复
        paint.setShader(shaderResult);

        //绘制文本
        paint.setColor(mTextColor);
        // The text is drawn textSize/8 to the right of x so it sits inside the rounded corner.
        canvas.drawText(text, start, end, x + mSize_8, top + mBgHeight - mSize_2 - mSize_4, paint);

        //恢复
        paint.setColor(color);
        paint.setTextSize(sizeResult);
    }
}
