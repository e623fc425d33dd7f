/*
 * Holder of one push's message list, null until setMessageList is called.
 */
package com.zalmevik.service.push.bean;

import java.util.List;

/**
 * The messages of one push.
 */
public class MessageListBean {
    private List<MessageInfo> messageList;

    public List<MessageInfo> getMessageList() {
        return messageList;
    }

    public void setMessageList(List<MessageInfo> messageList) {
        this.messageList = messageList;
    }
}
