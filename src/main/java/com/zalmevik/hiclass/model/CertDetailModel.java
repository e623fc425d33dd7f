/*
 * Details of one certificate, held in DataBean. The dates are longs and status is an int code
 * whose values are not defined here. errorBean is stored beside data, and getters return null for
 * the one that was not set.
 */
package com.zalmevik.hiclass.model;

public class CertDetailModel extends CommonResult {
    private CertDetailModel.DataBean data;
    /**
     * Returned as it stands; nothing here checks it against data.
     */
    private ErrorInfo errorBean;

    public CertDetailModel.DataBean getData() {
        return data;
    }

    public ErrorInfo getErrorBean() {
        return errorBean;
    }

    public static class DataBean {
        private String authority;
        private String certNo;
        private String certSource;
        private long createdTime;
        private String description;
        private long effectiveDate;
        /**
         * Nothing here checks that effectiveDate comes before expireDate.
         */
        private long expireDate;
        private String name;
        private String picUrl;
        /**
         * reason is text stored apart from status, and nothing ties the two together.
         */
        private String reason;
        private int status;

        public String getAuthority() {
            return authority;
        }

        public String getCertNo() {
            return certNo;
        }

        public String getCertSource() {
            return certSource;
        }

        public long getCreatedTime() {
            return createdTime;
        }

        public String getDescription() {
            return description;
        }

        public long getEffectiveDate() {
            return effectiveDate;
        }

        public long getExpireDate() {
            return expireDate;
        }

        public String getName() {
            return name;
        }

        public String getPicUrl() {
            return picUrl;
        }

        public String getReason() {
            return reason;
        }

        public int getStatus() {
            return status;
        }
    }
}
