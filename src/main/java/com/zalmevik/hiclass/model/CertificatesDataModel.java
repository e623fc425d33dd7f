/*
 * data is a bare list of certificates. acquired is an int code rather than a boolean.
 */
package com.zalmevik.hiclass.model;

import java.util.List;

public class CertificatesDataModel extends CommonResult {
    private List<CertificatesDataModel.Certificates> data;

    public List<CertificatesDataModel.Certificates> getData() {
        return data;
    }

    public static class Certificates {
        private int acquired;
        private String name;
        private String url;

        public int getAcquired() {
            return acquired;
        }

        public String getName() {
            return name;
        }

        public String getUrl() {
            return url;
        }
    }
}
