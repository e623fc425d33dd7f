package com.zalmevik.hiclass.model;

public class FilterItemBean {
    private String content;
    private String index;

    public String getContent() {
        return content;
    }

    public String getIndex() {
        return index;
    }
}
