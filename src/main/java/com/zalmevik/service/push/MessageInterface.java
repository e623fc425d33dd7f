package com.zalmevik.service.push;

import com.zalmevik.service.push.bean.MessageInfo;

import java.util.Map;

/**
 * What the app hands the push SDK: the callbacks for messages, notifications and channel state.
 */
public interface MessageInterface {
    String receiveMessage(MessageInfo message);

    void getMsgServiceStatus(int serviceStatus);

    void aliInitCallback(int status, String errorCode, String errorMessage);

    void receiveNotification(String title, String body, Map<String, String> extraMap);

    void openNotification(String title, String body, String extra);

    void closeNotification(String title);

    void debugCall(int command, String msg);
}
