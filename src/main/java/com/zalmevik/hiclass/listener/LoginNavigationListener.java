/*
 * Callbacks for switching between login screens; password reset receives the account, the current
 * password and the new password.
 */
package com.zalmevik.hiclass.listener;

/**
 * 登录画面跳转
 *
 */
public interface LoginNavigationListener {

    void toForgetPwd();

    void toPasswordRest(String account, String nowPwd, String newPwd);

    void toPhoneLogin();

    void toAccountLogin();

    void toOALogin();

    void loginSuccess();

    void toEmployeeNumberLogin();
}
