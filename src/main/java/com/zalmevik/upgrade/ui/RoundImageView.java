/*
 * ImageView that clips its drawing to a rectangle with rounded corners. It caches its size at each
 * layout and takes the corner radius from a dimension resource.
 */
package com.zalmevik.upgrade.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zalmevik.upgrade.R;

public class RoundImageView extends ImageView {
    float width;
    float height;
    int dp11 = getResources().getDimensionPixelOffset(R.dimen.webdemen_11);

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // clipPath is not hardware accelerated before API 18, so older releases draw this view in
        // software.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
    }

    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        width = getWidth();
        height = getHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Clip the drawing to a rectangle with rounded corners of radius dp11
        if (width > dp11 && height > dp11) {
            // A view no larger than the radius in either direction draws unclipped. Each corner is
            // a quadratic curve with its control point at the true corner. For a width of 200 and
            // a radius of 11, the top edge runs from 11 to 189 and then curves to (200, 11).
            Path path = new Path();
            path.moveTo(dp11, 0);
            path.lineTo(width - dp11, 0);
            path.quadTo(width, 0, width, dp11);
            path.lineTo(width, height - dp11);
            path.quadTo(width, height, width - dp11, height);
            path.lineTo(dp11, height);
            path.quadTo(0, height, 0, height - dp11);
            path.lineTo(0, dp11);
            path.quadTo(0, 0, dp11, 0);
            canvas.clipPath(path);
        }
        super.onDraw(canvas);
    }
}
