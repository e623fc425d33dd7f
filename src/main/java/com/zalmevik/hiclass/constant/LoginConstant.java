/*
 * Holds login codes: ACCOUNT, PHONE and MAIL select the account kind, and LOGIN_REGISTER_TYPE
 * shares 0 with ACCOUNT.
 */
package com.zalmevik.hiclass.constant;

public class LoginConstant {

    public static final int LOGIN_REGISTER_TYPE = 0;

    public static final int ACCOUNT = 0;

    public static final int PHONE = 1;

    public static final int MAIL =2;

    public static final int LOGIN_EMP_NUMBER_TYPE = 1;

}
