package com.jalvaza.sdk.mvp.model;

/**
 * Envelope of every server answer: a status code, its message, the payload and, for paged
 * lists, whether another page follows (0 = last page).
 */
public class BaseModel<T> {

    public static final int CODE_SUCCESS = 200;

    private int code;
    private String msg;
    private T data;
    private int isContinue;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }

    public int getIsContinue() {
        return isContinue;
    }

    public boolean isSuccess() {
        return code == CODE_SUCCESS;
    }
}
