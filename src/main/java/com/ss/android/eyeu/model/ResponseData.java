/*
 * Holds the outer layer of an API reply, with a typed data payload.
 */
package com.ss.android.eyeu.model;

/**
 * 接口返回的最外层数据结构
 */
public class ResponseData<T> {
    public int errcode;
    public String message;
    public String toast;
    public T data;
    public ResponseDialog dialog;
}
