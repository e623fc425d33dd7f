/*
 * A camera preview view whose surface lifecycle drives the shared camera in CameraUtils: the
 * camera opens when the surface is created and closes when it is destroyed. On creation it picks a
 * preview size for the display, takes that size's aspect ratio, and hands over the stored preview
 * callback. onMeasure then enlarges one side so the preview covers the area without distortion.
 */
package com.zalmevik.hiclass.util.camera.face;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 *
 *相机自定义预览
 */
public class CameraSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    private static final String TAG = CameraSurfaceView.class.getSimpleName();
    /**
     * Preview width divided by height. It stays 0 until setAspectRatio runs, and onMeasure reads 0
     * as "use the parent's size as is".
     */
    private float mAspectRatio;
    private Camera.PreviewCallback previewCallback;


    public CameraSurfaceView(Context context) {
        this(context, null);

    }

    public CameraSurfaceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setFocusable(true);
        setFocusableInTouchMode(true);
        SurfaceHolder surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);
    }


    /**
     * 设置回调
     * @param previewCallback PreviewCallback
     * @return this
     */
    public CameraSurfaceView setOnPreview(Camera.PreviewCallback previewCallback) {
        // The callback is kept so that surfaceCreated can still pass it on if no camera is open
        // yet.
        this.previewCallback = previewCallback;
        if (CameraUtils.getCamera() != null)
            CameraUtils.getCamera().setPreviewCallback(previewCallback);
        return this;
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        CameraUtils.openCamera(surfaceHolder, getContext());
        // This cast requires the view to live in an Activity context.
        Display display = ((Activity) getContext()).getWindowManager().getDefaultDisplay();
        Camera.Size size = CameraUtils.getOptimalSize(display.getWidth(), display.getHeight());
        setAspectRatio(size.width, size.height);
        CameraUtils.setCameraDisplayOrientation(getContext(), this, previewCallback);
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        CameraUtils.closeCamera(getContext());
    }

    /**
     * 给定的宽度和高度会从之前的宽高比计算调用填充。调用之后，你将得到一个有效的图片大小，然后onMeasure()可以调用以适应图片和父ViewGroup。
     * 如果想要动态地改变预览大小(如，当屏幕方向改变时)，该方法应被调用。
     * @param width 宽
     * @param height 高
     */
    public void setAspectRatio(int width, int height) {
        mAspectRatio = (float) width / height;
        getHolder().setFixedSize(width, height);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        if (mAspectRatio == 0) {
            setMeasuredDimension(width, height);
        } else {
            // 按宽高比放大其中一边，使预览铺满整个区域
            if (width > height) {
                // Landscape trace with 2000x1000 and ratio 1.78: 1000*1.78=1780 is not above 2000,
                // so height becomes 2000/1.78≈1123, which overflows the area rather than leaving
                // bars.
                if (width < height * mAspectRatio) {
                    width = (int) (height * mAspectRatio);
                } else {
                    height = (int) (width / mAspectRatio);
                }
            } else {
                // Portrait uses the inverted ratio. For 1080x1920 with ratio 1.78:
                // 1920*0.5625=1080, so height becomes 1080/0.5625=1920.
                if (width < height * (1 / mAspectRatio)) {
                    width = (int) (height * (1 / mAspectRatio));
                } else {
                    height = (int) (width / (1 / mAspectRatio));
                }
            }
            setMeasuredDimension(width, height);
        }
    }
}
