/*
 * Pairs an index with its content; both are fixed by the constructor, which takes index first, and
 * no setters exist.
 */
package com.zalmevik.hiclass.model;

public class FilterItemBean {
    private String content;
    private String index;

    public FilterItemBean(String index, String content) {
        this.index = index;
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public String getIndex() {
        return index;
    }
}
