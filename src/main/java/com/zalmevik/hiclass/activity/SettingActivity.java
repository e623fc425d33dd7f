/*
 * Shows the settings screen. It has switches for Wi-Fi autoplay and notifications, plus cards that
 * open other screens or run actions: sign-out, language change, update check, and a privacy
 * withdrawal that wipes local data and ends the process. onCreate looks up the views, sets their
 * visibility from the stored account and update state, then attaches listeners. The notification
 * switch is not a stored setting; it mirrors the system state and is refreshed on every resume.
 */
package com.zalmevik.hiclass.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.zalmevik.hiclass.HiClassApp;
import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.base.BaseCompatActivity;
import com.zalmevik.hiclass.constant.H5AddressConstant;
import com.zalmevik.hiclass.util.AppExitManager;
import com.zalmevik.hiclass.util.FileUtils;
import com.zalmevik.hiclass.util.NotificationsUtils;
import com.zalmevik.hiclass.util.RequestUtil;
import com.zalmevik.hiclass.util.SPUtil;
import com.zalmevik.hiclass.util.SelfUpgradeUtil;
import com.zalmevik.hiclass.util.ToastUtils;
import com.zalmevik.hiclass.util.UtilTools;
import com.zalmevik.hiclass.util.Utils;
import com.zalmevik.hiclass.utils.BaseTools;
import com.zalmevik.hiclass.view.PrivacyCancelRemindDialog;
import com.zalmevik.hiclass.view.SelectLanguagePopWindow;

import java.util.Locale;

public class SettingActivity extends BaseCompatActivity implements View.OnClickListener{
    private static final String TAG = "SettingActivity";
    private TextView mTvExitLogin;
    private ImageView mIvBack;
    private ImageView mIvNew;

