/*
 * Stand-in for PhotoView (not served): an ImageView that fits its picture to the view and lets
 * it be zoomed by pinching or double tapping and moved by dragging; a single tap is a click.
 */
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class PhotoView extends ImageView {
	private static final float MAX_SCALE = 3f;

	/** The zoom and move on top of the fit. */
	private final Matrix mUserMatrix = new Matrix();
	private final Matrix mDrawMatrix = new Matrix();
	private final ScaleGestureDetector mScaleDetector;
	private final GestureDetector mGestureDetector;

	public PhotoView(Context context) {
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				return performClick();
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (scale() > 1f) {
					mUserMatrix.reset();
					update();
				} else {
					zoom(2f, e.getX(), e.getY());
				}
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				mUserMatrix.postTranslate(-distanceX, -distanceY);
				update();
				return true;
			}
		});
	}

	private float scale() {
		float[] values = new float[9];
		mUserMatrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	private void zoom(float factor, float x, float y) {
		float scale = scale();
		factor = Math.max(1f / scale, Math.min(factor, MAX_SCALE / scale));
		mUserMatrix.postScale(factor, factor, x, y);
		update();
	}

	/** Applies fit and zoom, and keeps the picture over the view where it is larger than it. */
	private void update() {
		Drawable drawable = getDrawable();
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		if (drawable == null || width <= 0 || height <= 0 || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
			return;
		}
		RectF view = new RectF(0, 0, width, height);
		mDrawMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()), view, Matrix.ScaleToFit.CENTER);
		mDrawMatrix.postConcat(mUserMatrix);
		RectF shown = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		mDrawMatrix.mapRect(shown);
		float dx = shown.width() <= width ? view.centerX() - shown.centerX()
				: shown.left > 0 ? -shown.left : shown.right < width ? width - shown.right : 0;
		float dy = shown.height() <= height ? view.centerY() - shown.centerY()
				: shown.top > 0 ? -shown.top : shown.bottom < height ? height - shown.bottom : 0;
		mUserMatrix.postTranslate(dx, dy);
		mDrawMatrix.postTranslate(dx, dy);
		setImageMatrix(mDrawMatrix);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// ImageView's constructor may set a picture before this class's fields are made.
		if (mUserMatrix != null) {
			mUserMatrix.reset();
			update();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		update();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		if (!mScaleDetector.isInProgress()) {
			mGestureDetector.onTouchEvent(event);
		}
		if (getParent() != null) {
			// While zoomed in, the picture is moved here rather than the pager paged.
			getParent().requestDisallowInterceptTouchEvent(scale() > 1f);
		}
		return true;
	}
}
