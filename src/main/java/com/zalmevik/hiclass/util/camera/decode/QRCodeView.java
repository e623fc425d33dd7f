/*
 * Shows a camera preview under a dimmed scan box and reads codes from it for a delegate.
 * startSpotAndShowRect opens the back camera and asks for one preview frame at a time; each frame
 * goes to a single background thread, where isDark and the subclass's processData run, and the
 * outcome is posted back to the main thread in onFrameDone. That method reports brightness
 * changes, then either hands over the text and stops spotting or asks for the next frame. The
 * preview starts when the camera is open and the surface exists, whichever comes last. onDestroy
 * ends the decoder thread for good.
 */
package com.zalmevik.hiclass.util.camera.decode;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A camera preview with a scan box. While spotting, preview frames are decoded one at a time off
 * the main thread ({@link #processData}); the first text found goes to the delegate and spotting
 * stops. The frames' mean brightness tells the delegate when the scene turns dark or light again.
 */
public abstract class QRCodeView extends RelativeLayout implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private static final String TAG = "QRCodeView";
    /** Mean luminance (0-255) under which the scene counts as dark. */
    static final int DARK_THRESHOLD = 60;

    /**
     * Success and brightness calls come on the main thread from onFrameDone; the open-camera error
     * is called from startSpotAndShowRect on the caller's thread.
     */
    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onCameraAmbientBrightnessChanged(boolean isDark);

        void onScanQRCodeOpenCameraError();
    }

    /**
     * Set to null by onDestroy, after which the outcome of a frame still being decoded is dropped.
     */
    protected Delegate mDelegate;
    private final SurfaceView mSurfaceView;
    private final ScanBoxView mScanBoxView;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * One thread, so at most one frame is decoded at a time.
     */
    private final ExecutorService mDecoder = Executors.newSingleThreadExecutor();
    private Camera mCamera;
    /**
     * Together with mCamera, decides whether startPreview may run: startCamera checks this flag,
     * surfaceCreated checks the camera.
     */
    private boolean mSurfaceReady;
    /**
     * True from startSpotAndShowRect until a code is read or stopCamera runs; every frame request
     * checks it.
     */
    private boolean mSpotting;
    /**
     * Set when a frame goes to the decoder and cleared in onFrameDone on the main thread; frames
     * arriving in between are dropped.
     */
    private boolean mDecoding;
    /**
     * Null means no frame measured since the camera started, so the first measurement is always
     * reported.
     */
    private Boolean mDark;

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSurfaceView = new SurfaceView(context);
        mSurfaceView.getHolder().addCallback(this);
        // The scan box is added after the surface, so it draws on top of the preview.
        addView(mSurfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mScanBoxView = new ScanBoxView(context);
        addView(mScanBoxView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    /** A square box, the shape of a QR code. */
    public void changeToScanQRCodeStyle() {
        // False makes the box as tall as it is wide.
        mScanBoxView.mBarcodeStyle = false;
        mScanBoxView.invalidate();
    }

    /** Opens the back camera, shows the box and decodes frames until a code is read. */
    public void startSpotAndShowRect() {
        // If opening fails, mCamera stays null and requestFrame below does nothing.
        startCamera();
        mScanBoxView.setVisibility(View.VISIBLE);
        mSpotting = true;
        // Does nothing while the surface is not ready; startPreview asks for the first frame once
        // it is.
        requestFrame();
    }

    public void stopCamera() {
        mSpotting = false;
        if (mCamera != null) {
            // Detaching the callback before release keeps frames from reaching onPreviewFrame
            // afterwards.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
        // Reset so the next start reports brightness again.
        mDark = null;
    }

    public void openFlashlight() {
        setFlash(Camera.Parameters.FLASH_MODE_TORCH);
    }

    public void closeFlashlight() {
        setFlash(Camera.Parameters.FLASH_MODE_OFF);
    }

    public void onDestroy() {
        stopCamera();
        mDelegate = null;
        // The executor then rejects new tasks, so the view must not be started again after this.
        mDecoder.shutdownNow();
    }

    /** The text of the code in a camera frame (its first width x height bytes are luminance), or null. */
    protected abstract String processData(byte[] data, int width, int height);

    private void startCamera() {
        // A second call keeps the camera already open.
        if (mCamera != null) {
            return;
        }
        try {
            // With no back-facing camera, camera 0 is used.
            int id = 0;
            Camera.CameraInfo info = new Camera.CameraInfo();
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    id = i;
                    break;
                }
            }
            // Re-read for the chosen id, since after a loop without a match the info holds the
            // last camera checked.
            Camera.getCameraInfo(id, info);
            mCamera = Camera.open(id);
            // getRotation gives 0 to 3 quarter turns, turned into degrees; a non-Activity context
            // counts as upright.
            int rotation = getContext() instanceof Activity
                    ? ((Activity) getContext()).getWindowManager().getDefaultDisplay().getRotation() * 90 : 0;
            // Example: sensor at 90 and screen rotated 270 give (90 - 270 + 360) % 360 = 180.
            mCamera.setDisplayOrientation((info.orientation - rotation + 360) % 360);
            Camera.Parameters parameters = mCamera.getParameters();
            if (parameters.getSupportedFocusModes() != null && parameters.getSupportedFocusModes()
                    .contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                mCamera.setParameters(parameters);
            }
            if (mSurfaceReady) {
                startPreview();
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "open camera", e);
            // Releases a camera that opened but failed later in setup, so it is not left held.
            if (mCamera != null) {
                mCamera.release();
            }
            mCamera = null;
            if (mDelegate != null) {
                mDelegate.onScanQRCodeOpenCameraError();
            }
        }
    }

    private void startPreview() {
        try {
            mCamera.setPreviewDisplay(mSurfaceView.getHolder());
            mCamera.startPreview();
            // Starts the frame loop if spotting began before the surface was ready.
            requestFrame();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "start preview", e);
        }
    }

    private void requestFrame() {
        if (mCamera != null && mSpotting && mSurfaceReady) {
            // A one-shot callback delivers a single frame; onFrameDone asks for the next, so
            // decoding sets the pace.
            mCamera.setOneShotPreviewCallback(this);
        }
    }

    private void setFlash(String mode) {
        if (mCamera == null) {
            return;
        }
        try {
            Camera.Parameters parameters = mCamera.getParameters();
            // An unsupported mode, such as torch on a device without flash, is skipped without
            // notice.
            if (parameters.getSupportedFlashModes() != null && parameters.getSupportedFlashModes().contains(mode)) {
                parameters.setFlashMode(mode);
                mCamera.setParameters(parameters);
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "flash", e);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceReady = true;
        if (mCamera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mSurfaceReady = false;
        if (mCamera != null) {
            // Only the preview stops; the camera stays open and surfaceCreated restarts the
            // preview.
            mCamera.stopPreview();
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Drops frames while not spotting, while a decode runs, or after the camera was released.
        if (!mSpotting || mDecoding || mCamera == null) {
            return;
        }
        // The size is read here so the decode task needs only the byte array and two ints.
        Camera.Size size = camera.getParameters().getPreviewSize();
        int width = size.width;
        int height = size.height;
        mDecoding = true;
        mDecoder.execute(() -> {
            boolean dark = isDark(data, width, height);
            String result = processData(data, width, height);
            // Posting back keeps all field changes on the main thread.
            mMainHandler.post(() -> onFrameDone(dark, result));
        });
    }

    private void onFrameDone(boolean dark, String result) {
        mDecoding = false;
        if (mDelegate == null) {
            return;
        }
        // Reports only changes: stored true and a dark=false frame report false, an equal value
        // reports nothing.
        if (mDark == null || mDark != dark) {
            mDark = dark;
            mDelegate.onCameraAmbientBrightnessChanged(dark);
        }
        // stopCamera during a decode clears mSpotting, so that frame's text is discarded.
        if (!mSpotting) {
            return;
        }
        // An empty string counts as no code and the loop goes on.
        if (result != null && !result.isEmpty()) {
            mSpotting = false;
            mDelegate.onScanQRCodeSuccess(result);
        } else {
            requestFrame();
        }
    }

    /** Whether the mean of a grid of luminance samples is under {@link #DARK_THRESHOLD}. */
    static boolean isDark(byte[] data, int width, int height) {
        long sum = 0;
        int count = 0;
        // Example: 1280x720 gives step 720 / 32 = 22, so 59 columns by 33 rows of samples; frames
        // under 32 pixels on a side are sampled at every pixel.
        int step = Math.max(1, Math.min(width, height) / 32);
        for (int y = 0; y < height; y += step) {
            for (int x = 0; x < width; x += step) {
                // Masking turns the signed byte into 0 to 255.
                sum += data[y * width + x] & 0xFF;
                count++;
            }
        }
        // A zero-sized frame samples nothing and counts as light; the mean uses integer division.
        return count > 0 && sum / count < DARK_THRESHOLD;
    }

    /** Dims the preview around the box and marks the box's corners. */
    private static class ScanBoxView extends View {
        /**
         * True makes the box half as tall as it is wide.
         */
        boolean mBarcodeStyle;
        private final Paint mMaskPaint = new Paint();
        private final Paint mCornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Rect mBox = new Rect();

        ScanBoxView(Context context) {
            super(context);
            // Black at alpha 0x99, about 60 percent opaque.
            mMaskPaint.setColor(0x99000000);
            mCornerPaint.setColor(Color.GREEN);
            // 4 dp in pixels.
            mCornerPaint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int w = getWidth();
            int h = getHeight();
            // Example: a 1080x1920 view gives side 720 and a square box from (180, 600) to (900,
            // 1320).
            int side = Math.min(w, h) * 2 / 3;
            int boxH = mBarcodeStyle ? side / 2 : side;
            mBox.set((w - side) / 2, (h - boxH) / 2, (w + side) / 2, (h + boxH) / 2);
            // These four rectangles cover everything above, beside and below the box, leaving the
            // box itself clear.
            canvas.drawRect(0, 0, w, mBox.top, mMaskPaint);
            canvas.drawRect(0, mBox.top, mBox.left, mBox.bottom, mMaskPaint);
            canvas.drawRect(mBox.right, mBox.top, w, mBox.bottom, mMaskPaint);
            canvas.drawRect(0, mBox.bottom, w, h, mMaskPaint);
            // Corner arms are a tenth of the side, 72 px in the example above.
            float len = side / 10f;
            // Two lines per corner, one horizontal and one vertical, at four floats each: 32
            // floats for eight lines.
            float[] corners = {
                    mBox.left, mBox.top, mBox.left + len, mBox.top, mBox.left, mBox.top, mBox.left, mBox.top + len,
                    mBox.right, mBox.top, mBox.right - len, mBox.top, mBox.right, mBox.top, mBox.right, mBox.top + len,
                    mBox.left, mBox.bottom, mBox.left + len, mBox.bottom, mBox.left, mBox.bottom, mBox.left, mBox.bottom - len,
                    mBox.right, mBox.bottom, mBox.right - len, mBox.bottom, mBox.right, mBox.bottom, mBox.right, mBox.bottom - len
            };
            canvas.drawLines(corners, mCornerPaint);
        }
    }
}
