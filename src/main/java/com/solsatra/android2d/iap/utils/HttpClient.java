/*
 * Performs one HTTP request described by a Bundle and rewrites that same Bundle with the outcome.
 * sendRequest reads the URL, parameter string, method and JSON headers from keys a1, a2, a3 and
 * a7. It builds the URL, sending parameters as a query string for GET and as the body for POST or
 * PUT, and opens the connection through openConnection. It then clears the bundle and stores the
 * status code (a6), a result flag (a5), the body or error text (a4) and the response headers as
 * JSON (a7). One lazily created instance is shared through getInstance, and HttpTask calls
 * sendRequest on a background thread.
 */
package com.solsatra.android2d.iap.utils;

import android.os.Bundle;
import android.text.TextUtils;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.json.JSONException;
import org.json.JSONObject;

public final class HttpClient {
    private static HttpClient instance = null;
    /**
     * Connect timeout in milliseconds for each new connection, here 10000 ms or 10 s. It is
     * public, so callers may change it before a request.
     */
    public int connectTimeout = 10000;

    /**
     * Method 0 is GET, 1 POST and 2 PUT; other values keep the default. Throws with the cause if
     * setup fails, which sendRequest then reports as a failure.
     */
    private HttpURLConnection openConnection(URL url, int method) {
        HttpURLConnection connection = null;
        try {
            // Each call builds a new TLS context and installs its socket factory as the
            // process-wide default for HttpsURLConnection. That default also applies to HTTPS
            // connections opened elsewhere in the process afterwards.
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{new AcceptAllTrustManager(this)}, null);
            HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
            HttpsURLConnection.setDefaultHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
            if ("https".equalsIgnoreCase(url.getProtocol())) {
                connection = (HttpsURLConnection) url.openConnection();
            } else {
                connection = (HttpURLConnection) url.openConnection();
            }
            connection.setConnectTimeout(connectTimeout);
            connection.setDoInput(true);
            connection.setUseCaches(false);
            // setFollowRedirects is static, so this turns on redirect following for every
            // HttpURLConnection in the process, not just this one.
            HttpURLConnection.setFollowRedirects(true);
            connection.setRequestProperty("Connection", "Keep-Alive");
            // POST and PUT need setDoOutput(true) so that sendRequest can later call
            // getOutputStream to write the body.
            if (method == 1) {
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
            } else if (method == 0) {
                connection.setRequestMethod("GET");
            } else if (method == 2) {
                connection.setDoOutput(true);
                connection.setRequestMethod("PUT");
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return connection;
    }

    final Bundle sendRequest(Bundle params) {
        HttpURLConnection conn = null;

        try {
            // A missing a1 leaves reqURL null. reqURL.contains below then throws, and the outer
            // catch reports a5 = -1.
            String reqURL = params.getString("a1");
            String reqParamsStr = params.getString("a2");
            String headers = params.getString("a7");
            // getInt returns 0 when a3 is absent, so a bundle without a method is sent as a GET.
            int method = params.getInt("a3");

            // Initialize the parameter string to empty if it's null.
            if (reqParamsStr == null) {
                reqParamsStr = "";
            }

            String requestStr;
            String joinChar = reqURL.contains("?")? "&": "?";
            // For any method other than POST (1) and PUT (2), the parameters go into the query
            // string. For those two they are written as the body further down, so the URL stays as
            // given.
            if (method != 1 && method != 2
                    && !TextUtils.isEmpty(reqParamsStr)) {
                requestStr = reqURL + joinChar + reqParamsStr;
            }
            else {
                requestStr = reqURL;
            }

            URL url = new URL(requestStr);

            // Gets an HttpURLConnection.
            conn = openConnection(url, method);

            // Adds request headers.
            if (!TextUtils.isEmpty(headers)) {
                try {
                    // Headers arrive as a JSON object mapping names to values, and entries with
                    // empty values are skipped. A JSON error stops adding headers from that point
                    // on, but the request still goes ahead.
                    JSONObject headersObj = new JSONObject(headers);
                    Iterator<String> keys = headersObj.keys();
                    while (keys.hasNext()) {
                        String key = keys.next().toString();
                        String value = headersObj.getString(key);
                        if (!TextUtils.isEmpty(value)) {
                            conn.setRequestProperty(key, value);
                        }
                    }
                } catch (JSONException e) {
                    // Do nothing.
                }
            }

            // Writes the request parameter string to the output stream for
            // POST/PUT
            // requests.
            if ((method == 1 || method == 2)
                    && !TextUtils.isEmpty(reqParamsStr)) {
                // getBytes uses the platform default charset, and the fixed length is the byte
                // count, not the character count; for example, "a=é" is 4 bytes in UTF-8.
                // setFixedLengthStreamingMode has to be called before getOutputStream.
                byte[] out = reqParamsStr.getBytes();
                conn.setFixedLengthStreamingMode(out.length);
                OutputStream outputStream = conn.getOutputStream();
                outputStream.write(out, 0, out.length);
                outputStream.flush();
            }

            // Sends out the request and waits for a response.
            int responseCode = conn.getResponseCode();

            // Reuses the bundle for the response.
            params.clear();

            // Collects the response headers.
            JSONObject headerJson = new JSONObject();
            // The status code was read before the bundle was cleared. After the clear, none of the
            // input keys survive, and a7 now receives the response headers instead of the request
            // headers.
            Map<String, List<String>> headerFields = conn.getHeaderFields();
            if (headerFields != null) {
                for (Map.Entry<String, List<String>> header : headerFields
                        .entrySet()) {
                    try {
                        String key = null;
                        // The null-key entry, which on Android holds the HTTP status line, is
                        // skipped. Each header's values are joined with single spaces, so two
                        // values "a=1" and "b=2" become "a=1 b=2".
                        if ((key = header.getKey()) != null) {
                            Iterator<String> it = header.getValue()
                                    .iterator();
                            StringBuffer sb = new StringBuffer();
                            // An empty value list makes it.next() throw NoSuchElementException.
                            // That exception escapes the JSONException catch and turns the whole
                            // result into a5 = -1.
                            sb.append(it.next());
                            while (it.hasNext()) {
                                sb.append(" ").append(it.next());
                            }
                            headerJson.put(header.getKey().toString(),
                                    sb.toString());
                        }
                    } catch (JSONException e) {
                        // Do nothing
                    }
                }
            }

            params.putInt("a6", responseCode);
            // a5 starts at 2, meaning a response arrived but was not 200 or 201, and is raised to
            // 1 only for those two codes. The catch below sets -1 when no response could be
            // obtained or read.
            params.putInt("a5", 2);

            String responseStr;

            if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_CREATED) {
                responseStr = AppContext.readStream(conn.getInputStream());

                params.putInt("a5", 1);
                params.putString("a4", (TextUtils.isEmpty(responseStr) ? "" : responseStr));
            } else {
                // For other codes the body is read from the error stream. The status code stays in
                // a6 and a5 stays 2.
                responseStr = AppContext.readStream(conn.getErrorStream());

                params.putString("a4", (TextUtils.isEmpty(responseStr) ? "" : responseStr));
            }

            params.putString("a7", headerJson.toString());
        } catch (Exception e) {
            // Any exception, such as a malformed URL or a connection failure, replaces the whole
            // bundle with a5 = -1 and the exception message in a4. That message may be null.
            params.clear();
            params.putInt("a5", -1);
            params.putString("a4", e.getMessage());
        }

        return params;
    }

    /**
     * Creates the shared client on the first call and returns that same instance on later calls.
     */
    public static HttpClient getInstance() {
        if (instance == null) {
            instance = new HttpClient();
        }
        return instance;
    }
}
