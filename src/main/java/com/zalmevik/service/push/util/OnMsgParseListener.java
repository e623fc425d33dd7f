package com.zalmevik.service.push.util;

/**
 * 消息接受监听器
 */
public interface OnMsgParseListener<T> {
    /**消息数据返回，并告知是否为重复消息*/
    void onDataParsed(T data, boolean isDupMsg);
}
