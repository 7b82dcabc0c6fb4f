package com.jalvaza.sdk.mvp.model;

/**
 * Envelope of every server answer: a status code, its message, the payload and, for paged
 * lists, isContinue: 1 while a page has items, 0 once a page comes back empty (and on answers
 * that are not paged). ServerListDialog drops the rows of a page answered with 0; the other
 * lists show them, then stop loading more.
 */
public class BaseModel<T> {

    /**
     * Only 200 counts as success. An unset code stays 0, which isSuccess treats as failure.
     */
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
