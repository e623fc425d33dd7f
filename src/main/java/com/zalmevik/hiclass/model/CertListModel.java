/*
 * One page of certificates. DataBean holds the list with its paging values offset and startNum,
 * and CertBean, nested inside DataBean, describes each row. errorBean is stored beside data, and
 * both are null when not set.
 */
package com.zalmevik.hiclass.model;

import java.util.List;

public class CertListModel extends CommonResult {
    private CertListModel.DataBean data;
    private ErrorInfo errorBean;

    public CertListModel.DataBean getData() {
        return data;
    }

    public ErrorInfo getErrorBean() {
        return errorBean;
    }

    public static class DataBean {
        private List<CertListModel.DataBean.CertBean> list;
        /**
         * offset and startNum are stored as received; nothing here derives them from each other or
         * from the list size.
         */
        private int offset;
        private int startNum;

        public List<CertListModel.DataBean.CertBean> getList() {
            return list;
        }

        public int getOffset() {
            return offset;
        }

        public int getStartNum() {
            return startNum;
        }

        public static class CertBean {
            private String authority;
            private long createdTime;
            /**
             * A String, unlike the long ids of most of these models, so it must be compared with
             * equals, not ==.
             */
            private String employeeCertId;
            private String name;
            private String picUrl;
            /**
             * revokeReason is text stored apart from status, and nothing ties the two together.
             */
            private String revokeReason;
            private int status;

            public String getAuthority() {
                return authority;
            }

            public long getCreatedTime() {
                return createdTime;
            }

            public String getEmployeeCertId() {
                return employeeCertId;
            }

            public String getName() {
                return name;
            }

            public String getPicUrl() {
                return picUrl;
            }

            public String getRevokeReason() {
                return revokeReason;
            }

            public int getStatus() {
                return status;
            }
        }
    }
}
