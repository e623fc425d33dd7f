/*
 * Root of the activity chain, handling runtime permissions. A request shows a reminder popup at
 * once, queues a purpose popup 200 ms later and asks the system for the first permission not yet
 * granted. When the result arrives, the queued popup is cancelled, the purpose popup is dismissed
 * and the grant results go to the one stored callback. If the grant is refused, a go-to-settings
 * popup is offered, but only in the two web-view activities and only for request codes 103 and
 * 108.
 */
package com.zalmevik.hiclass.base;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.activity.ExamWebViewActivity;
import com.zalmevik.hiclass.activity.WebViewActivity;
import com.zalmevik.hiclass.util.SecureUtil;
import com.zalmevik.hiclass.util.Utils;
import com.zalmevik.hiclass.utils.TaskService;
import com.zalmevik.hiclass.view.PopupWindows;
import com.ju.lib.utils.log.LogUtil;
import com.yanzhenjie.permission.AndPermission;

public class BasePermissionActivity extends AppCompatActivity {
    private static final String TAG = BasePermissionActivity.class.getSimpleName();
    /**
     * Only one callback is held at a time; each requestPermissions call replaces the previous one.
     */
    private PermissionsCallback mPermissionCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SecureUtil.setCanRecordWindow(this);
    }

    public int checkPermission(String permission) {
        // Returns PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED for the single
        // permission.
        LogUtil.i(TAG, "checkPermission:", permission);
        return ContextCompat.checkSelfPermission(this, permission);
    }

    public boolean checkPermission(String[] permission) {
        // Stops at the first permission not granted. An empty array returns true.
        for (int i = 0; i < permission.length; i++) {
            if (checkPermission(permission[i]) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public void requestPermissions(String[] permission, int requestCode, PermissionsCallback callback) {
        mPermissionCallback = callback;
        this.runOnUiThread(() -> {
            // Only the first permission not yet granted is requested, and then the loop breaks.
            // For example, with {CAMERA, READ_EXTERNAL_STORAGE} and camera already granted, only
            // storage is requested. If everything is granted, no request is made and the callback
            // is never invoked.
            for (int i = 0; i < permission.length; i++) {
                if (ContextCompat.checkSelfPermission(BasePermissionActivity.this, permission[i]) !=
                        PackageManager.PERMISSION_GRANTED) {
                    PopupWindows.getInstance().showRemindPopup((ViewGroup) getWindow().getDecorView(), permission[i]);
                    // This queued purpose popup is cancelled, and the purpose popup dismissed, in
                    // onRequestPermissionsResult. A quick answer to the system dialog therefore
                    // never lets it appear late.
                    TaskService.getInstance().postTaskInMain(showPermissionsPopupRunnable, 200);
                    String[] per;
                    // Asking for read storage also asks for write storage, so grantResults then
                    // holds two entries.
                    if (permission[i].equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        per = new String[2];
                        per[0] = Manifest.permission.READ_EXTERNAL_STORAGE;
                        per[1] = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                    } else {
                        per = new String[1];
                        per[0] = permission[i];
                    }
                    ActivityCompat.requestPermissions(this, per,
                            requestCode);
                    break;
                }
            }
        });
    }

    public void showPopupWindows(String tips, String function) {
        // The two arguments are formatted into the permission_tip text. Confirm opens this app's
        // settings page through AndPermission; cancel only closes the popup.
        PopupWindows.getInstance().showRequestPermission((ViewGroup) getWindow().getDecorView(),
                getResources().getString(R.string.permissions_application),
                getResources().getString(R.string.permission_tip, tips, function),
                getResources().getString(R.string.cancel),
                getResources().getString(R.string.go_setting), new PopupWindows.ConfirmCancelCallback() {
                    @Override
                    public void confirm() {
                        AndPermission.with(BasePermissionActivity.this).runtime().setting().start();
                    }

                    @Override
                    public void cancel() {

                    }
                });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        LogUtil.i(TAG, "onRequestPermissionsResult:", requestCode, " ,permissions:", permissions, "grantResults",
                grantResults);
        // Posted to the UI thread because the popups and the callback touch views.
        this.runOnUiThread(() -> {
            TaskService.getInstance().removeTaskInMain(showPermissionsPopupRunnable);
            PopupWindows.getInstance().dismissPurposePopup();
            if (mPermissionCallback != null) {
                mPermissionCallback.onPermissionsResult(grantResults);
            }

            if (!Utils.isGranted(grantResults)) {
                String tips = "";
                String function = "";
                // function is set only in ExamWebViewActivity or WebViewActivity. Since the popup
                // below needs both strings, other activities never show it.
                if (this instanceof ExamWebViewActivity || this instanceof WebViewActivity) {
                    function = getString(R.string.myanswer);
                }

                // Only codes 103 (camera) and 108 (storage) produce a tip. For example, storage
                // refused with code 108 inside WebViewActivity shows the settings popup, while any
                // other code leaves tips empty and shows nothing.
                switch (requestCode) {
                    case 103:
                        tips = getString(R.string.camera);
                        break;

                    case 108:
                        tips = getString(R.string.storage);
                        break;
                    default:
                        break;
                }

                if (!TextUtils.isEmpty(tips) && !TextUtils.isEmpty(function)) {
                    showPopupWindows(tips, function);
                }
            }
        });
    }

    public interface PermissionsCallback {
        void onPermissionsResult(int[] grantResults);
    }

    /**
     * The field is created with the instance, but getWindow() is only called when the runnable
     * runs, by which point the window exists.
     */
    private Runnable showPermissionsPopupRunnable = () -> PopupWindows.getInstance().showPermissionPurpose((ViewGroup) getWindow().getDecorView());
}