    private CardView mCvLanguage;
    private CardView mCvPassword;
    private CardView mCvUpdate;
    private CardView mCvFeedback;
    private CardView mCvAbout;
    private CardView mCvCancel;
    private View mViewChangePsw;
    private SelectLanguagePopWindow popWindow;
    private Switch mSwitchWifi;
    private Switch mSwitchNotify;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);


        initView();
        initListener();
    }

    private void initListener() {
        mTvExitLogin.setOnClickListener(this);
        mIvBack.setOnClickListener(this);
        mCvLanguage.setOnClickListener(this);
        mCvPassword.setOnClickListener(this);
        mCvUpdate.setOnClickListener(this);
        mCvFeedback.setOnClickListener(this);
        mCvAbout.setOnClickListener(this);
        mCvCancel.setOnClickListener(this);

        // The stored value is applied before the listener is attached, so setting the initial
        // state does not write it back to preferences.
        mSwitchWifi.setChecked(SPUtil.getInstance().isWifiAutoPlay());
        mSwitchWifi.setOnCheckedChangeListener((buttonView, isChecked) -> SPUtil.getInstance().setWifiAutoPlay(isChecked));

        // The switch only opens the system settings page; when the user returns, onResume
        // overwrites its checked state with the real notification status.
        mSwitchNotify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseTools.toSettingPage(SettingActivity.this);
            }
        });

    }

    private void initView() {
        mTvExitLogin = (TextView) findViewById(R.id.tv_exit_login);
        mIvBack = (ImageView) findViewById(R.id.iv_setting_back);

        mSwitchWifi = (Switch) findViewById(R.id.switch_wifi);
        mSwitchNotify = (Switch) findViewById(R.id.switch_notify);

        mCvLanguage = (CardView) findViewById(R.id.cv_language);
        mCvPassword = (CardView) findViewById(R.id.cv_password);
        mCvUpdate = (CardView) findViewById(R.id.cv_update);
        mCvFeedback = (CardView) findViewById(R.id.cv_feedback);
        mCvAbout = (CardView) findViewById(R.id.cv_about);
        mCvCancel = (CardView) findViewById(R.id.cv_cancel_privacy);
        mIvNew = (ImageView) findViewById(R.id.iv_new_setting);
        mViewChangePsw = findViewById(R.id.view_change_psw);
        // The change-password card and its divider appear only when no OA account is stored.
        if(TextUtils.isEmpty(SPUtil.getInstance().getOAAccount())) {
            mCvPassword.setVisibility(View.VISIBLE);
            mViewChangePsw.setVisibility(View.VISIBLE);
        }else{
            mCvPassword.setVisibility(View.GONE);
            mViewChangePsw.setVisibility(View.GONE);
        }
        // HiClassApp.isHaveUpdate is read once here, so the new-version badge does not change
        // while this screen stays open.
        if(HiClassApp.isHaveUpdate){
            mIvNew.setVisibility(View.VISIBLE);
        }else{
            mIvNew.setVisibility(View.GONE);
        }


    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mSwitchNotify != null) {
            // Re-read on every resume so the switch matches whatever the user chose in the system
            // settings page.
            mSwitchNotify.setChecked(NotificationsUtils.isNotificationEnabled(this));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_exit_login:
                // Disabled until the request answers, so repeated taps cannot send several
                // sign-out requests.
                mTvExitLogin.setEnabled(false);
                RequestUtil.getInstance().signOut(this, new RequestUtil.RequestCallback<Integer>() {
                    @Override
                    public void success(Integer result) {
                        mTvExitLogin.setEnabled(true);
                        ToastUtils.showShortToast(R.string.success_sign_out);
                        // Both success and failure end in a local logout, so the user is signed
                        // out even if the server call fails; only success shows the toast.
                        HiClassApp.getInstance().getLoginTokenListener().logout();
                    }

                    @Override
                    public void fail(int code, String msg) {
                        mTvExitLogin.setEnabled(true);
                        HiClassApp.getInstance().getLoginTokenListener().logout();
                    }
                });
                break;
            case R.id.iv_setting_back:
                onBackPressed();
                break;
            case R.id.cv_language:
                // A new popup is built on each tap; clicks inside it go to the onclick field
                // below.
                popWindow = new SelectLanguagePopWindow(this);
                popWindow.showPopupWindow(v);
                popWindow.setOnClickListener(onclick);
                break;
            case R.id.cv_password:
                //修改密码
                startActivity(new Intent(this,ChangePasswordActivity.class));
                break;
            case R.id.cv_update:
                //检查更新
                SelfUpgradeUtil.getInstance(this).checkUpdate(true);
                break;
            case R.id.cv_about:
                //关于
                startActivity(new Intent(this,AboutActivity.class));
                break;
            case R.id.cv_feedback:
                //问题反馈
                UtilTools.openH5Url(this, H5AddressConstant.USER_FEEDBACK);
                break;
            case R.id.cv_cancel_privacy:
                //注销隐私
                showCancelPrivacyDialog();
                break;
        }
    }



    private void showCancelPrivacyDialog(){
        PrivacyCancelRemindDialog dialog =
                new PrivacyCancelRemindDialog(this);
        dialog.setPositiveListener(v -> {

            // Runs in order: the privacy fields are reset, then all preferences are cleared, the
            // cache is deleted, every tracked activity is finished, and finally the process is
            // killed.
            SPUtil.getInstance().setPrivacyVersion(0);
            SPUtil.getInstance().setPrivacyUpdateTime(-1L);
            SPUtil.getInstance().clear();
            Context context = getApplicationContext();
            FileUtils.clearAppCache(context);
            AppExitManager.getInstance().finishAllActivity();
            Utils.killSelf();
        });
        dialog.show();
    }

    /**
     * Handles popup clicks: the Chinese and English items switch language and any other id closes
     * the popup; nothing happens if no popup was ever created.
     */
    View.OnClickListener onclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (popWindow != null) {
                if (v.getId() == R.id.tv_chinese) {
                    setChangeLanguage("zh");
                } else if (v.getId() == R.id.tv_english) {
                    // "uk" is the key setChangeLanguage treats as English.
                    setChangeLanguage("uk");
                } else {
                    popWindow.close();
                }
            }
        }
    };

    /**
     * Any value other than "uk" selects Chinese; the locale is written into the app's Resources
     * configuration, and the main screen is then started in a cleared task so activities are
     * rebuilt with the new strings.
     */
    private void setChangeLanguage(String language) {
        //获取系统的Resources对象
        Resources resources = getResources();
        //获取系统的Configuration对象
        Configuration config = resources.getConfiguration();
        //获取屏幕属性
        DisplayMetrics dm = resources.getDisplayMetrics();
        //设置使用那种语言
        if (language.equals("uk")) {
            //设置应用语言类型
            config.locale = Locale.ENGLISH;
        } else {
            config.locale = Locale.CHINESE;
        }

        //更新配置
        resources.updateConfiguration(config,dm);
        // FLAG_ACTIVITY_NEW_TASK with FLAG_ACTIVITY_CLEAR_TASK removes every activity already in
        // the task, this one included, before MainViewPagerActivity starts.
        Intent intent = new Intent(this, MainViewPagerActivity.class);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}
