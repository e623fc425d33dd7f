/*
 * Privacy settings screen with four rows. The storage, camera and microphone rows each run the
 * same AndPermission chain to open the app's permission settings. The notification row goes
 * through BaseTools.toSettingPage instead. None of the rows requests a permission itself.
 */
package com.zalmevik.hiclass.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.base.BaseCompatActivity;
import com.zalmevik.hiclass.utils.BaseTools;
import com.zalmevik.hiclass.view.CommonTitleWhiteView;
import com.yanzhenjie.permission.AndPermission;

/**
 * @desc: 隐私设置
 */
public class PrivacySettingActivity extends BaseCompatActivity implements View.OnClickListener {
    private LinearLayout mStoragePermissionsLl;
    private LinearLayout mCameraPermissionsLl;
    private LinearLayout mMicrophonePermissionsLl;
    private CommonTitleWhiteView mCtContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_setting);
        mCtContent = findViewById(R.id.ct_content);
        mCtContent.setTitle(getString(R.string.privacy_setting_tv));
        // Paints the title bar with the same light grey color resource used by this page.
        mCtContent.setBackgroundColor(getResources().getColor(R.color.color_f5f5f5));
        mStoragePermissionsLl = findViewById(R.id.storage_permissions_ll);
        mStoragePermissionsLl.setOnClickListener(this);
        mCameraPermissionsLl = findViewById(R.id.camera_permissions_ll);
        mCameraPermissionsLl.setOnClickListener(this);
        mMicrophonePermissionsLl = findViewById(R.id.microphone_permissions_ll);
        mMicrophonePermissionsLl.setOnClickListener(this);
        // The notification row needs no field, because only its clicks are handled.
        findViewById(R.id.send_notification_ll).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // All three permission rows do the same thing and differ only in which row was tapped.
        if (id == R.id.storage_permissions_ll) {
            //到应用详情授权设置界面
            AndPermission.with(this)
                    .runtime()
                    .setting()
                    .start();
        } else if (id == R.id.camera_permissions_ll) {
            //到应用详情授权设置界面
            AndPermission.with(this)
                    .runtime()
                    .setting()
                    .start();
        } else if (id == R.id.microphone_permissions_ll) {
            //到应用详情授权设置界面
            AndPermission.with(this)
                    .runtime()
                    .setting()
                    .start();
        } else if (id == R.id.send_notification_ll) {
            //到应用详情授权设置界面
            BaseTools.toSettingPage(this);
        }
    }
}
