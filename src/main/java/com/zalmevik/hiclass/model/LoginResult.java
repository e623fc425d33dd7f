/*
 * Carries login output directly on the result rather than in a nested data object: the customer
 * id, a token and a refresh token, with long timestamps for each token.
 */
package com.zalmevik.hiclass.model;

public class LoginResult extends CommonResult {
    private long customerId;
    private String refreshToken;
    /**
     * Kept as a long whose unit is not fixed by this class, so compare it only with times of the
     * same kind.
     */
    private long refreshTokenExpiredTime;
    private String token;
    private long tokenCreateTime;
    private long tokenExpiredTime;

    public long getCustomerId() {
        return customerId;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public long getRefreshTokenExpiredTime() {
        return refreshTokenExpiredTime;
    }

    public String getToken() {
        return token;
    }

    public long getTokenCreateTime() {
        return tokenCreateTime;
    }

    public long getTokenExpiredTime() {
        return tokenExpiredTime;
    }
}
