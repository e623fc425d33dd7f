/*
 * Holds a list of attachments and an access token. accessToken can only be set, because there is
 * no getter.
 */
package com.zalmevik.hiclass.model;

import java.util.List;

public class AttachModel {
    /**
     * Returned by getter as the stored reference, so changes through that list show in this model.
     */
    private List<AttachModel.Attachments> attachmentsList;
    private String accessToken;

    public List<AttachModel.Attachments> getAttachmentsList() {
        return attachmentsList;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setAttachmentsList(List<AttachModel.Attachments> attachmentsList) {
        this.attachmentsList = attachmentsList;
    }

    public static class Attachments {
        private int type;
        private String url;
        private String name;
        /**
         * Attachments has setters for all four fields but getters only for type and url. Name and
         * size can be written but not read back in Java.
         */
        private long size;

        public int getType() {
            return type;
        }

        public String getUrl() {
            return url;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setSize(long size) {
            this.size = size;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
