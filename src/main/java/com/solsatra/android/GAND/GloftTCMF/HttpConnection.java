package com.solsatra.android.GAND.GloftTCMF;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One HTTP request of the tracking: post() sends a package and returns once the server's status
 * is known; execute() asks on a thread of its own, and responseCode tells when it is done.
 */
public final class HttpConnection {
    /** The request was dropped: its answer no longer counts. */
    boolean cancelled;
    /** The server's HTTP status; 0 while the request runs, -1 when no answer came. */
    int responseCode;
    /** The seconds the server asks the sender to wait (its Retry-After), or 0. */
    int delaySeconds;
    /** The body of the answer, or null. */
    String response;
    private HttpURLConnection connection;

    HttpConnection() {
    }

    HttpConnection(HttpRequestTask task) {
    }

    /** Posts the JSON body to url; blocks until the status is known. */
    final void post(String url, String body) {
        request(url, body);
    }

    /** A GET of url followed by its parameters, on a thread of its own. */
    final void execute(final String url, final String params) {
        responseCode = 0;
        new Thread(new Runnable() {
            public void run() {
                request(url + params, null);
            }
        }).start();
    }

    private void request(String url, String body) {
        responseCode = 0;
        delaySeconds = 0;
        response = null;
        int code = -1;
        try {
            HttpURLConnection http = connection = (HttpURLConnection) new URL(url).openConnection();
            http.setConnectTimeout(Config.connectTimeoutMs);
            http.setReadTimeout(Config.readTimeoutMs);
            if (body != null) {
                http.setDoOutput(true);
                http.setRequestProperty("Content-Type", "application/json");
                OutputStream out = http.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            code = http.getResponseCode();
            delaySeconds = http.getHeaderFieldInt("Retry-After", 0);
            InputStream in = code < 400 ? http.getInputStream() : http.getErrorStream();
            if (in != null) {
                response = new String(in.readAllBytes(), "UTF-8");
                in.close();
            }
        } catch (Exception e) {
            AppLogger.exception(e);
        }
        responseCode = code;
    }

    final void close() {
        if (connection != null) {
            connection.disconnect();
            connection = null;
        }
    }
}
