/*
 * Runs GET requests on a pool of two daemon threads and hands each result to its callback on that
 * thread. A queued task calls get, which routes the URL, applies PrivacyState.networkTimeout to
 * connect and read, follows redirects and reads the whole body into memory. A non-2xx code or any
 * IOException goes to onFailure; otherwise the response goes to onResponse. Runtime exceptions
 * from get or from either callback are caught and logged, so the pool thread keeps running.
 */
package com.prirara.lib.util.http;

import com.prirara.lib.plugin.PrivacyState;
import com.prirara.lib.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Asynchronous GET requests; callbacks run on the worker thread. The setting "prirara.server"
 * (system property, or the environment variable PRIRARA_SERVER), e.g. http://127.0.0.1:18080,
 * sends every request to that server with the original host as the first path segment.
 */
public final class HttpClient {

    /**
     * At most two requests run at once and the rest queue; daemon threads do not keep the process
     * alive.
     */
    private static final ExecutorService executor = Executors.newFixedThreadPool(2, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "prirara-http");
            thread.setDaemon(true);
            return thread;
        }
    });

    private HttpClient() {
    }

    public static void enqueue(String url, HttpCallback callback) {
        execute(new HttpRequest(url), callback);
    }

    public static void execute(final HttpRequest request, final HttpCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpResponse response;
                    try {
                        // The inner try covers only get, so a RuntimeException from get skips both
                        // callbacks and is only logged by the outer catch.
                        response = get(request);
                    } catch (IOException e) {
                        callback.onFailure(request, e);
                        return;
                    }
                    callback.onResponse(response);
                } catch (RuntimeException e) {
                    Logger.error("http callback error", e);
                }
            }
        });
    }

    private static HttpResponse get(HttpRequest request) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(route(request.url)).openConnection();
        try {
            // The value is in milliseconds; HttpURLConnection treats 0 as no timeout.
            connection.setConnectTimeout(PrivacyState.networkTimeout);
            connection.setReadTimeout(PrivacyState.networkTimeout);
            connection.setInstanceFollowRedirects(true);
            int code = connection.getResponseCode();
            // After redirects are followed this is the final response's code; anything outside
            // 200–299 is reported through onFailure as "HTTP <code>".
            if (code < 200 || code > 299) {
                throw new IOException("HTTP " + code);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            return new HttpResponse(request, code, out.toByteArray());
        } finally {
            connection.disconnect();
        }
    }

    static String route(String url) {
        // The system property wins; the environment variable is only its default.
        String server = System.getProperty("prirara.server", System.getenv("PRIRARA_SERVER"));
        if (server == null || server.isEmpty() || url == null) {
            return url;
        }
        int scheme = url.indexOf("://");
        // A URL without "://" is sent unchanged.
        if (scheme < 0) {
            return url;
        }
        String rest = url.substring(scheme + 3);
        return server.replaceAll("/+$", "") + "/" + rest;
    }
}
