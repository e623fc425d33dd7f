/*
 * Implements the request callback for an employee-detail result, keeping the RequestUtil it is
 * constructed with; success and fail receive the result or the error code and message, and both
 * bodies are empty.
 */
package com.zalmevik.hiclass.util;

import com.zalmevik.hiclass.model.EmployeeDetail;

class RefreshTokenEmployeeCallback implements RequestUtil.RequestCallback<EmployeeDetail.Employee> {
    final RequestUtil requestUtil;

    RefreshTokenEmployeeCallback(RequestUtil requestUtil) {
        this.requestUtil = requestUtil;
    }

    @Override
    public void success(EmployeeDetail.Employee result) {
        // 预留
    }

    @Override
    public void fail(int errorCode, String errorMsg) {
        // 预留
    }
}
