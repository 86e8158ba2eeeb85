/*
 * Routes requests through two clients: a fresh Apache HttpClient per call, and one lazily built
 * OkHttpClient shared by all calls. Both use 15-second connect and read timeouts. Both execute
 * methods first check the hjb.server property and rewrite the target before sending. The Apache
 * path also turns a refused connection into HttpHostConnectException.
 */
package com.yy.huanjubao.util;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.HttpHost;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import java.io.IOException;
import java.net.ConnectException;
import java.net.URI;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 统一的 HTTP 出口。系统属性 hjb.server（如 http://127.0.0.1:41234）设置时，
 * 请求的 scheme、host、port 换成它，路径不变。
 */
public class HttpManager {

    public static final String SERVER_PROPERTY = "hjb.server";
    private static final int TIMEOUT = 15000;

    /**
     * Created on first use inside the synchronized getter, so every caller shares one instance.
     */
    private static OkHttpClient okHttpClient;

    /** 每个请求一个客户端，各线程互不影响 */
    private static HttpClient newHttpClient() {
        // The same 15000 ms limit applies to connecting and to waiting for data on the socket.
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
        HttpConnectionParams.setSoTimeout(params, TIMEOUT);
        return new DefaultHttpClient(params);
    }

    private static synchronized OkHttpClient getOkHttpClient() {
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(TIMEOUT, TimeUnit.MILLISECONDS)
                    .readTimeout(TIMEOUT, TimeUnit.MILLISECONDS)
                    .build();
        }
        return okHttpClient;
    }

    public static HttpResponse execute(HttpRequestBase request) throws IOException {
        String server = System.getProperty(SERVER_PROPERTY);
        if (server != null && server.length() > 0) {
            URI uri = request.getURI();
            URI base = URI.create(server);
            request.setURI(URI.create(base.getScheme() + "://" + base.getRawAuthority() + uri.getRawPath()
                    + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery())));
        }
        try {
            return newHttpClient().execute(request);
        } catch (ConnectException e) {
            // 连接被拒绝：与 Android 自带的 HttpClient 一样报 HttpHostConnectException
            URI uri = request.getURI();
            // Built from the request URI after any rewrite, so the exception names the host that
            // was actually tried.
            throw new HttpHostConnectException(e, new HttpHost(uri.getHost(), uri.getPort(), uri.getScheme()));
        }
    }

    public static Request.Builder httpHeaderRequest() {
        // Only sets the User-Agent; callers add the URL and method before passing the built
        // request to execute.
        return new Request.Builder().header("User-Agent", "huanjubao-android");
    }

    public static Response execute(Request request) throws IOException {
        String server = System.getProperty(SERVER_PROPERTY);
        if (server != null && server.length() > 0) {
            HttpUrl base = HttpUrl.parse(server);
            // Only scheme, host and port are replaced. Path, query and headers stay as the caller
            // built them.
            HttpUrl url = request.url().newBuilder().scheme(base.scheme()).host(base.host()).port(base.port()).build();
            request = request.newBuilder().url(url).build();
        }
        return getOkHttpClient().newCall(request).execute();
    }
}
