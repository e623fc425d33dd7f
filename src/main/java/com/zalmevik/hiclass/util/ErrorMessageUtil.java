package com.zalmevik.hiclass.util;

import android.text.TextUtils;

import com.zalmevik.hiclass.model.CommonResult;

/**
 * Picks the message a failed request shows. The first argument tells which service answered
 * (0 account, 1 learning, 2 comment); all of them carry the same two message fields, so it does
 * not change the choice.
 */
public class ErrorMessageUtil {

    private static final ErrorMessageUtil INSTANCE = new ErrorMessageUtil();

    public static ErrorMessageUtil getInstance() {
        return INSTANCE;
    }

    /**
     * The error block's message when the server sent one, else errorDesc, else "" (the callers
     * then show their own text).
     */
    public String getErrorMessage(int type, CommonResult result) {
        if (result == null) {
            return "";
        }
        CommonResult.ErrorInfo error = result.getError();
        if (error != null && !TextUtils.isEmpty(error.getErrorMsg())) {
            return error.getErrorMsg();
        }
        return TextUtils.isEmpty(result.getErrorDesc()) ? "" : result.getErrorDesc();
    }
}
