/*
 * Runs a full-screen camera scanner for QR and other high-frequency barcode types. It then either
 * returns the decoded text to the caller or opens it through UtilTools.openH5Url. Callers go
 * through launch, which asks for camera permission when needed and then starts the activity with
 * or without a result request; the KEY_RESULT boolean extra carries that choice into onCreate.
 * ZXingView reports back through the QRCodeView.Delegate callbacks: a decoded string ends the
 * screen, and a brightness signal shows or hides the flashlight controls. Spotting starts in
 * onResume, and the camera, timer and beep manager are stopped in onStop and torn down in
 * onDestroy.
 */
package com.zalmevik.hiclass.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.githang.statusbar.StatusBarCompat;
import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.base.BaseCompatActivity;
import com.zalmevik.hiclass.logreport.BusinessLogReport;
import com.zalmevik.hiclass.util.UtilTools;
import com.zalmevik.hiclass.util.Utils;
import com.zalmevik.hiclass.util.camera.BeepManager;
import com.zalmevik.hiclass.util.camera.InactivityTimer;
import com.zalmevik.hiclass.util.camera.decode.BarcodeType;
import com.zalmevik.hiclass.util.camera.decode.QRCodeView;
import com.zalmevik.hiclass.util.camera.decode.ZXingView;

public final class CaptureActivity extends Activity implements QRCodeView.Delegate{

    private static final String TAG = CaptureActivity.class.getSimpleName();
    public static final int REQ_RESULT = 1;
    public static final String KEY_RESULT = "result";
    /**
     * Set from the KEY_RESULT extra in onCreate; true means the decoded text goes back through
     * setResult instead of being opened.
     */
    private boolean mNeedResult;

    private InactivityTimer mInactivityTimer;
    private BeepManager mBeepManager;
    private ZXingView mZXingView;
    private ImageView mLightIv;
    private TextView mLightTv;

    /**
     * Changed only by the flashlight button and flipped on each tap, so the icon, label and camera
     * call stay in step.
     */
    private boolean mIsLightOn = false;

