/*
 * Sets a white status bar with dark icons through StatusBarCompat right after the permission
 * base's onCreate, on every activity in this chain. Subclasses can override setStatusBarColor to
 * change it.
 */
package com.zalmevik.hiclass.base;

import android.os.Bundle;

import androidx.core.content.ContextCompat;

import com.githang.statusbar.StatusBarCompat;
import com.zalmevik.hiclass.R;

/**
 * **********@File: com.zalmevik.hiclass.base.BaseStatusBarActivity.java**********
 */
public abstract class BaseStatusBarActivity extends BasePermissionActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColor();
    }

    /**
     * 设置状态栏为白色，字体为黑色
     */
    public void setStatusBarColor() {
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.white), true);
    }
}
