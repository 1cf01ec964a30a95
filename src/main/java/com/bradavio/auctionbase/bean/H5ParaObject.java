/*
 * Has getters only; T must match the parameter class the given method name expects.
 */
package com.bradavio.auctionbase.bean;

/**
 * 页面调 bridge.callRouter 时传的参数：{"method": ..., "data": {...}}，data 的类型随 method
 */
public class H5ParaObject<T> {

    private String method;
    private T data;

    public String getMethod() {
        return method;
    }

    public T getData() {
        return data;
    }
}
