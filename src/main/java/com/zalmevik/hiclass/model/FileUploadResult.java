/*
 * Adds a list of uploaded-file entries to CommonResult, each a file name with its URL; setData can
 * replace the whole list.
 */
package com.zalmevik.hiclass.model;

import java.util.List;

public class FileUploadResult extends CommonResult {
    /**
     * Stays null until setData or an outside assignment fills it, because no default list is
     * created.
     */
    private List<FileUploadResult.FileInfo> data;

    public static class FileInfo {
        private String fileName;
        private String fileUrl;

        public String getFileName() {
            return fileName;
        }

        public String getFileUrl() {
            return fileUrl;
        }
    }

    public List<FileUploadResult.FileInfo> getData() {
        return data;
    }

    public void setData(List<FileUploadResult.FileInfo> data) {
        this.data = data;
    }
}