    /**
     * If result needed, use {@code Activity#startActivityForResult}
     * and receive scan result in {@code Activity#onActivityResult} with request code {@code REQ_RESULT}.
     * @param activity where to launch
     * @param needResult need scan result or not
     */
    public static void launch(Activity activity,final boolean needResult) {
        if (activity == null) {
            return;
        }
        // Reported before any permission check, so a scan attempt is logged even when permission
        // is then refused.
        BusinessLogReport.reportScan(activity);

        // Runtime permission is checked only on LOLLIPOP and later, and only for a
        // BaseCompatActivity caller; any other activity type on those versions returns here
        // without starting the scanner.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (activity instanceof BaseCompatActivity) {
                int statusPermission = ((BaseCompatActivity) activity)
                        .checkPermission(Manifest.permission.CAMERA);
                if (statusPermission != PackageManager.PERMISSION_GRANTED) {
                    ((BaseCompatActivity) activity).requestPermissions(new String[]
                            {Manifest.permission.CAMERA}, 103, grantResults -> {
                        // A grant launches the scanner; a refusal shows a popup with the camera
                        // and storage text and does not start it.
                        if (Utils.isGranted(grantResults)) {
                            checkedPermissionLaunch(activity, needResult);
                        } else {
                            ((BaseCompatActivity) activity).showPopupWindows(activity.
                                            getString(R.string.camera_and_storage),
                                    activity.getString(R.string.qrscanner_title));

                        }
                    });
                } else {
                    checkedPermissionLaunch(activity, needResult);
                }
            }
        } else {
            // Before LOLLIPOP, permission is taken as granted at install time, so the scanner
            // starts directly.
            checkedPermissionLaunch(activity, needResult);
        }
    }

    /**
     * Adds KEY_RESULT=true only when a result is wanted, so a plain start leaves onCreate reading
     * the default false.
     */
    private static void checkedPermissionLaunch(Activity activity, boolean needResult) {
        Intent intent = new Intent(activity, CaptureActivity.class);
        if (needResult) {
            activity.startActivityForResult(intent.putExtra(KEY_RESULT, true), REQ_RESULT);
        } else {
            activity.startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
        // Lets the layout draw under the status bar, which the next line makes transparent, so the
        // camera view can fill the screen.
        getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.transparent), false);
        setContentView(R.layout.activity_qr_capture);
        Intent intent = getIntent();
        if (intent != null) {
            // Without an intent, mNeedResult keeps false and a scan opens the text instead of
            // returning it.
            mNeedResult = intent.getBooleanExtra(KEY_RESULT, false);
        }
        mInactivityTimer = new InactivityTimer(this);
        mBeepManager = new BeepManager(this);

        mLightIv = (ImageView) findViewById(R.id.iv_flashlight);
        mLightTv = (TextView) findViewById(R.id.tv_flashlight);
        mZXingView =  (ZXingView) findViewById(R.id.zxingview);
        // The success, brightness and camera-error callbacks further down are received through
        // this delegate.
        mZXingView.setDelegate(this);
        mZXingView.changeToScanQRCodeStyle();
        mZXingView.setType(BarcodeType.HIGH_FREQUENCY, null);

        findViewById(R.id.iv_back).setOnClickListener(v -> pressBack());
        mLightIv.setOnClickListener(v -> {
            if(mIsLightOn) {
                mZXingView.closeFlashlight();
                mLightIv.setImageResource(R.drawable.btn_flashlight_off);
                mLightTv.setText(R.string.qrscanner_light_open);
                mIsLightOn = false;
            }else {
                mZXingView.openFlashlight();
                mLightIv.setImageResource(R.drawable.btn_flashlight_on);
                mLightTv.setText(R.string.qrscanner_light_close);
                mIsLightOn = true;
            }

        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        mInactivityTimer.onResume();
        // Spotting starts only when UtilTools.isCanUseTip allows it for this context; otherwise
        // the screen stays open without scanning.
        if(UtilTools.isCanUseTip(this)){
            mZXingView.startSpotAndShowRect();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the scanner; any other key returns false so it is treated as unhandled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            pressBack();
            return true;
        }
        return false;
    }

    private void pressBack() {
        finish();
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {

        // Returning false leaves every generic motion event unhandled by this activity.
        return false;
    }

    @Override
    protected void onStop() {
        // The camera is stopped in onStop and spotting restarts in onResume, so returning to the
        // screen resumes scanning.
        mZXingView.stopCamera();
        mInactivityTimer.onPause();
        mBeepManager.close();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        mInactivityTimer.shutdown();
        mZXingView.onDestroy();
        super.onDestroy();
    }

    private void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // A single 200 ms vibration as feedback for a successful scan.
        vibrator.vibrate(200L);
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        Log.d(TAG, "onScanQRCodeSuccess: result=" +result);
        // An empty or null decode closes the scanner without setting a result, so a caller waiting
        // on REQ_RESULT gets Android's default canceled result.
        if(TextUtils.isEmpty(result)){
            finish();
            return;
        }

        vibrate();
        boolean needResult = mNeedResult;
        // With a result requested, the text goes back under KEY_RESULT with RESULT_OK; otherwise
        // it is passed to openH5Url. Either way the activity finishes after the first scan.
        if (needResult) {
            Intent data = new Intent();
            data.putExtra(KEY_RESULT, result);
            setResult(RESULT_OK, data);
            mInactivityTimer.onActivity();
        } else {
            mInactivityTimer.onActivity();
            UtilTools.openH5Url(this, result);

        }
        finish();
    }

    @Override
    public void onCameraAmbientBrightnessChanged(boolean isDark) {

        Log.e(TAG,"onCameraAmbientBrightnessChanged, isDark:"+isDark);
        // 环境过暗时才显示手电筒开关
        if (isDark) {
            mLightIv.setVisibility(View.VISIBLE);
            mLightTv.setVisibility(View.VISIBLE);
        } else {
            mLightIv.setVisibility(View.GONE);
            mLightTv.setVisibility(View.GONE);
        }
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        // Only logs; the screen stays open with no message to the user.
        Log.e(TAG,"onScanQRCodeOpenCameraError");
    }
}
