package com.solsatra.federation;

import com.solsatra.android.GAND.GloftTCMF.cloud.GLLib;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * The federation's text helpers: an MD5 digest (hex) built in steps, GLLib's, the form encoding of
 * requests and the clean-up of replies.
 */
final class CryptoUtil {
    static void resetHash() {
        GLLib.hashReset();
    }

    /** Adds the text in the encoding (null: UTF-8). */
    static void updateHash(String text, String encoding) throws UnsupportedEncodingException {
        GLLib.hashUpdate(text, encoding == null ? "UTF-8" : encoding);
    }

    static String hashHex() {
        return GLLib.hashDigest();
    }

    static String urlEncode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }

    static String trimResponse(String response) {
        return response == null ? null : response.trim();
    }

    /** A form-encoded reply decoded; a reply that is not form-encoded stays as it is. */
    static String decodeResponse(String response) {
        try {
            return URLDecoder.decode(response, "UTF-8");
        } catch (Exception e) {
            return response;
        }
    }

    /** The JSON object or array in the reply, without what stands around it. */
    static String extractJson(String response) {
        int start = response.indexOf('{');
        int end = response.lastIndexOf('}');
        if (response.indexOf('[') != -1 && (start == -1 || response.indexOf('[') < start)) {
            start = response.indexOf('[');
            end = response.lastIndexOf(']');
        }
        return start == -1 || end < start ? response : response.substring(start, end + 1);
    }

    /** A service's URL without a trailing '/', with "http://" put before a bare host when asked. */
    static String normalizeUrl(String url, boolean addScheme) {
        if (url == null) {
            return null;
        }
        while (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        return addScheme && url.length() > 0 && url.indexOf("://") == -1 ? "http://" + url : url;
    }

    /** The form body with key=value added, the value URL-encoded when asked. */
    static String appendParam(String post, String key, String value, boolean encode) {
        return (post.length() == 0 ? "" : post + "&") + key + "=" + (encode ? urlEncode(value) : value);
    }

    static String encodeBytes(byte[] data) {
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }
}
