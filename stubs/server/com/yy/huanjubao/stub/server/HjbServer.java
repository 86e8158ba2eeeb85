/*
 * Stand-in for the wallet's own server: the five hosts whose paths all start with hjb/api/phone/
 * (pay.wallet.example, pay.yy.com, pay.service.example, pay.example, portal.example in the *Api
 * classes), which can't be had. A small in-process HTTP server (com.sun.net.httpserver) on a free
 * loopback port that speaks the protocol common/AbstractApi and user/api/LoginApi fix:
 *
 * request  form fields accountId, accountName, channel, version, data (JSON), HJBCookie and
 *          sign = MD5("data=" + data + "&key=" + KEY + HJBCookie) (the no-login form sends the
 *          cookie "noLoginHeader" and signs with the bare KEY); multipart uploads carry the same
 *          fields plus file1, file2...; login posts only data.
 * reply    {"data": URL-encoded {"code","msg","result"}, "sign": MD5("data=" + decoded data +
 *          "&key=" + KEY + hJBCookie), "hJBCookie", "accountId", "accountName"}; the login reply
 *          is flat: {"code","msg","hjbcookie","accountId","accountName"}.
 *
 * A request with a wrong sign gets CODE_BAD_SIGN; one without a cookie this server issued for the
 * accountId it names gets CODE_NOT_LOGGED_IN (the app's API_COOCKIE_TIME_OUT_EXCEPTION). All state
 * lives in ServerState, seeded from server-data.json beside this file; the endpoints are in
 * UserEndpoints, ConfigEndpoints, TradeEndpoints and DuobaoEndpoints. GET /static/NAME answers a
 * small PNG, so the image URLs in the data ("${server}/static/...") load; /hjb/cashier/kuaijie is
 * the bank's web cashier page where a quick-pay card is bound (CreditEndpoints).
 *
 * Use: HjbServer s = new HjbServer(); String url = s.start(); System.setProperty("hjb.server", url);
 * ... s.getState() for what tests read or arrange ... s.stop().
 */
