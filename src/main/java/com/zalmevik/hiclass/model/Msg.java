/*
 * Holds one message: code, title, introduction, content, cover, jump URL, id, time and an int
 * status. Status is the only field with a setter, so code can change it on the same object and
 * every list holding that object sees the change.
 */
package com.zalmevik.hiclass.model;

public class Msg {
    private String code;
    private String content;
    private String cover;
    private long id;
    private String introduce;
    private String jumpUrl;
    private int status;
    private long time;
    private String title;

    public String getCode() {
        return code;
    }

    public String getContent() {
        return content;
    }

    public String getCover() {
        return cover;
    }

    public long getId() {
        return id;
    }

    public String getIntroduce() {
        return introduce;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public int getStatus() {
        return status;
    }

    public long getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
