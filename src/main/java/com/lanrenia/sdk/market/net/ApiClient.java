/*
 * Sends HTTP requests on a new thread for each call and posts the outcome to the main looper. post
 * turns the map into a URL-encoded form body and sends it as POST, while get passes no body, which
 * leaves the connection's default GET. send opens the connection with 10-second connect and read
 * timeouts, turns any status outside 200–299 into an IOException and reads the body as UTF-8.
 * request hands either that body or the IOException to the callback.
 */
package com.lanrenia.sdk.market.net;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * HTTP calls made off the main thread; the body or the failure comes back on the main thread.
 */
public class ApiClient {

    /** Sends the map as a form. */
    public static void post(String url, Map<String, Object> params, ApiCallback callback) {
        // toUrlParams starts with '?', which substring(1) drops: {a=1, b=2} gives "?a=1&b=2", sent
        // as "a=1&b=2". An empty map gives an empty body that still goes out as POST, because the
        // form is non-null.
        String form = JsonUtils.toUrlParams(params).substring(1);
        request(url, form.getBytes(StandardCharsets.UTF_8), callback);
    }

    public static void get(String url, ApiCallback callback) {
        request(url, null, callback);
    }

    private static void request(final String url, final byte[] form, final ApiCallback callback) {
        // The Handler is bound to the main looper, so both callback methods run on the main thread
        // whatever thread called request.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                String body = send(url, form);
                main.post(() -> callback.onSuccess(url, body));
            } catch (IOException e) {
                main.post(() -> callback.onFailure(url, e));
            }
        }).start();
    }

    private static String send(String url, byte[] form) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        try {
            if (form != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                // The body must be written and the stream closed before getResponseCode, which
                // sends the request and waits for the answer.
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(form);
                }
            }
            int status = conn.getResponseCode();
            // A 404, for example, becomes "HTTP 404 <url>" and reaches the callback through
            // onFailure.
            if (status < 200 || status > 299) {
                throw new IOException("HTTP " + status + " " + url);
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    bytes.write(buffer, 0, n);
                }
                return bytes.toString("UTF-8");
            }
        } finally {
            // Runs after both success and failure, once the body has been read or the exception
            // thrown.
            conn.disconnect();
        }
    }
}
