/*
 * Static client for a remote federation service. fetchConfig reads a config document keyed by
 * device identity and stores the pandora base URL; locateService asks that base for a service
 * address; authorize posts credentials to the auth service and keeps the access token. Each of
 * these blocks its thread while polling the shared request every 100 ms, so EveInitThread and
 * AssetRequestThread run them off the caller. The setters feed identity, client id and authConfig,
 * which the chain reads while it runs, and outcomes reach listener as integer request codes.
 */
package com.solsatra.federation;

import com.solsatra.android.GAND.GloftTCMF.R;
import com.solsatra.android.wrapper.AppContext;
import com.solsatra.android.wrapper.PreferenceStore;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

public final class Federation {
    /**
     * Base URL taken from the config; locateService returns null until fetchConfig has set it.
     */
    private static String pandoraUrl;
    /**
     * Optional; when set, fetchConfig asks for that datacenter's URLs.
     */
    private static String datacenter;
    private static String gameId;
    private static String productId;
    private static String username;
    /**
     * Hex digest of the string given to setAuthConfig; authorize returns false without sending
     * while this is null.
     */
    private static String authConfig;
    private static String marketingSite;
    private static String platform;
    private static String deviceModel;
    private static String osVersion;
    private static String locale;
    private static String extra;
    private static String clientPrefix;
    /**
     * Cached result of getIdentity; each setter for one of its parts resets it to null so that it
     * is rebuilt.
     */
    private static String identity;
    /**
     * Set only by a successful authorize and cleared when game id, username or product id change.
     */
    private static String accessToken;
    /**
     * Request shared by locateService, fetchConfig and authorize, each of which replaces it before
     * sending; resetRequest clears whichever one is current.
     */
    static HttpRequest request;
    /**
     * Set by EveInitThread after config and auth succeed, which lets initialize answer at once.
     */
    static boolean initialized = false;
    /**
     * Read by the worker threads; while it is null, results are dropped.
     */
    static FederationListener listener = null;

    public static void setListener(FederationListener l) {
        listener = l;
    }

    public static void sendRequest(String url, String post, int enc, HttpRequest request) {
        request.send(url, post, enc);
    }

    /**
     * The polling loops test this before result, so once done is set the request takes the failure
     * path.
     */
    static boolean isFinished(HttpRequest r) {
        return (r != null) && (r.done);
    }

    public static void setDatacenter(String dc) {
        datacenter = dc;
    }

