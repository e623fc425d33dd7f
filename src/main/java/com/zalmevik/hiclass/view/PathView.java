/*
 * Custom view that strokes a thick white path winding down the horizontal centre of the screen. It
 * starts with a short quarter turn, then alternates right and left half-circle turns joined by
 * straight segments, and ends back on the centre line. Every coordinate comes from a dimension
 * resource scaled by the width or height ratio given to the constructor. The centre x is half the
 * phone width, read once at construction.
 */
package com.zalmevik.hiclass.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.util.PhoneUtil;

public class PathView extends View {
    private Paint mPaint;
    private int mScreenWid;
    private Context mContext;
    float mWeiRat;
    float mHeiRat;

    /**
     * weiRat scales horizontal dimensions and heiRat scales vertical ones, including the stroke
     * width.
     */
    public PathView(Context context, float weiRat, float heiRat) {
        super(context);
        mWeiRat = weiRat;
        mHeiRat = heiRat;
        init(context);
    }

    public PathView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void init(Context context) {
        mContext = context;
        mScreenWid = PhoneUtil.getPhoneWid(context);
        initView();
    }

    private void initView() {

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.WHITE);
        // The stroke width is scaled by the height ratio, like every vertical measure.
        mPaint.setStrokeWidth(renderResouseHeiDp(R.dimen.webdemen_11));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The screen's centre x is the path's vertical axis, and every x below is an offset from
        // it.
        int mHalf = mScreenWid / 2;
        Path path = new Path();

        path.moveTo(mHalf, renderResouseHeiDp(R.dimen.webdemen_124));
        RectF mRectF = new RectF(mHalf, renderResouseHeiDp(R.dimen.webdemen_135), mHalf + renderResouseWidDp(R.dimen.webdemen_50),
                renderResouseHeiDp(R.dimen.webdemen_185));
        // Angles run clockwise from 3 o'clock. Starting at 180 (the oval's left edge, on the
        // centre line) with a -90 sweep turns down to the oval's bottom. arcTo first draws a line
        // from the current point to the arc start.
        path.arcTo(mRectF, 180, -90);

        path.lineTo(mHalf + renderResouseWidDp(R.dimen.webdemen_40), renderResouseHeiDp(R.dimen.webdemen_185));
        RectF mRectRight = new RectF((mHalf + renderResouseWidDp(R.dimen.webdemen_40)),
                renderResouseHeiDp(R.dimen.webdemen_185),
                (mHalf + renderResouseWidDp(R.dimen.webdemen_140)), renderResouseHeiDp(R.dimen.webdemen_290));
        // The two 90-degree sweeps on the same oval go from its top through its right edge to its
        // bottom, a right-hand half circle. The path ends at the oval's bottom centre, on y
        // webdemen_290.
        path.arcTo(mRectRight, 270, 90);

        path.arcTo(mRectRight, 0, 90);
        path.lineTo(mHalf - renderResouseWidDp(R.dimen.webdemen_40), renderResouseHeiDp(R.dimen.webdemen_290));
        RectF mRectLeft = new RectF((mHalf - renderResouseWidDp(R.dimen.webdemen_140)),
                renderResouseHeiDp(R.dimen.webdemen_290),
                mHalf - renderResouseWidDp(R.dimen.webdemen_40), renderResouseHeiDp(R.dimen.webdemen_395));
        // Starting at the top (270) and sweeping -180 counterclockwise through the left edge to
        // the bottom makes a left-hand half circle, ending on y webdemen_395.
        path.arcTo(mRectLeft, 270, -180);

        path.lineTo(mHalf + renderResouseWidDp(R.dimen.webdemen_40), renderResouseHeiDp(R.dimen.webdemen_395));
        RectF mRectRightBottom = new RectF((mHalf + renderResouseWidDp(R.dimen.webdemen_40)),
                renderResouseHeiDp(R.dimen.webdemen_395),
                (mHalf + renderResouseWidDp(R.dimen.webdemen_140)), renderResouseHeiDp(R.dimen.webdemen_500));
        // Same right-hand half turn as above, shifted down to span webdemen_395 to webdemen_500.
        path.arcTo(mRectRightBottom, 270, 90);
        path.arcTo(mRectRightBottom, 0, 90);
        path.lineTo(mHalf - renderResouseWidDp(R.dimen.webdemen_40), renderResouseHeiDp(R.dimen.webdemen_500));
        RectF mRectLeftBottom = new RectF((mHalf - renderResouseWidDp(R.dimen.webdemen_140)),
                renderResouseHeiDp(R.dimen.webdemen_500),
                mHalf - renderResouseWidDp(R.dimen.webdemen_40), renderResouseHeiDp(R.dimen.webdemen_605));
        path.arcTo(mRectLeftBottom, 270, -180);
        // Closes back onto the centre line at the bottom of the last left turn.
        path.lineTo(mHalf, renderResouseHeiDp(R.dimen.webdemen_605));
        canvas.drawPath(path, mPaint);
    }

    /**
     * The resource's pixel size is scaled by the height ratio and truncated. For example, 11 px at
     * ratio 0.75 gives 8.
     */
    private int renderResouseHeiDp(int resouseId) {
        return (int) (getResources().getDimensionPixelSize(resouseId) * mHeiRat);
    }

    /**
     * Same as the height version, but scaled by the width ratio. For example, 50 px at ratio 0.5
     * gives 25.
     */
    private int renderResouseWidDp(int resouseId) {
        return (int) (getResources().getDimensionPixelSize(resouseId) * mWeiRat);
    }
}
