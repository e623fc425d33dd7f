/*
 * Carries one received push message through the app as a serializable value: title, content,
 * layout and pictures, CPMS bookkeeping such as channel, read flag and receive time, and the
 * business identifiers and timestamps that arrive with Ali push messages. Every field has a plain
 * setter except the two send timestamps, whose setters take strings and parse them to long,
 * turning empty or unparsable text into 0. Nothing else is validated, so callers fill the fields
 * they have and the rest keep Java defaults of null, 0 or false.
 */
package com.zalmevik.service.push.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

/**
 * 推送消息实体类
 *
 */
public class MessageInfo implements Serializable {
    /**
     * Fixed so serialized instances stay readable after the class changes, as long as field types
     * stay compatible.
     */
    private static final long serialVersionUID = -7404051436931648781L;

    private String msgLayout;// 消息样式

    /**
     * setMsgPics stores the given list reference, so later changes the caller makes to that list
     * show through getMsgPics.
     */
    private List<MsgPicInfo> msgPics;// 消息图片列表

    private long msgSeq;
    /**
     * 消息标题
     */
    private String msgTitle;
    /**
     * 消息详情
     */
    private String msgContent;
    private int msgType;
    private int msgProperty;// 消息属性

    private AppStartupInfo appStartupInfo;// app 启动信息体

    /**
     * Starts at 0, so a message never given an action reports 0.
     */
    private int msgAction = 0;// 普通消息上报类型

    // CPMS 字段
    private String channel;
    private int provideId;
    private long key;
    private int readFlag;// 是否已读标签
    private long receiveTime;// 消息接收到时间

    // 阿里业务参数
    private String businessType; // 对应阿里参数businessTag
    private String identifier;
    private String messageId;
    private String globalSessionId;
    private String startSilo;

    /**
     * false until setMessageFromAli(true) is called; nothing else here changes it.
     */
    private boolean isMessageFromAli = false;
    private long bizSendTime;// 业务消息生成时间戳
    private long msgSendTime;// 消息发送时间戳

    public boolean isMessageFromAli() {
        return isMessageFromAli;
    }

    public void setMessageFromAli(boolean messageFromAli) {
        isMessageFromAli = messageFromAli;
    }

    public long getBizSendTime() {
        return bizSendTime;
    }

    /**
     * Never throws on bad input: null or empty text gives 0, "1234" gives 1234, and "12ab" raises
     * NumberFormatException inside, which is printed and also gives 0, so a stored 0 can mean
     * missing or malformed.
     */
    public void setBizSendTime(String bizSendTime) {
        if (TextUtils.isEmpty(bizSendTime)) {
            this.bizSendTime = 0;
        } else {
            try {
                this.bizSendTime = Long.parseLong(bizSendTime);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                this.bizSendTime = 0;
            }
        }
    }

    public long getMsgSendTime() {
        return msgSendTime;
    }

    /**
     * Same parsing as setBizSendTime: null, empty or non-numeric text all store 0.
     */
    public void setMsgSendTime(String msgSendTime) {
        if (TextUtils.isEmpty(msgSendTime)) {
            this.msgSendTime = 0;
        } else {
            try {
                this.msgSendTime = Long.parseLong(msgSendTime);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                this.msgSendTime = 0;
            }
        }
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    /**
     * Reads the value written by setGlobalSessionId.
     */
    public String getGlobalSessionIdId() {
        return globalSessionId;
    }

    public void setGlobalSessionId(String globalSessionId) {
        this.globalSessionId = globalSessionId;
    }

    public String getBusinessType() {
        return businessType;
    }

    public void setBusinessType(String businessType) {
        this.businessType = businessType;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public AppStartupInfo getAppStartupInfo() {
        return appStartupInfo;
    }

    public void setAppStartupInfo(AppStartupInfo appStartupInfo) {
        this.appStartupInfo = appStartupInfo;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getMsgContent() {
        return msgContent;
    }

    public void setMsgContent(String msgContent) {
        this.msgContent = msgContent;
    }

    public int getMsgProperty() {
        return msgProperty;
    }

    public void setMsgProperty(int msgProperty) {
        this.msgProperty = msgProperty;
    }

    public long getMsgSeq() {
        return msgSeq;
    }

    public void setMsgSeq(long msgSeq) {
        this.msgSeq = msgSeq;
    }

    public String getMsgTitle() {
        return msgTitle;
    }

    public void setMsgTitle(String msgTitle) {
        this.msgTitle = msgTitle;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public int getProvideId() {
        return provideId;
    }

    public void setProvideId(int provideId) {
        this.provideId = provideId;
    }

    public long getKey() {
        return key;
    }

    public void setKey(long key) {
        this.key = key;
    }

    public int getReadFlag() {
        return readFlag;
    }

    public void setReadFlag(int readFlag) {
        this.readFlag = readFlag;
    }

    public long getReceiveTime() {
        return receiveTime;
    }

    /**
     * Stored as given; unlike the send timestamps it takes a long, so callers parse it themselves.
     */
    public void setReceiveTime(long receiveTime) {
        this.receiveTime = receiveTime;
    }

    public String getMsgLayout() {
        return msgLayout;
    }

    public void setMsgLayout(String msgLayout) {
        this.msgLayout = msgLayout;
    }

    public List<MsgPicInfo> getMsgPics() {
        return msgPics;
    }

    public void setMsgPics(List<MsgPicInfo> msgPics) {
        this.msgPics = msgPics;
    }

    public String getStartSilo() {
        return startSilo;
    }

    public void setStartSilo(String startSilo) {
        this.startSilo = startSilo;
    }

    /**
     * Lists the core fields and the Ali identifiers but leaves out layout, pictures, startup info,
     * msgAction, startSilo, the from-Ali flag and both send timestamps.
     */
    @Override
    public String toString() {
        return "MessageInfo [msgSeq=" + msgSeq + ", msgTitle=" + msgTitle
                + ", msgContent=" + msgContent + ", msgType=" + msgType
                + ", msgProperty=" + msgProperty + ", channel=" + channel
                + ", provideId=" + provideId + ", key=" + key + ", readFlag="
                + readFlag + ", receiveTime=" + receiveTime + ", businessType=" + businessType
                + ", identifier=" + identifier + ", messageId=" + messageId + ", globalSessionId=" + globalSessionId + "]";
    }

    public int getMsgAction() {
        return msgAction;
    }

    /**
     * Stores the action as given; only its default of 0 is set here, and no range is checked.
     */
    public void setMsgAction(int msgAction) {
        this.msgAction = msgAction;
    }

}
