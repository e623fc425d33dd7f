/*
 * Tracks activities for app-wide managers. Each created activity is registered with AppExitManager
 * and removed on destroy, and a started-minus-stopped counter detects when no activity is visible.
 * Web view screens report their start to AppBackgroundRunManager, and the counter reaching zero
 * reports that all activities have stopped.
 */
package com.zalmevik.hiclass.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.zalmevik.hiclass.activity.ExamWebViewActivity;
import com.zalmevik.hiclass.activity.WebViewActivity;
import com.zalmevik.hitv.logging.HiLog;

public class MyActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    /**
     * Started minus stopped activities; it reaches 0 only when every started activity has stopped.
     */
    private int mActivityForegroundCount = 0;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        try {
            HiLog.d("CEXX onActivityCreated---> " + activity.getComponentName());
            // Exceptions from registration are printed and swallowed, so activity creation goes
            // on.
            AppExitManager.getInstance().addActivity(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        mActivityForegroundCount++;

        // Only the two web view screens report a start, while the stop at zero fires for any
        // activity.
        if (activity instanceof WebViewActivity || activity instanceof ExamWebViewActivity) {
            Log.e("WebView: ", "onActivityStarted ==>WEB_VIEW_PAGE_SHOW(1)");
            AppBackgroundRunManager.getInstance().activityStarted();
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        mActivityForegroundCount--;
        if (mActivityForegroundCount == 0) {
            AppBackgroundRunManager.getInstance().allActivityStopped();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        try {
            HiLog.d("CEXX onActivityDestroyed---> " + activity.getComponentName());
            AppExitManager.getInstance().finishActivity(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
