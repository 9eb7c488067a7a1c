package com.solsatra.android.GAND.GloftTCMF;

import com.solsatra.android.wrapper.AppContext;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * One HTTP request, of the tracking or of the game portal: post() sends a package and returns once
 * the server's status is known; execute() and sendRequest() ask on a thread of their own. The
 * caller polls responseCode: 0 while the request runs, the server's status once it is known, and
 * -1 when no answer came (failed is then set).
 */
public final class HttpConnection {
    /** The request was dropped: its answer no longer counts. */
    boolean cancelled;
    public volatile boolean failed;
    public volatile int responseCode;
    /** The seconds the server asks the sender to wait (its Retry-After), or 0. */
    int delaySeconds;
    /** The answer's body and headers, and its status message or the error; null before. */
    public String responseBody;
    public Hashtable responseHeaders;
    public String errorMessage;
    private HttpURLConnection connection;

    HttpConnection() {
    }

    HttpConnection(HttpRequestTask task) {
    }

    /** The flag is false at every caller. */
    public HttpConnection(boolean option) {
    }

    /** Posts the JSON body to url; blocks until the status is known. */
    final void post(String url, String body) {
        cleanup();
        request(url, body, "application/json");
    }

    /** A GET of url followed by its parameters, on a thread of its own. */
    final void execute(String url, String params) {
        start(url + params, null, null);
    }

    /** Sends to url on a thread of its own: mode 0 a GET, 1 a POST of the body (form-encoded). */
    public void sendRequest(String url, String body, int mode) {
        start(url, mode == 1 ? body : null, "application/x-www-form-urlencoded");
    }

    public void cleanup() {
        failed = false;
        responseCode = 0;
        delaySeconds = 0;
        responseBody = null;
        responseHeaders = null;
        errorMessage = null;
    }

    private void start(final String url, final String body, final String type) {
        cleanup();
        new Thread(new Runnable() {
            public void run() {
                request(url, body, type);
            }
        }).start();
    }

    private void request(String url, String body, String type) {
        int code = -1;
        try {
            HttpURLConnection http = connection = (HttpURLConnection) new URL(url).openConnection();
            http.setConnectTimeout(Config.connectTimeoutMs);
            http.setReadTimeout(Config.readTimeoutMs);
            if (body != null) {
                http.setDoOutput(true);
                http.setRequestProperty("Content-Type", type);
                OutputStream out = http.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            code = http.getResponseCode();
            delaySeconds = http.getHeaderFieldInt("Retry-After", 0);
            Hashtable headers = new Hashtable();
            for (Map.Entry<String, List<String>> header : http.getHeaderFields().entrySet()) {
                if (header.getKey() != null) {
                    headers.put(header.getKey(), header.getValue().get(0));
                }
            }
            responseHeaders = headers;
            errorMessage = http.getResponseMessage();
            InputStream in = code < 400 ? http.getInputStream() : http.getErrorStream();
            responseBody = in == null ? null : new String(AppContext.readBytes(in), "UTF-8");
        } catch (Exception e) {
            AppLogger.exception(e);
            errorMessage = e.toString();
            failed = true;
        }
        // The status goes last: the caller reads the body once it sees it.
        responseCode = code;
    }

    final void close() {
        if (connection != null) {
            connection.disconnect();
            connection = null;
        }
    }
}
