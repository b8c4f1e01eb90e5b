/*
 * Sends a form-encoded POST over HttpURLConnection and returns the response text on status 200.
 * Parameters and cookies go through the same URL-encoding join. The body is written before the
 * status is read. An optional LengthPair collects the sent and received byte counts. Once opened,
 * the connection is disconnected on every path, including a thrown IOException.
 */
package com.mi.milink.sdk.base.os;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * 简单的HTTP表单请求
 */
public class SimpleRequest {

    /**
     * Used for both the connect and the read timeout, 15 seconds each.
     */
    private static final int TIMEOUT = 15 * 1000;

    /** 一次请求发出和收到的字节数 */
    public static class LengthPair {
        /**
         * Both keep whatever the caller set on any path that does not reach their assignment, for
         * example received when the status is not 200 or readBody is false.
         */
        public int sent;
        public int received;
    }

    public static class StringContent {
        private final String mBody;

        public StringContent(String body) {
            mBody = body;
        }

        public String getBody() {
            return mBody;
        }
    }

    /**
     * 向url以表单POST参数，响应码为200时返回其内容，否则返回null
     */
    public static StringContent postAsString(String url, Map<String, String> params, Map<String, String> cookies,
            boolean readBody, LengthPair lp) throws IOException {
        // Same request with no Host override.
        return postAsString(url, params, cookies, readBody, null, lp);
    }

    /**
     * 同上，host不为空时作为请求头Host，用于按IP访问
     */
    public static StringContent postAsString(String url, Map<String, String> params, Map<String, String> cookies,
            boolean readBody, String host, LengthPair lp) throws IOException {
        // The body is the UTF-8 bytes of the joined pairs, and its length is what lp.sent reports.
        byte[] body = joinParams(params, '&').getBytes(StandardCharsets.UTF_8);
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            // A null or empty host leaves the Host header to HttpURLConnection's default from the
            // URL.
            if (host != null && host.length() > 0) {
                conn.setRequestProperty("Host", host);
            }
            if (cookies != null && !cookies.isEmpty()) {
                // Cookie pairs are URL-encoded like form fields and joined with ';' without a
                // space, for example a=1;b=2.
                conn.setRequestProperty("Cookie", joinParams(cookies, ';'));
            }
            OutputStream out = conn.getOutputStream();
            out.write(body);
            out.close();
            if (lp != null) {
                lp.sent = body.length;
            }
            // Any status other than 200 gives null without reading the body.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            String text = null;
            // When readBody is false the result is non-null but its body is null, which callers
            // must tell apart from the null of a failed status.
            if (readBody) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                InputStream in = conn.getInputStream();
                byte[] chunk = new byte[4096];
                // Reads until the stream reports end with -1.
                for (int n; (n = in.read(chunk)) > 0; ) {
                    buf.write(chunk, 0, n);
                }
                in.close();
                if (lp != null) {
                    lp.received = buf.size();
                }
                // Decodes the whole body as UTF-8, whatever charset the server names.
                text = buf.toString("UTF-8");
            }
            return new StringContent(text);
        } finally {
            conn.disconnect();
        }
    }

    /**
     * Joins key=value pairs with the separator in the map's iteration order, URL-encoding both
     * sides as UTF-8. For example, {a="x y", b="1"} with '&' gives a=x+y&b=1 when iterated in that
     * order. A null or empty map gives the empty string.
     */
    private static String joinParams(Map<String, String> params, char separator) throws IOException {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append(separator);
                }
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        }
        return sb.toString();
    }
}
