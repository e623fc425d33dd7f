/*
 * Holds an encryption key and a file URL set through setters; the class has no getters to read
 * them back.
 */
package com.zalmevik.hiclass.model;

public class FaceVerifyRequest {
    private String encryptKey;
    private String fileUrl;

    public void setEncryptKey(String encryptKey) {
        this.encryptKey = encryptKey;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }
}