package com.yy.huanjubao.stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class HjbServer {

    public static final String SIGN_KEY = "SIGN_KEY_PLACEHOLDER";
    public static final String API_PREFIX = "/hjb/api/phone/";
    public static final String NO_LOGIN_COOKIE = "noLoginHeader";

    public static final int CODE_OK = 0;
    public static final int CODE_FAIL = -1;
    public static final int CODE_BAD_SIGN = -10001;
    public static final int CODE_BAD_PARAM = -10002;
    public static final int CODE_NO_SUCH_API = -10004;
    public static final int CODE_NOT_LOGGED_IN = -10005;
    public static final int CODE_USER_NOT_EXIST = -10015;

    private final ServerState state;
    private final UserEndpoints user;
    private final ConfigEndpoints config;
    private final TradeEndpoints trade;
    private final DuobaoEndpoints duobao;
    private final CreditEndpoints credit;
    private final RankEndpoints rank;
    private HttpServer http;
    private ExecutorService executor;
    private String baseUrl;

    public HjbServer() {
        this(ServerState.load());
    }

    public HjbServer(ServerState state) {
        this.state = state;
        this.user = new UserEndpoints(state);
        this.config = new ConfigEndpoints(state);
        this.trade = new TradeEndpoints(state);
        this.duobao = new DuobaoEndpoints(state);
        this.credit = new CreditEndpoints(state);
        this.rank = new RankEndpoints(state);
    }

    /** Starts on a free loopback port and answers the base URL, e.g. http://127.0.0.1:41234. */
    public synchronized String start() throws IOException {
        if (http != null) {
            return baseUrl;
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "hjb-server-stub");
                t.setDaemon(true);
                return t;
            }
        });
        http.setExecutor(executor);
        http.start();
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort();
        state.setBaseUrl(baseUrl);
        return baseUrl;
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            executor.shutdownNow();
            http = null;
            executor = null;
        }
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public ServerState getState() {
        return state;
    }

    public static void main(String[] args) throws Exception {
        HjbServer server = new HjbServer();
        String url = server.start();
        System.out.println(url);
        System.out.flush();
        Thread.currentThread().join();
    }

    // ---- HTTP ----

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/static/")) {
                send(exchange, 200, "image/png", ServerState.TINY_PNG);
                return;
            }
            if (credit.page(exchange)) {
                return;
            }
            int i = path.indexOf(API_PREFIX);
            if (i < 0) {
                send(exchange, 404, "text/plain", "not found".getBytes("UTF-8"));
                return;
            }
            String name = path.substring(i + API_PREFIX.length());
            byte[] body = readAll(exchange.getRequestBody());
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            Map<String, String> form = new LinkedHashMap<String, String>();
            List<Upload> files = new ArrayList<Upload>();
            if (contentType != null && contentType.toLowerCase().startsWith("multipart/")) {
                parseMultipart(body, contentType, form, files);
            } else {
                parseForm(new String(body, "UTF-8"), form);
                String query = exchange.getRequestURI().getRawQuery();
                if (query != null) {
                    parseForm(query, form);
                }
            }
            String reply = answer(name, form, files);
            send(exchange, 200, "application/json;charset=UTF-8", reply.getBytes("UTF-8"));
        } catch (Throwable t) {
            t.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(t).getBytes("UTF-8"));
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** Answers one API call: the reply text for endpoint name (the path after hjb/api/phone/). */
    String answer(String name, Map<String, String> form, List<Upload> files) {
        synchronized (state) {
            if ("login".equals(name)) {
                return user.login(form.get("data")).toString();
            }
            if (name.startsWith("callback/")) {
                return AccountEndpoints.of(state).gateway(name, form);
            }
            Call c = new Call(name, form, files, state);
            // "data=" + data as the app concatenates it, so a missing field reads "null" there too.
            String signKey = SIGN_KEY + (NO_LOGIN_COOKIE.equals(c.cookie) ? "" : c.cookie);
            String expected = md5("data=" + form.get("data") + "&key=" + signKey);
            Answer a;
            if (!expected.equals(form.get("sign"))) {
                a = Answer.fail(CODE_BAD_SIGN, "请求签名错误");
            } else if (!state.isPublic(name) && c.account == null) {
                a = Answer.fail(CODE_NOT_LOGGED_IN, "登录超时，请退出重新登录");
            } else {
                try {
                    a = user.handle(name, c);
                    if (a == null) {
                        a = credit.handle(name, c);
                    }
                    if (a == null) {
                        a = rank.handle(name, c);
                    }
                    if (a == null) {
                        a = config.handle(name, c);
                    }
                    if (a == null) {
                        a = trade.handle(name, c);
                    }
                    if (a == null) {
                        a = duobao.handle(name, c);
                    }
                    if (a == null) {
                        a = new DuobaoShopEndpoints(state).handle(name, c);
                    }
                    if (a == null) {
                        a = CommissionEndpoints.of(state).handle(name, c);
                    }
                    if (a == null) {
                        a = AccountEndpoints.of(state).handle(name, c);
                    }
                    if (a == null) {
                        a = ScanPayEndpoints.of(state).handle(name, c);
                    }
                    if (a == null) {
                        System.err.println("HjbServer: no endpoint " + name);
                        a = Answer.fail(CODE_NO_SUCH_API, "接口不存在:" + name);
                    }
                } catch (BadParam e) {
                    a = Answer.fail(CODE_BAD_PARAM, "参数错误:" + e.getMessage());
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    a = Answer.fail(CODE_FAIL, "系统繁忙，请稍后重试");
                }
            }
            return envelope(c, a);
        }
    }

    private String envelope(Call c, Answer a) {
        String cookie;
        String accountId;
        String accountName;
        if (c.account != null) {
            cookie = c.cookie;
            accountId = c.account.accountIdString();
            accountName = c.account.accountName;
        } else {
            cookie = nz(c.cookie);
            accountId = nz(c.form.get("accountId"));
            accountName = nz(c.form.get("accountName"));
        }
        JsonObject inner = new JsonObject();
        inner.addProperty("code", a.code);
        inner.addProperty("msg", a.msg);
        if (a.result != null) {
            inner.add("result", a.result);
        }
        String data = inner.toString();
        if (state.getBaseUrl() != null) {
            data = data.replace("${server}", state.getBaseUrl());
        }
        JsonObject outer = new JsonObject();
        outer.addProperty("data", urlEncode(data));
        outer.addProperty("sign", md5("data=" + data + "&key=" + SIGN_KEY + cookie));
        outer.addProperty("hJBCookie", cookie);
        outer.addProperty("accountId", accountId);
        outer.addProperty("accountName", nz(accountName));
        return outer.toString();
    }

    // ---- request and answer types ----

    /** One API request: the form, its data JSON and the signed-in account (null when none). */
    static class Call {
        final String name;
        final Map<String, String> form;
        final List<Upload> files;
        final String rawData;
        final JsonObject data;
        final String cookie;
        final ServerState.Account account;

        Call(String name, Map<String, String> form, List<Upload> files, ServerState state) {
            this.name = name;
            this.form = form;
            this.files = files;
            this.rawData = form.get("data");
            this.data = parseObject(rawData);
            this.cookie = form.get("HJBCookie");
            this.account = state.sessionAccount(cookie, form.get("accountId"));
        }

        /** The data field's value as text, null when absent or JSON null. */
        String str(String key) {
            JsonElement e = data.get(key);
            if (e == null || e.isJsonNull()) {
                return null;
            }
            return e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }

        String required(String key) {
            String v = str(key);
            if (v == null || v.trim().length() == 0) {
                throw new BadParam(key);
            }
            return v.trim();
        }

        BigDecimal money(String key) {
            String v = str(key);
            if (v == null || v.trim().length() == 0) {
                return BigDecimal.ZERO.setScale(2);
            }
            try {
                return new BigDecimal(v.trim()).setScale(2, BigDecimal.ROUND_HALF_UP);
            } catch (NumberFormatException e) {
                throw new BadParam(key);
            }
        }

        long number(String key, long dflt) {
            String v = str(key);
            if (v == null || v.trim().length() == 0) {
                return dflt;
            }
            try {
                return new BigDecimal(v.trim()).longValue();
            } catch (NumberFormatException e) {
                throw new BadParam(key);
            }
        }

        ServerState.Account me() {
            return account;
        }
    }

    /** code, msg and the result element (object, array or string) of one reply. */
    static class Answer {
        final int code;
        final String msg;
        final JsonElement result;

        Answer(int code, String msg, JsonElement result) {
            this.code = code;
            this.msg = msg;
            this.result = result;
        }

        static Answer ok(JsonElement result) {
            return new Answer(CODE_OK, "成功", result);
        }

        static Answer fail(int code, String msg) {
            return new Answer(code, msg, null);
        }
    }

    /** A file part of a multipart request. */
    public static class Upload {
        public final String field;
        public final String fileName;
        public final byte[] bytes;

        Upload(String field, String fileName, byte[] bytes) {
            this.field = field;
            this.fileName = fileName;
            this.bytes = bytes;
        }
    }

    static class BadParam extends RuntimeException {
        BadParam(String key) {
            super(key);
        }
    }

    // ---- small helpers ----

    static JsonObject parseObject(String s) {
        if (s != null) {
            String t = s.trim();
            if (t.startsWith("{")) {
                try {
                    JsonElement e = JsonParser.parseString(t);
                    if (e.isJsonObject()) {
                        return e.getAsJsonObject();
                    }
                } catch (RuntimeException ignored) {
                    // not JSON: treated as no fields
                }
            }
        }
        return new JsonObject();
    }

    static String nz(String s) {
        return s == null ? "" : s;
    }

    public static String md5(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] d = md.digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String urlEncode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** application/x-www-form-urlencoded; a name without "=" has a null value; the first wins. */
    static void parseForm(String body, Map<String, String> form) throws UnsupportedEncodingException {
        if (body.length() == 0) {
            return;
        }
        for (String pair : body.split("&")) {
            if (pair.length() == 0) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String v = eq < 0 ? null : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            if (!form.containsKey(k)) {
                form.put(k, v);
            }
        }
    }

    /** multipart/form-data: text parts into form, parts with a filename into files. */
    static void parseMultipart(byte[] body, String contentType, Map<String, String> form, List<Upload> files)
            throws UnsupportedEncodingException {
        String boundary = null;
        for (String p : contentType.split(";")) {
            p = p.trim();
            if (p.startsWith("boundary=")) {
                boundary = p.substring("boundary=".length()).replace("\"", "");
            }
        }
        if (boundary == null) {
            return;
        }
        byte[] delim = ("--" + boundary).getBytes("ISO-8859-1");
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2; // CRLF after the delimiter
            int next = indexOf(body, delim, start);
            if (next < 0) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes("ISO-8859-1"), start);
            if (headerEnd < 0 || headerEnd > next) {
                break;
            }
            String headers = new String(body, start, headerEnd - start, "UTF-8");
            int contentStart = headerEnd + 4;
            int contentEnd = next - 2; // CRLF before the next delimiter
            byte[] content = new byte[Math.max(0, contentEnd - contentStart)];
            System.arraycopy(body, contentStart, content, 0, content.length);
            String field = headerParam(headers, "name");
            String fileName = headerParam(headers, "filename");
            if (field != null) {
                if (fileName != null) {
                    files.add(new Upload(field, fileName, content));
                } else if (!form.containsKey(field)) {
                    form.put(field, new String(content, "UTF-8"));
                }
            }
            pos = next;
        }
    }

    private static String headerParam(String headers, String param) {
        for (String line : headers.split("\r\n")) {
            if (!line.toLowerCase().startsWith("content-disposition:")) {
                continue;
            }
            for (String p : line.split(";")) {
                p = p.trim();
                if (p.startsWith(param + "=")) {
                    return p.substring(param.length() + 1).replace("\"", "");
                }
            }
        }
        return null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
