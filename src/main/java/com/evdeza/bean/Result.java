/*
 * Generic reply wrapper holding a code, a message and a typed payload, all read-only.
 */
package com.evdeza.bean;

/**
 * 服务器统一返回格式，Code > 0 为成功
 */
public class Result<T> {
    private int Code;
    private String Msg;
    private T Obj;

    public int getCode() { return Code; }
    public String getMsg() { return Msg; }
    public T getObj() { return Obj; }
}
