/*
 * Groups messages two ways inside Data: a flat list of Msg, and a list of MessageGroup entries,
 * each with a name, its own Msg list and an unread count. Only Data's two lists can be replaced
 * through setters.
 */
package com.zalmevik.hiclass.model;

import java.util.ArrayList;
import java.util.List;

public class MsgModel extends CommonResult {
    private MsgModel.Data data;

    public MsgModel.Data getData() {
        return data;
    }

    /** Empty lists until a reply fills them: the message screens show an empty Data at first. */
    public static class Data {
        private List<MsgModel.MessageGroup> messageGroupList = new ArrayList<>();
        private List<Msg> messageList = new ArrayList<>();

        public List<MsgModel.MessageGroup> getMessageGroupList() {
            return messageGroupList;
        }

        public List<Msg> getMessageList() {
            return messageList;
        }

        /**
         * Replaces the starting empty list; passing null removes that default, so the getter can
         * then return null.
         */
        public void setMessageGroupList(List<MsgModel.MessageGroup> messageGroupList) {
            this.messageGroupList = messageGroupList;
        }

        public void setMessageList(List<Msg> messageList) {
            this.messageList = messageList;
        }
    }

    public static class MessageGroup {
        private String groupName;
        /**
         * Unlike Data's lists, this one starts null, so check it before iterating.
         */
        private List<Msg> messageList;
        private int unreadNum;

        public String getGroupName() {
            return groupName;
        }

        public List<Msg> getMessageList() {
            return messageList;
        }

        public int getUnreadNum() {
            return unreadNum;
        }
    }
}
