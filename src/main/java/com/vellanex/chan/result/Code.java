/*
 * Lists reply status codes; SUCCESS holds 200, which callers compare with a result's code.
 */
package com.vellanex.chan.result;

/**
 * 接口返回的状态码
 */
public enum Code {

    SUCCESS(200);

    private final int status;

    Code(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
