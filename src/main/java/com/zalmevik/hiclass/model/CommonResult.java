package com.zalmevik.hiclass.model;

/**
 * The fields every server response carries: resultCode 0 is success; otherwise errorCode with
 * errorDesc, or an error block with its own code and message.
 */
public class CommonResult {
    private ErrorInfo error;
    private int errorCode;
    private String errorDesc;
    private int resultCode;

    public ErrorInfo getError() {
        return error;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorDesc() {
        return errorDesc;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public int getResultCode() {
        return resultCode;
    }

    public static class ErrorInfo {
        private int errorCode;
        private String errorMsg;

        public int getErrorCode() {
            return errorCode;
        }

        public String getErrorMsg() {
            return errorMsg;
        }
    }
}
