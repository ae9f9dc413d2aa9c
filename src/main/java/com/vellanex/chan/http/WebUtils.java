/*
 * Sends asynchronous requests through xUtils. execute switches on the request's Method and calls
 * doGet or doPost. Both build a base RequestParams with getParams, add each request parameter as
 * text, and hand the callback to x.http(). getParams adds token, timestamp and signature headers
 * only when the user map is non-empty.
 */
package com.vellanex.chan.http;

import com.vellanex.chan.utils.Algorithm;
import com.vellanex.chan.utils.MessageDigestUtils;

import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public final class WebUtils {

    /**
     * 发送http请求
     *
     * @param request  请求数据
     * @param user     用户数据
     * @param callback 回调
     */
    public static void execute(Request request, Map<String, Object> user, Callback.CommonCallback callback) {
        // 根据不同的方式请求不同的方法
        switch (request.getMethod()) {
            case GET:
                doGet(request, user, callback);
                break;
            case POST:
                doPost(request, user, callback);
                break;
        }
    }

    private static void doGet(Request request, Map<String, Object> user, Callback.CommonCallback callback) {
        RequestParams params = getParams(request.getUrl(), user);


        // 添加参数
        for (Map.Entry<String, Object> entry : request.getParameters().entrySet()) {
            // Each value is sent as its toString(), so a null parameter value throws
            // NullPointerException here before any request starts.
            params.addQueryStringParameter(entry.getKey(), entry.getValue().toString());
        }

        // 发送请求
        x.http().get(params, callback);
    }

    private static void doPost(Request request, Map<String, Object> user, Callback.CommonCallback callback) {
        RequestParams params = getParams(request.getUrl(), user);


        // 添加参数
        for (Map.Entry<String, Object> entry : request.getParameters().entrySet()) {
            params.addBodyParameter(entry.getKey(), entry.getValue().toString());
        }

        // 发送请求
        x.http().post(params, callback);
    }


    private static final RequestParams getParams(String url, Map<String, Object> user) {

        RequestParams params = new RequestParams(url);
        // 校验服务器证书(xUtils 默认信任所有证书)
        params.setSslSocketFactory(HttpsURLConnection.getDefaultSSLSocketFactory());

        try {
            // 带token的添加header
            if(user != null && user.size() > 0) {
                // A non-String token throws ClassCastException; the empty catch then returns
                // params with none of the three headers.
                String token = (String) user.get("token");

                // The timestamp is read once, so the timestamp header and the signed string carry
                // the same value.
                long timestamp = System.currentTimeMillis();
                // The signature is the SHA1 of token, underscore, and millis; for example, token
                // "abc" at 1000 signs "abc_1000".
                String signature = MessageDigestUtils.encrypt(token + "_" + timestamp, Algorithm.SHA1);

                // 添加header
                params.addHeader("token", token);
                params.addHeader("timestamp", timestamp + "");
                params.addHeader("signature", signature);
            }
        } catch (Exception e) {

        }

        return params;
    }

}
