/*
 * Holds the values of a login reply: a customer id, an access token and a refresh token, each with
 * its time strings. All six are strings with getters only, and the times are not parsed here, so
 * any expiry check has to parse them where they are read.
 */
package com.zalmevik.hiclass.model;

public class ThirdLoginResult extends CommonResult {
    private String customerId;
    private String refreshToken;
    private String refreshTokenExpiredTime;
    private String token;
    private String tokenCreateTime;
    private String tokenExpiredTime;

    public String getCustomerId() {
        return customerId;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getRefreshTokenExpiredTime() {
        return refreshTokenExpiredTime;
    }

    public String getToken() {
        return token;
    }

    public String getTokenCreateTime() {
        return tokenCreateTime;
    }

    public String getTokenExpiredTime() {
        return tokenExpiredTime;
    }
}
