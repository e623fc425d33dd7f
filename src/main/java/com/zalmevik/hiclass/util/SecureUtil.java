package com.zalmevik.hiclass.util;

import android.app.Activity;
import android.view.WindowManager;

public class SecureUtil {

    /**
     * The server's security settings (SPUtil.isSecure) forbid screen recording and screenshots of
     * the screen: the window is then marked secure. Otherwise the mark is cleared.
     */
    public static void setCanRecordWindow(Activity activity) {
        if (SPUtil.getInstance().isSecure()) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }
}
