package com.dorrivik.mptcstore.been;

/**
 * The envelope of every backend answer: code "0000" with success true carries the payload in
 * data; any other code carries a readable message in info ("1000"/"1001": not logged in).
 */
public class HttpBaseBean<T> {

    public String code;
    public boolean success;
    private String info;
    private T data;

    public String getInfo() {
        return info;
    }

    public T getData() {
        return data;
    }
}
