/*
 * Draws a ring around the image and turns press-and-hold into a timed clockwise arc. On
 * ACTION_DOWN, mFlag becomes 0, the listener is told, and a ValueAnimator steps value from 0 to
 * 360 over mDurataion, redrawing on each step so onDraw sweeps the arc. On ACTION_UP or
 * ACTION_CANCEL the animator is cancelled, mFlag returns to 1, the listener is told, and the full
 * idle ring is drawn in the other color. The listener and the duration must be set before touches
 * arrive.
 */
package com.zalmevik.hiclass.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.zalmevik.hiclass.R;

public class RecordImageView extends ImageView {

    /**
     * A repeat count of 0 makes the sweep run once and stop at 360.
     */
    public static final int REPEART_COUNT = 0;

    public static final int VALUE_5 = 5;
    public static final int VALUE_8 = 8;
    public static final int VALUE_0 = 0;
    public static final int VALUE_360 = 360;
    public static final int VALUE_MINUS_90 = -90;

    /**
     * 0 means pressed, so the arc covers value degrees; 1 means idle, so a full ring is drawn; any
     * other value draws only the image.
     */
    private int mFlag = 1;
    /**
     * The current sweep angle, 0 to 360, written by the animator's update listener.
     */
    private int value = VALUE_0;

    /**
     * This is the sweep duration in milliseconds and stays 0 unless setDurataion is called.
     */
    private long mDurataion;

    private OnRecordImageViewClickListener mListener;

    private ValueAnimator mValueAnimator;

    public RecordImageView(Context context) {
        super(context);
    }

    public RecordImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecordImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        Paint mPaint = new Paint();
        mPaint.setStyle(Paint.Style.STROKE);
        // The stroke is centered on the oval's edge, so 4 px of the 8 px stroke fall outside it.
        // The 5 px inset keeps it inside the view: a 100x100 view gives an oval of (5,5,95,95),
        // and the stroke spans 1 to 99.
        mPaint.setStrokeWidth(VALUE_8); // 环的宽度
        mPaint.setAntiAlias(true);  // 消除锯齿

        if (mFlag == 0) {
            int cycleColor = getResources().getColor(R.color.color_00E2D8); // 圆环颜色
            mPaint.setColor(cycleColor); // 设置圆环的颜色
            // 用于定义的圆弧的形状和大小的界限
            RectF oval = new RectF(VALUE_5, VALUE_5, width - VALUE_5, height - VALUE_5);
            // 根据进度画圆弧
            canvas.drawArc(oval, VALUE_MINUS_90, value, false, mPaint);
        } else if (mFlag == 1) {
            int cycleColor = getResources().getColor(R.color.color_FFFFFF); // 圆环颜色
            mPaint.setColor(cycleColor); // 设置圆环的颜色
            // 用于定义的圆弧的形状和大小的界限
            RectF oval = new RectF(VALUE_5, VALUE_5, width - VALUE_5, height - VALUE_5);
            // 画完整圆环
            canvas.drawArc(oval, VALUE_MINUS_90, VALUE_360, false, mPaint);
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mFlag = 0;
                mListener.onActionDown();
                // A new animator is built on every press, and it replaces the reference that
                // ACTION_UP cancels.
                doAnimator();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                //停止动画
                mValueAnimator.cancel();
                mFlag = 1;
                mListener.onActionUp();
                invalidate();
                break;
            default:
                break;
        }
        // Returning true consumes every event, so this view also receives the ACTION_UP that
        // follows its ACTION_DOWN.
        return true;
    }

    public void setOnRecordImageViewClickListener(OnRecordImageViewClickListener listener) {
        mListener = listener;
    }

    private void doAnimator() {
        mValueAnimator = ValueAnimator.ofInt(VALUE_0, VALUE_360);
        mValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                value = (Integer) animation.getAnimatedValue();
                invalidate();
            }
        });
        mValueAnimator.setDuration(mDurataion);
        mValueAnimator.setRepeatCount(REPEART_COUNT);
        mValueAnimator.start();
    }

    public void setDurataion(long durataion) {
        mDurataion = durataion;
    }

    public interface OnRecordImageViewClickListener {
        void onActionDown();

        void onActionUp();
    }
}
