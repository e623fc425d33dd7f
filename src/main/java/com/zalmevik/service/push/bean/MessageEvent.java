package com.zalmevik.service.push.bean;

/**
 * EventBus event between the push receivers and the SDKs: what to do, and the message it carries.
 */
public class MessageEvent {
    public int serviceState;
    public String message;

    public MessageEvent(int serviceState, String message) {
        this.serviceState = serviceState;
        this.message = message;
    }
}
