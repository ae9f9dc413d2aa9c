/*
 * Bean for a server reply carrying a status code, a message and a list of data items. If the code
 * is never set it stays 0, which does not match Code.SUCCESS.
 */
package com.vellanex.chan.result;

import java.util.List;

/**
 * 接口返回的结果: 状态码、消息和数据(一组值)
 */
public class MultiResult<T> {

    private int code;

    private String message;

    private List<T> data;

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

    public List<T> getData() {
        return data;
    }

    public void setData(List<T> data) {
        this.data = data;
    }
}
