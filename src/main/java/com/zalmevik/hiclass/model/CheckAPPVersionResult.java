/*
 * Version check result held in a field named response, not data. Response holds the update fields
 * together with its own errorCode, errorDesc and resultCode, so a reader has to check those codes
 * as well as CommonResult's.
 */
package com.zalmevik.hiclass.model;

public class CheckAPPVersionResult extends CommonResult {
    private Response response;

    public Response getResponse() {
        return response;
    }

    public static class Response {
        private String downloadUrl;
        private long fileSize;
        /**
         * Numeric, so it can be compared with a version number; latestVersionName holds the text
         * form.
         */
        private long latestVersion;
        private String latestVersionName;
        /**
         * An int code whose values are not defined here.
         */
        private int updateFlag;
        private String versionDesc;
        private int errorCode;
        private String errorDesc;
        private int resultCode;

        public String getDownloadUrl() {
            return downloadUrl;
        }

        public long getFileSize() {
            return fileSize;
        }

        public long getLatestVersion() {
            return latestVersion;
        }

        public String getLatestVersionName() {
            return latestVersionName;
        }

        public int getUpdateFlag() {
            return updateFlag;
        }

        public String getVersionDesc() {
            return versionDesc;
        }

        public int getErrorCode() {
            return errorCode;
        }

        public String getErrorDesc() {
            return errorDesc;
        }

        public int getResultCode() {
            return resultCode;
        }
    }
}
