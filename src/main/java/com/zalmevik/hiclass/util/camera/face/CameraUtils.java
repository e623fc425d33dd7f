package com.zalmevik.hiclass.util.camera.face;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

/**
 * The front camera of the face check, shared by the preview view and the screens: one camera
 * open at a time.
 */
public class CameraUtils {

    private static final String TAG = "CameraUtils";

    private static Camera sCamera;
    private static int sCameraId = -1;

    public static Camera getCamera() {
        return sCamera;
    }

    /** Opens the front camera (else the first one) onto the holder's surface. */
    public static synchronized void openCamera(SurfaceHolder holder, Context context) {
        if (sCamera != null) {
            return;
        }
        try {
            sCameraId = 0;
            Camera.CameraInfo info = new Camera.CameraInfo();
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    sCameraId = i;
                    break;
                }
            }
            sCamera = Camera.open(sCameraId);
            sCamera.setPreviewDisplay(holder);
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "openCamera", e);
            closeCamera(context);
        }
    }

    /**
     * The preview size closest in shape to a width x height screen (sizes are landscape, so the
     * screen is compared turned), the larger one on a tie. Null without a camera.
     */
    public static Camera.Size getOptimalSize(int width, int height) {
        if (sCamera == null) {
            return null;
        }
        List<Camera.Size> sizes = sCamera.getParameters().getSupportedPreviewSizes();
        return chooseSize(sizes, Math.max(width, height), Math.min(width, height));
    }

    static Camera.Size chooseSize(List<Camera.Size> sizes, int longSide, int shortSide) {
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }
        double target = (double) longSide / shortSide;
        Camera.Size best = null;
        double bestDiff = Double.MAX_VALUE;
        for (Camera.Size s : sizes) {
            double diff = Math.abs((double) s.width / s.height - target);
            if (diff < bestDiff - 1e-3 || (Math.abs(diff - bestDiff) <= 1e-3 && s.width * s.height > best.width * best.height)) {
                best = s;
                bestDiff = diff;
            }
        }
        return best;
    }

    /**
     * Turns the preview upright for the screen's rotation, sets the view's preview size and the
     * frame callback, and starts the preview.
     */
    public static synchronized void setCameraDisplayOrientation(Context context, CameraSurfaceView view,
                                                                Camera.PreviewCallback callback) {
        if (sCamera == null) {
            return;
        }
        try {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(sCameraId, info);
            int rotation = context instanceof Activity
                    ? ((Activity) context).getWindowManager().getDefaultDisplay().getRotation() : Surface.ROTATION_0;
            int degrees = rotation * 90;
            int result;
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                result = (360 - (info.orientation + degrees) % 360) % 360;
            } else {
                result = (info.orientation - degrees + 360) % 360;
            }
            sCamera.setDisplayOrientation(result);
            Camera.Size size = getOptimalSize(view.getWidth() > 0 ? view.getWidth() : 1920,
                    view.getHeight() > 0 ? view.getHeight() : 1080);
            if (size != null) {
                Camera.Parameters parameters = sCamera.getParameters();
                parameters.setPreviewSize(size.width, size.height);
                sCamera.setParameters(parameters);
            }
            sCamera.setPreviewCallback(callback);
            sCamera.startPreview();
        } catch (RuntimeException e) {
            Log.e(TAG, "setCameraDisplayOrientation", e);
        }
    }

    /** Stops the frames and the preview; the camera stays open. */
    public static synchronized void pause() {
        if (sCamera != null) {
            sCamera.setPreviewCallback(null);
            sCamera.stopPreview();
        }
    }

    /** Stops the preview and frees the camera for other apps. */
    public static synchronized void closeCamera(Context context) {
        if (sCamera != null) {
            sCamera.setPreviewCallback(null);
            sCamera.stopPreview();
            sCamera.release();
            sCamera = null;
        }
    }
}
