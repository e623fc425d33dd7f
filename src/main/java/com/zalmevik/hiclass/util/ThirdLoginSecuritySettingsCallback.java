/*
 * Implements the request callback for an Integer result, keeping the RequestUtil it is constructed
 * with; both success and fail have empty bodies.
 */
package com.zalmevik.hiclass.util;

class ThirdLoginSecuritySettingsCallback implements RequestUtil.RequestCallback<Integer> {
    final RequestUtil requestUtil;

    ThirdLoginSecuritySettingsCallback(RequestUtil requestUtil) {
        this.requestUtil = requestUtil;
    }

    @Override
    public void success(Integer result) {
        // 预留
    }

    @Override
    public void fail(int errorCode, String errorMsg) {
        // 预留
    }
}
