/*
 * Holds a result that adds, to what CommonResult carries, a list of code and content pairs in data
 * and one nested Params value. Every field is read through a getter only and nothing here assigns
 * it, so each getter returns null until the fields are filled by other means.
 */
package com.zalmevik.hiclass.model;

import java.util.List;

public class ParamResult extends CommonResult {
    private List<ParamResult.Param> data;
    private Params params;

    public static class Param {
        private String code;
        private String content;

        public String getCode() {
            return code;
        }

        public String getContent() {
            return content;
        }
    }

    public List<ParamResult.Param> getData() {
        return data;
    }

    public Params getParams() {
        return params;
    }

    public static class Params {
        /**
         * payDomainName sits in Params, apart from the data list, so reading it never requires
         * walking the pairs.
         */
        private String payDomainName;

        public String getPayDomainName() {
            return payDomainName;
        }
    }
}
