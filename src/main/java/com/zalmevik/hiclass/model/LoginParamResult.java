/*
 * Adds a list of Param entries, each an extra string and an idCard flag, to CommonResult under the
 * name paramList rather than data.
 */
package com.zalmevik.hiclass.model;

import java.util.List;

public class LoginParamResult extends CommonResult {
    private List<LoginParamResult.Param> paramList;

    public List<LoginParamResult.Param> getParamList() {
        return paramList;
    }

    public static class Param {
        private String extra;
        private boolean idCard;

        public String getExtra() {
            return extra;
        }

        public boolean isIdCard() {
            return idCard;
        }
    }
}
