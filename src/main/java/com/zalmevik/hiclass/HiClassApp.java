package com.zalmevik.hiclass;

import android.app.Application;
import android.content.Intent;

import com.ju.lib.datacommunication.network.http.HttpManager;
import com.zalmevik.hiclass.activity.LoginActivity;
import com.zalmevik.hiclass.activity.MainViewPagerActivity;
import com.zalmevik.hiclass.download.DownloadVideoUtil;
import com.zalmevik.hiclass.logreport.CrashHandler;
import com.zalmevik.hiclass.util.AppExitManager;
import com.zalmevik.hiclass.util.MyActivityLifecycleCallbacks;
import com.zalmevik.hiclass.util.RequestUtil;
import com.zalmevik.hiclass.util.SPUtil;
import com.zalmevik.hiclass.util.ToastUtils;
import com.zalmevik.hiclass.util.Utils;
import com.zalmevik.hiclass.util.UtilTools;
import com.zalmevik.xtw.StartActivity;

/**
 * The HiClass client's façade: the host app hands it its Application and Config, logs the user
 * in through it and opens the main screen through it.
 */
public class HiClassApp {
    /** Set by the version check; Settings shows its "new" badge from it. */
    public static boolean isHaveUpdate = false;

    private static final HiClassApp INSTANCE = new HiClassApp();

    /** What a session's end does: back to the host, with the stored session dropped. */
    public interface LoginTokenListener {
        void logout();

        void tokenExpired();
    }

    /** The result of loginInit. */
    public interface LoginCallback {
        void onLogin(boolean isSuccess);
    }

    private Application mApplication;
    private Config mConfig = new Config();
    private final LoginTokenListener mLoginTokenListener = new LoginTokenListener() {
        @Override
        public void logout() {
            SPUtil.getInstance().clear();
            AppExitManager.getInstance().finishAllActivity();
        }

        @Override
        public void tokenExpired() {
            ToastUtils.showShortToast(R.string.token_expired);
            logout();
        }
    };

    private HiClassApp() {
    }

    public static HiClassApp getInstance() {
        return INSTANCE;
    }

    /** The start-up work, done once per Application; a later call only takes the new Config. */
    public void applicationInit(Application application, Config config) {
        mConfig = config;
        if (mApplication == application) {
            return;
        }
        mApplication = application;
        SPUtil.getInstance().init(application);
        CrashHandler.getInstance().init(application);
        application.registerActivityLifecycleCallbacks(new MyActivityLifecycleCallbacks());
        initNetWork();
        DownloadVideoUtil.initDownload(application);
        UtilTools.initTBS(application);
    }

    public Application getApplicationContext() {
        return mApplication;
    }

    public Config getConfig() {
        return mConfig;
    }

    public LoginTokenListener getLoginTokenListener() {
        return mLoginTokenListener;
    }

    /** Under xtw the host does the login: its launcher, which goes on to the uni-app page. */
    public Class<?> getLoginActivityClass() {
        return Utils.isXtw() ? StartActivity.class : LoginActivity.class;
    }

    /** The shared HTTP client, built again from its current settings. */
    public void initNetWork() {
        HttpManager.setupHttpApi(HttpManager.obtainHttpConfig());
        Utils.ingoreCert();
    }

    /** Logs in with the host's third-party token (RequestUtil.thirdLogin's arguments). */
    public void loginInit(int platform, String userId, String thirdLoginType, String thirdToken, String loginType,
                          String extInfo, String brandCode, LoginCallback callback) {
        RequestUtil.getInstance().thirdLogin(platform, userId, thirdLoginType, thirdToken, loginType, extInfo, brandCode,
                new RequestUtil.RequestCallback<Integer>() {
                    @Override
                    public void success(Integer data) {
                        callback.onLogin(true);
                    }

                    @Override
                    public void fail(int code, String message) {
                        callback.onLogin(false);
                    }
                });
    }

    public void toMainActivity() {
        Intent intent = new Intent(mApplication, MainViewPagerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mApplication.startActivity(intent);
    }
}
