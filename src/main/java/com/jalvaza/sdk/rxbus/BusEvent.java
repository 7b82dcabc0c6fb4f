/*
 * Pairs an integer code with a payload of any type, so RxBus can post events and subscribers can
 * filter them by code.
 */
package com.jalvaza.sdk.rxbus;

public class BusEvent<T> {
    private int code;

    private T payload;

    public BusEvent(int code, T payload) {
        this.code = code;
        this.payload = payload;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setPayload(T payload) {
        this.payload = payload;
    }

    public T getPayload() {
        return payload;
    }

}
