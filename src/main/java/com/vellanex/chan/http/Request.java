/*
 * Holds the URL, HTTP method and parameters of one call, set through chained setters that start
 * from options(). build returns the same instance, not a copy.
 */
package com.vellanex.chan.http;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 请求数据: 地址、方式和参数(按添加的顺序)
 */
public final class Request {

    private String url;

    private Method method = Method.GET;

    /**
     * LinkedHashMap keeps the order of first insertion. Adding a, then b, then a again leaves the
     * order a, b, with a holding its second value.
     */
    private Map<String, Object> parameters = new LinkedHashMap<>();

    private Request() {
    }

    public static Request options() {
        return new Request();
    }

    public Request setUrl(String url) {
        this.url = url;
        return this;
    }

    public Request setMethod(Method method) {
        this.method = method;
        return this;
    }

    public Request addParameter(String name, Object value) {
        parameters.put(name, value);
        return this;
    }

    public Request build() {
        return this;
    }

    public String getUrl() {
        return url;
    }

    public Method getMethod() {
        return method;
    }

    public Map<String, Object> getParameters() {
        return parameters;
    }
}
