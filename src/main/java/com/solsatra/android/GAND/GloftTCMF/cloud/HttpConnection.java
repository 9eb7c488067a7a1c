package com.solsatra.android.GAND.GloftTCMF.cloud;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * One portal request at a time on its own thread, as the federation's HttpRequest runs them. The
 * caller polls the plain fields: failed once the request could not be made, else the status, then
 * the body and the reply's headers.
 */
final class HttpConnection implements Runnable {
    volatile boolean failed;
    volatile int responseCode;
    String responseBody;
    String errorMessage;
    Hashtable responseHeaders;
    private String url;
    private String body;
    private int mode;

    /** The flag is false at every caller; no option of the portal's connections is known. */
    HttpConnection(boolean option) {
    }

    /** Sends to url: mode 0 a GET, 1 a POST of the body (form-encoded). */
    void sendRequest(String url, String body, int mode) {
        cleanup();
        this.url = url;
        this.body = body;
        this.mode = mode;
        new Thread(this).start();
    }

    void cleanup() {
        failed = false;
        responseCode = 0;
        responseBody = null;
        errorMessage = null;
        responseHeaders = null;
    }

    @Override
    public void run() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            if (mode == 1) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            int code = connection.getResponseCode();
            Hashtable headers = new Hashtable();
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                if (header.getKey() != null) {
                    headers.put(header.getKey(), header.getValue().get(0));
                }
            }
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream received = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            for (int n; in != null && (n = in.read(buffer)) != -1; ) {
                received.write(buffer, 0, n);
            }
            connection.disconnect();
            errorMessage = connection.getResponseMessage();
            responseHeaders = headers;
            responseBody = received.toString("UTF-8");
            // The status goes last: the caller reads the body once it sees 200.
            responseCode = code;
        } catch (Exception e) {
            errorMessage = e.toString();
            failed = true;
        }
    }
}