    // Maps up to the first 16 characters onto lowercase letters.
    public static String toLetterKey(String key) {
        StringBuilder skey = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            if (i < key.length()) {
                // '\031' is 25, so each char lands in 'a'..'y': 'A' (65) % 25 = 15, giving 'p'. A
                // null key throws on the first length call.
                skey.append((char) (key.charAt(i) % '\031' + 'a'));
            }
        }
        return skey.toString();
    }

    public static void setGameId(String id) {
        gameId = id;
        // Changing a credential part drops the token, so getAccessToken returns null until
        // authorize succeeds again.
        accessToken = null;
    }

    public static void setUsername(String user) {
        username = user;
        accessToken = null;
    }

    public static void setProductId(String id) {
        productId = id;
        accessToken = null;
    }

    public static void setPlatform(String p) {
        platform = p;
        // Drops the cached identity so that getIdentity rebuilds it with the new value.
        identity = null;
    }

    public static void setDeviceModel(String m) {
        deviceModel = m;
        identity = null;
    }

    public static void setOsVersion(String ver) {
        osVersion = ver;
        identity = null;
    }

    public static void setLocale(String loc) {
        locale = loc;
        identity = null;
    }

    public static void setExtra(String e) {
        extra = e;
        identity = null;
    }

    public static void initialize() {
        // If the chain already succeeded, code 3 is reported at once on the caller's thread;
        // otherwise the chain runs on a new EveInitThread and reports from there.
        if (initialized) {
            if (listener != null) {
                listener.onRequestCompleted(3, null, 0, null, null);
            }
        } else {
            EveInitThread eInitThread = new EveInitThread();
            eInitThread.start();
        }
    }

    private static String buildClientId() {
        // E.g. product "12" and game "34" give "12:34", and a null part becomes "null".
        return productId + ":" + gameId;
    }

    public static void setAuthConfig(String auth, boolean useProvidedKey) {
        try {
            CryptoUtil.resetHash();
            CryptoUtil.updateHash(auth, null);
            auth = CryptoUtil.hashHex();
        } catch (UnsupportedEncodingException localUnsupportedEncodingException) {
            localUnsupportedEncodingException.printStackTrace();
        }
        // Holds the hex digest, not the input; if hashing throws, the input is stored as given.
        authConfig = auth;
    }

    public static void setClientPrefix(String prefix) {
        clientPrefix = prefix;
        identity = null;
    }

    public static void startAssetRequest(String url) {
        // A null or empty URL starts no thread and produces no callback.
        if ((url != null) && (!url.equals(""))) {
            AssetRequestThread assetThread = new AssetRequestThread(url);
            assetThread.start();
        }
    }

    private static String locateService(String service) {
        // Replaced before the base-URL check, so request is non-null even on the early null
        // return; authorize relies on this when it calls resetRequest.
        request = new HttpRequest();

        HttpRequest r = request;
        String baseUrl = pandoraUrl;
        if ((baseUrl != null) && (baseUrl.length() != 0)) {
            // E.g. base B and service "auth" give B/locate/auth; only "alert" adds client_id (the
            // identity) and credential (the client id) as encoded query parameters.
            baseUrl = baseUrl + "/locate/" + service;
            if ("alert".equals(service)) {
                baseUrl = baseUrl + "?client_id=" + CryptoUtil.urlEncode(getIdentity()) + "&credential=" + CryptoUtil.urlEncode(buildClientId());
            }
            r.send(baseUrl, "", 0);
        } else {
            return null;
        }
        // Blocks with no timeout, polling every 100 ms, until the request is done (null returned)
        // or yields a result, which is decoded and trimmed.
        for (; ; ) {
            try {
                Thread.sleep(100L);
            } catch (Exception localException) {
            }
            if (isFinished(request)) {
                new StringBuilder().append("JW_Federation: Pandora_GetServiceUrl: ERROR: Can't find service location ").append(service).toString();

                new StringBuilder().append("JW_Federation: Pandora_GetServiceUrl: Error code: ").append(request.responseCode).toString();

                new StringBuilder().append("JW_Federation: Pandora_GetServiceUrl: Error message: ").append(request.responseMessage).toString();

                break;
            }
            if (request.result != null) {
                return CryptoUtil.trimResponse(CryptoUtil.decodeResponse(request.result));
            }
        }
        return null;
    }

    public static String getAnonymousId(boolean hyphenated, boolean forceCacheUpdate) {
        String deviceId = "";
        // Mode 2 caches a per-package id in preferences, mode 1 uses the anonymous device id, and
        // any other mode tries the device id, serial, hardware id and a fallback in turn until one
        // is non-empty.
        int os = AppContext.getDeviceIdMode();
        String packageName = AppContext.getPackageName();
        // Requires a package name of at least 21 characters, else substring throws; the remainder
        // keys the preference and is mixed into the hash.
        packageName = packageName.substring(21, packageName.length());
        String prefIdKey = packageName + "_" + "fed_anon_name";
        if (os == 2) {
            // PreferenceStore needs a context before it can read.
            if (PreferenceStore.getContext() == null) {
                PreferenceStore.setContext(AppContext.getContext());
            }
            String id = PreferenceStore.getString(prefIdKey);
            if ((id != null) && (!id.equals(""))) {
                // A stored id wins, so the timestamped id below is built only while no id is
                // stored.
                return id;
            }
            deviceId = AppContext.getAnonymousDeviceId();
        } else if (os == 1) {
            deviceId = AppContext.getAnonymousDeviceId();
        } else {
            if ("".equals("")) {
                deviceId = AppContext.getDeviceId();
            }
            if ((deviceId.equals(""))) {
                deviceId = AppContext.getSerial();
            }
            if (deviceId.equals("")) {
                deviceId = AppContext.getHardwareId();
            }
            if (deviceId.equals("")) {
                deviceId = AppContext.getFallbackDeviceId();
            }
        }
        String deviceDigest;
        // The hash input is the device id followed by the trimmed package name, and only the first
        // 16 hex characters of the digest are kept.
        deviceId = deviceId + packageName;
        CryptoUtil.resetHash();
        try {
            CryptoUtil.updateHash(deviceId, null);
            deviceDigest = CryptoUtil.hashHex().substring(0, 16);
            if (os == 2) {
                // Version 2 ids embed the package and the current time in seconds, so two fresh
                // builds differ; storing the first one keeps later calls stable.
                deviceDigest = "android_v2_" + packageName + "_" + String.valueOf(System.currentTimeMillis() / 1000L) + "_" + deviceDigest;
            } else {
                deviceDigest = "android_" + deviceDigest;
            }
            // The whole prefixed string is passed through encodeBytes, and that encoded form is
            // what is stored and returned.
            deviceDigest = CryptoUtil.encodeBytes(deviceDigest.getBytes());

            if (os == 2) {
                PreferenceStore.putString(prefIdKey, deviceDigest);
            }
        } catch (UnsupportedEncodingException e) {
            // An encoding failure yields null and stores nothing.
            return null;
        }
        return deviceDigest;
    }

    public static String getIdentity() {
        // Built once and cached: e.g. platform "android", model "M", OS "9" and locale "en" give
        // "android:M:9:en", prefix "p" makes it "p:android:M:9:en", and extra "x" appends ":x".
        // Null parts appear as "null".
        if (identity == null) {
            identity = platform + ":" + deviceModel + ":" + osVersion + ":" + locale;
            if (clientPrefix != null) {
                identity = clientPrefix + ":" + identity;
            }
            if ((extra != null) && (!"".equals(extra))) {
                identity += ":" + extra;
            }
        }
        return identity;
    }

    static void resetRequest() {
        // Callers run this after notifying the listener, so the listener still sees the code,
        // message and exception; request must be non-null.
        request.responseCode = 0;
        request.responseMessage = null;
        request.exception = null;
        request.done = false;
        request.cleanup();
    }

    static String fetchConfig() {
        String url = null;

        request = new HttpRequest();
        String dc = datacenter;
        // The config base URL comes from the app's string resources.
        String baseUrl = AppContext.getContext().getString(R.string.federation_config_url);
        // The path below starts with a slash, so drop the trailing one.
        if (baseUrl.endsWith("/")) {
            baseUrl = baseUrl.substring(0, baseUrl.length() - 1);
        }
        String id = getIdentity();
        // E.g. base "B/" trimmed to "B", identity "a:b:c:d" and datacenter "eu" give
        // B/config/a:b:c:d/datacenters/eu/urls.
        url = baseUrl + "/config/" + id;
        if (dc != null) {
            url = url + "/datacenters/" + dc + "/urls";
        }
        request.send(url, "", 0);
        for (; ; ) {
            try {
                Thread.sleep(100L);
            } catch (Exception localException) {
            }
            // A request marked done counts as failure: code 1 with a null result, then null is
            // returned, so EveInitThread stops.
            if (isFinished(request)) {
                if (listener != null) {
                    listener.onRequestCompleted(1, null, request.responseCode, request.responseMessage, request.exception);
                }
                resetRequest();
                return null;
            }
            if (request.result != null) {
                url = CryptoUtil.trimResponse(CryptoUtil.decodeResponse(request.result));
                try {
                    JSONObject json = new JSONObject(CryptoUtil.extractJson(url));
                    // Stored before the other lookups, so it stays set even if a later key is
                    // missing and the method returns null.
                    pandoraUrl = json.getString("pandora");
                    new StringBuilder().append(json.getString("gllive-ope")).append("social_player.php").toString();
                    // These values are discarded, but getString throws on a missing key, so the
                    // config is rejected unless every one of these keys is present.
                    json.getString("tapjoy");
                    json.getString("offline_items");
                    json.getString("game_portal");
                    json.getString("status");
                    json.getString("crm_iap");
                    json.getString("ads_agency");

                    marketingSite = json.getString("marketing_site");
                    AppContext.setMarketingSiteUrl(marketingSite);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onRequestCompleted(1, null, request.responseCode, request.responseMessage, request.exception);
                    }
                    resetRequest();
                    return null;
                }
                if (listener != null) {
                    // On success the listener gets the raw result, while the caller gets the
                    // decoded text.
                    listener.onRequestCompleted(1, request.result, request.responseCode, request.responseMessage, request.exception);
                }
                resetRequest();
                break;
            }
        }
        return url;
    }

    public static boolean authorize() {
        // Without an auth config nothing is sent or reported.
        if (authConfig == null) {
            return false;
        }
        // Looks up the auth service; locateService blocks until it has an answer or null.
        String serviceUrl = CryptoUtil.normalizeUrl(locateService("auth"), true);
        new StringBuilder().append("JW_Federation: Janus_Authorize: Service Url: ").append(serviceUrl).toString();

        if ((serviceUrl == null) || (serviceUrl.equals(""))) {
            if (listener != null) {
                // The failure carries the status of the locate request, which is still held in
                // request at this point.
                listener.onRequestCompleted(2, null, request.responseCode, request.responseMessage, request.exception);
            }
            resetRequest();
            return false;
        }
        // A fresh request for the authorize call itself, so the locate request's state is no
        // longer reachable.
        request = new HttpRequest();

        String[] paths = {"authorize"};
        String[] params = {"clientId", "username", "password", "scope", "device_id", "access_token_only"};
        String[] values = {buildClientId(), username, "storage auth config", authConfig, null, null, null, null, null};

        String url = serviceUrl;
        // paths has one entry and it is not "clientId", so the URL becomes serviceUrl/authorize.
        for (int i = 0; i <= 0; i++) {
            if ("clientId".equals(paths[i])) {
                url = url + "/" + CryptoUtil.urlEncode(getIdentity());
            } else {
                url = url + "/" + CryptoUtil.urlEncode(paths[i]);
            }
        }
        // "clientId" takes the identity; every other parameter takes the next value.
        String post = "";
        // l indexes values and advances only for params other than clientId; a null value is left
        // out of the post but still uses up its slot.
        int l = 0;
        for (int i = 0; i < params.length; i++) {
            if ("clientId".equals(params[i])) {
                post = CryptoUtil.appendParam(post, "client_id", getIdentity(), true);
            } else {
                if (values[l] != null) {
                    post = CryptoUtil.appendParam(post, params[i], values[l], true);
                }
                l++;
            }
        }
        request.send(url, post, 1);
        for (; ; ) {
            try {
                Thread.sleep(100L);
            } catch (Exception localException) {
            }
            // Done without a prior result counts as failure: code 2, a null result, and false.
            if (isFinished(request)) {
                if (listener != null) {
                    listener.onRequestCompleted(2, null, request.responseCode, request.responseMessage, request.exception);
                }
                resetRequest();
                return false;
            }
            if (request.result != null) {
                String r = CryptoUtil.trimResponse(CryptoUtil.decodeResponse(request.result));
                new StringBuilder().append("JW_Federation: Janus_Authorize: response: ").append(r).toString();

                try {
                    JSONObject json = new JSONObject(CryptoUtil.extractJson(r));
                    // A missing access_token key throws, which sends this parse to the failure
                    // path below.
                    accessToken = json.getString("access_token");
                } catch (Exception e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onRequestCompleted(2, null, request.responseCode, request.responseMessage, request.exception);
                    }
                    resetRequest();
                    return false;
                }
                if (listener != null) {
                    // Success reports the decoded text and returns true with accessToken set.
                    listener.onRequestCompleted(2, r, request.responseCode, request.responseMessage, request.exception);
                }
                resetRequest();
                return true;
            }
        }
    }

    /** Pandora's URL from the config, or null until the config is read. */
    public static String getPandoraUrl() {
        return pandoraUrl;
    }

    public static String getAccessToken() {
        // Null until authorize succeeds, and again after any setter that clears it.
        return accessToken;
    }
}
