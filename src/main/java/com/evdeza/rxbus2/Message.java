/*
 * An immutable RxBus event: an int code for its kind and an untyped payload that the receiver must
 * cast.
 */
package com.evdeza.rxbus2;

public class Message {
    private final int code;
    private final Object object;

    public Message(int code, Object object) {
        this.code = code;
        this.object = object;
    }

    public int getCode() {
        return code;
    }

    public Object getObject() {
        return object;
    }
}
