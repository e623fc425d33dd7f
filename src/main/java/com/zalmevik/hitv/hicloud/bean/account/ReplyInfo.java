package com.zalmevik.hitv.hicloud.bean.account;

import com.zalmevik.hitv.hicloud.bean.global.ErrorInfo;

/**
 * A cloud service's plain reply: its code (0 is success) and, else, its error.
 */
public class ReplyInfo {
    private int reply = -1;
    private ErrorInfo error;

    public int getReply() {
        return reply;
    }

    public ErrorInfo getError() {
        return error;
    }
}
