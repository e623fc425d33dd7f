/*
 * Shows the app's login screens as fragments swapped into one container, and opens the main screen
 * once a login succeeds. onCreate clears the data stored through SPUtil, then toLoginUI picks the
 * first page from the app's package name. The fragments navigate through the
 * LoginNavigationListener methods, each of which replaces the current fragment and records
 * mCurrentPage for onBackPressed.
 */
package com.zalmevik.hiclass.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.base.BaseCompatActivity;
import com.zalmevik.hiclass.fragment.LoginAccountFragment;
import com.zalmevik.hiclass.fragment.LoginEmployeeNumberFragment;
import com.zalmevik.hiclass.fragment.LoginForgetPwdFragment;
import com.zalmevik.hiclass.fragment.LoginOAFragment;
import com.zalmevik.hiclass.fragment.LoginPasswordResetFragment;
import com.zalmevik.hiclass.fragment.LoginPhoneFragment;
import com.zalmevik.hiclass.listener.LoginNavigationListener;
import com.zalmevik.hiclass.util.SPUtil;
import com.zalmevik.hiclass.util.Utils;

public class LoginActivity extends BaseCompatActivity implements LoginNavigationListener {

    private static final int PAGE_OA = 0;
    private static final int PAGE_PHONE = 1;
    private static final int PAGE_FORGET_PWD = 2;
    private static final int PAGE_RESET_PWD = 3;
    private static final int PAGE_ACCOUNT = 5;
    private static final String CHANGE_PSW = "change_psw";
    private FragmentManager mManager;
    /**
     * Only onBackPressed reads this, and only to test for the forget-password page.
     */
    private int mCurrentPage = PAGE_OA;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mManager = getSupportFragmentManager();
        /**清理缓存**/
        SPUtil.getInstance().clear();
        toLoginUI();

    }

    /**
     * A package name other than the three tested here leaves the container empty. For the first
     * package, a change_psw extra of "0" opens phone login, and any other value or no extra opens
     * OA login.
     */
    private void toLoginUI() {
        String packageNameLogin = Utils.getApp().getPackageName();
        //根据不同的项目包名展示不同的登录界面
        if (packageNameLogin.equals("com.zalmevik.edu.hiclass")) {
            if (getIntent().getStringExtra(CHANGE_PSW) != null && getIntent().getStringExtra(CHANGE_PSW)
                    .equals("0")) {
                //显示手机号登陆界面
                toPhoneLogin();
            } else {
                //显示OA登陆界面
                toOALogin();
            }

        } else if (packageNameLogin.equals("com.zalmevik.edu.zhiyu")) {
            toAccountLogin();
        } else if (packageNameLogin.equals("cn.aitiac")) {
            toAccountLogin();
        }

    }

    @Override
    public void toOALogin() {
        //跳转至OA登录
        mCurrentPage = PAGE_OA;
        FragmentTransaction transaction = mManager.beginTransaction();
        transaction.replace(R.id.fl_content, new LoginOAFragment());
        transaction.commit();
    }

    @Override
    public void toPhoneLogin() {
        //跳转至手机号登录
        mCurrentPage = PAGE_PHONE;
        FragmentTransaction transaction = mManager.beginTransaction();
        transaction.replace(R.id.fl_content, new LoginPhoneFragment());
        transaction.commit();
    }

    @Override
    public void toAccountLogin() {
        mCurrentPage = PAGE_ACCOUNT;
        FragmentTransaction transaction = mManager.beginTransaction();
        transaction.replace(R.id.fl_content, new LoginAccountFragment());
        transaction.commit();
    }

    /**
     * Shares PAGE_ACCOUNT with account login, so the back key behaves the same from either page.
     */
    @Override
    public void toEmployeeNumberLogin() {
        mCurrentPage = PAGE_ACCOUNT;
        FragmentTransaction transaction = mManager.beginTransaction();
        transaction.replace(R.id.fl_content, new LoginEmployeeNumberFragment());
        transaction.commit();
    }

    @Override
    public void toForgetPwd() {
        //跳转至忘记密码
        mCurrentPage = PAGE_FORGET_PWD;
        FragmentTransaction transaction = mManager.beginTransaction();
        transaction.replace(R.id.fl_content, new LoginForgetPwdFragment());
        transaction.commit();
    }

    /**
     * Phone, code and password are passed to the reset fragment through its getInstance factory.
     */
    @Override
    public void toPasswordRest(String phone, String code, String password) {
        //跳转至重置密码
        mCurrentPage = PAGE_RESET_PWD;
        LoginPasswordResetFragment passwordResetFragment = LoginPasswordResetFragment.getInstance(phone, code,
                password);
        FragmentTransaction transaction = mManager.beginTransaction();
        transaction.replace(R.id.fl_content, passwordResetFragment);
        transaction.commit();
    }

    /**
     * Back from forget-password always returns to phone login, even when that page was opened from
     * another one; from any other page the default back handling runs.
     */
    @Override
    public void onBackPressed() {
        if (mCurrentPage == PAGE_FORGET_PWD) {
            toPhoneLogin();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Finishing removes the login screen, so pressing back on the main screen does not return
     * here.
     */
    @Override
    public void loginSuccess() {
        startActivity(new Intent(this, MainViewPagerActivity.class));
        finish();
    }
}
