package com.zalmevik.hiclass.model;

/**
 * A response whose data block has the type T; errors come as errorCode with msg.
 */
public class CommonResponse<T> {
    private int resultCode;
    private int errorCode;
    private String msg;
    private T data;

    public int getResultCode() {
        return resultCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
