package com.zalmevik.hitv.hicloud.bean.global;

/**
 * The error a cloud service reply carries when its reply code is not 0.
 */
public class ErrorInfo {
    private String errorCode;
    private String errorName;

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorName() {
        return errorName;
    }

    @Override
    public String toString() {
        return errorCode + " " + errorName;
    }
}
