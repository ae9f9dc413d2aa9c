/*
 * Bean for a server reply with a status code, a message and one data value of type T;
 * RechargeActivity parses replies into it with fastjson and compares getCode with Code.SUCCESS.
 */
package com.vellanex.chan.result;

/**
 * 接口返回的结果: 状态码、消息和数据(一个值)
 */
public class SingleResult<T> {

    private int code;

    private String message;

    private T data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
