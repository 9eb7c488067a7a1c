package com.solsatra.android.GAND.GloftTCMF.cloud;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the maker's online-services library (sign-in, storage, messages, chat rooms),
 * which can't be had: only the members the game calls. It keeps what it is given for the run
 * (accounts, storage, inboxes, rooms) and answers as the library would, later and on its own
 * thread, through GameEngine.onProfileResult with the ResponseIds of the operation. It keeps each
 * player's profile in its profile store (readProfile, writeProfile, removeProfile), and serves the
 * configs given to it in the run (putConfig) to the offline catalog (request): each with its Etag,
 * 304 when the asker has it already.
 */
public final class Profile {
    private static final ScheduledExecutorService network = Executors.newSingleThreadScheduledExecutor(task -> {
        Thread thread = new Thread(task, "Profile");
        thread.setDaemon(true);
        return thread;
    });
    /** Accounts by credential ("type:name"): their passwords, ids, storage and inboxes. */
    private static final Map<String, String> passwords = new HashMap<>();
    private static final Map<String, String> accountIds = new HashMap<>();
    private static final Map<String, JSONObject> storage = new HashMap<>();
    private static final Map<String, JSONArray> inboxes = new HashMap<>();
    /** Each room's messages, as the game posted them. */
    private static final Map<String, JSONArray> rooms = new HashMap<>();
    /** The profile store's profiles, by credential. */
    private static final Map<String, JSONObject> profiles = new HashMap<>();
    /** The configs given in the run, in their order, and the headers of the last config sent. */
    private static final List<String> configs = new ArrayList<>();
    private static Hashtable<String, String> headers = new Hashtable<>();
    private static String productId, deviceId, userName, password, credentialType;
    private static boolean loggedIn;

    /** Forgets the run: every account and what it holds. */
    public static synchronized void reset() {
        passwords.clear();
        accountIds.clear();
        storage.clear();
        inboxes.clear();
        rooms.clear();
        profiles.clear();
        configs.clear();
        loggedIn = false;
    }

    private static void answer(int responseId, int code, String body, String tag) {
        network.execute(() -> GameEngine.onProfileResult(responseId, code, body, null, tag));
    }

    /**
     * An answer of the profile store or the config service, a network's moment later: their
     * clients begin to wait for it only once the request is sent.
     */
    private static void answerLater(int responseId, int code, String body, String tag, Hashtable<String, String> replyHeaders) {
        network.schedule(() -> {
            headers = replyHeaders;
            GameEngine.onProfileResult(responseId, code, body, null, tag);
        }, 100, TimeUnit.MILLISECONDS);
    }

    public static void setGameId(String id) {
    }

    public static void setProductId(String id) {
        productId = id;
    }

    /** The game's client id: the product id it gave (null before). */
    public static String getClientId() {
        return productId;
    }

    public static void setVersion(String text) {
    }

    public static void setChannel(String text) {
    }

    public static void setPlatform(String text) {
    }

    public static void setEnvironment(String text) {
    }

    /** The device's id; there must be one. */
    public static void setDeviceId(String id, boolean persistent) {
        if (id == null || id.length() == 0) {
            throw new IllegalArgumentException("no device id");
        }
        deviceId = id;
    }

    public static void setUserName(String name) {
        userName = name;
    }

    public static void setPassword(String text) {
        password = text;
    }

    public static void setCredentialType(String type) {
        credentialType = type;
    }

    public static void setAutoLogin(boolean on) {
    }

    public static void setInboxPolling(boolean on) {
    }

    /** 16 random letters and digits. */
    public static String generateUserName() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 16);
    }

    public static String generatePassword(String name) {
        return generateUserName();
    }

    /**
     * Signs in with the name, password and credential type set: a credential seen the first time
     * is a new account; a wrong password is refused (401). The answer holds the access token.
     */
    public static synchronized void login() {
        String credential = getUserCredential();
        if (userName == null || userName.length() == 0 || password == null) {
            answer(ResponseIds.LOGIN, 400, "no user name", null);
            return;
        }
        if (passwords.containsKey(credential) && !passwords.get(credential).equals(password)) {
            answer(ResponseIds.LOGIN, 401, "wrong password", null);
            return;
        }
        passwords.put(credential, password);
        if (!accountIds.containsKey(credential)) {
            accountIds.put(credential, String.valueOf(1000 + accountIds.size()));
        }
        String answer = "{\"access_token\":\"" + UUID.randomUUID() + "\",\"account_id\":\"" + getAccountId() + "\"}";
        // Signed in once the answer (with the token) is in.
        network.execute(() -> {
            GameEngine.onProfileResult(ResponseIds.LOGIN, 200, answer, null, null);
            synchronized (Profile.class) {
                loggedIn = true;
            }
        });
    }

    public static synchronized void logout(String tag) {
        loggedIn = false;
    }

    public static synchronized void release() {
        loggedIn = false;
    }

    public static synchronized boolean isLoggedIn() {
        return loggedIn;
    }

    public static String getCredentialType() {
        return credentialType;
    }

    public static String getCredentialName() {
        return userName;
    }

    public static String getUserCredential() {
        return credentialType + ":" + userName;
    }

    public static synchronized String getAccountId() {
        return accountIds.get(getUserCredential());
    }

    public static String getDeviceId() {
        return deviceId;
    }

    /** The device id that a new profile records as its own (_mld). */
    public static String getMldValue() {
        return deviceId;
    }

    /** A message's text from the sender: {"from":...,"body":...}. */
    public static String buildMessage(String from, String body) {
        try {
            return new JSONObject().put("from", from).put("body", body).toString();
        } catch (Exception e) {
            return "{}";
        }
    }

    /** Sends a message to each credential of the comma-separated list; it waits in their inboxes. */
    public static void sendMessageToUsers(String recipients, String message, String title, String type, String extra, String tag) {
        for (String recipient : recipients.split(",")) {
            sendMessage(recipient, message, title, tag);
        }
    }

    public static synchronized void sendMessage(String recipient, String message, String title, String tag) {
        try {
            JSONArray inbox = inboxes.computeIfAbsent(recipient, key -> new JSONArray());
            JSONObject sent = new JSONObject(message).put("id", recipient + "_" + (inbox.length() + 1));
            inbox.put(sent.put("type", sent.optString("type", "message")));
        } catch (Exception e) {
            answer(0, 400, e.toString(), tag);
        }
    }

    /** The inbox of a credential, from offset, at most limit messages: {"json":[...]}. */
    public static synchronized void fetchMessages(String credential, String limit, String offset) {
        JSONArray inbox = inboxes.getOrDefault(credential, new JSONArray());
        JSONArray page = new JSONArray();
        for (int i = Integer.parseInt(offset); i < inbox.length() && page.length() < Integer.parseInt(limit); i++) {
            page.put(inbox.opt(i));
        }
        answer(ResponseIds.MESSAGES, 200, "{\"json\":" + page + "}", null);
    }

    /** Takes a message out of the player's inbox. */
    public static synchronized void deleteMessage(String id, String tag) {
        JSONArray inbox = inboxes.getOrDefault(getUserCredential(), new JSONArray());
        for (int i = inbox.length() - 1; i >= 0; i--) {
            if (id.equals(inbox.optJSONObject(i).optString("id"))) {
                inbox.remove(i);
            }
        }
    }

    /** Keeps a value of the player's storage under a key. */
    public static synchronized void postStorage(String key, String value, String tag) {
        try {
            storage.computeIfAbsent(getUserCredential(), credential -> new JSONObject()).put(key, value);
            answer(ResponseIds.STORAGE, 200, "{}", tag);
        } catch (Exception e) {
            answer(ResponseIds.STORAGE, 400, e.toString(), tag);
        }
    }

    /** The value of the player's storage under a key (404 when there is none). */
    public static synchronized void getStorage(String key, String tag) {
        String value = storage.computeIfAbsent(getUserCredential(), credential -> new JSONObject()).optString(key, null);
        answer(ResponseIds.STORAGE, value == null ? 404 : 200, value == null ? "no " + key : value, tag);
    }

    /** The profile store can be reached once the player is signed in. */
    public static boolean isAvailable() {
        return isLoggedIn();
    }

    /** The player's profile in the profile store (404 when there is none yet; 401 when not signed in). */
    public static synchronized void readProfile(String profileId, String selector, String fields, String tag) {
        JSONObject profile = profiles.get(getUserCredential());
        int code = !loggedIn ? 401 : profile == null ? 404 : 200;
        answerLater(IndexTable.opGetProfile, code, code == 200 ? profile.toString() : "", tag, headers);
    }

    /**
     * Writes the player's profile: the whole of it ("set") or its fields over what it holds
     * ("merge"); with a key, that field alone (its value as JSON when it is, else as text).
     */
    public static synchronized void writeProfile(String profileId, String key, String json, String commandId, String operation, String tag) {
        int code = loggedIn ? 200 : 401;
        try {
            JSONObject profile = profiles.getOrDefault(getUserCredential(), new JSONObject());
            if (key != null) {
                profile.put(key, json.startsWith("{") ? new JSONObject(json) : json);
            } else if (operation.equals("merge")) {
                JSONObject fields = new JSONObject(json);
                for (java.util.Iterator<String> names = fields.keys(); names.hasNext(); ) {
                    String field = names.next();
                    profile.put(field, fields.get(field));
                }
            } else {
                profile = new JSONObject(json);
            }
            if (loggedIn) {
                profiles.put(getUserCredential(), profile);
            }
        } catch (Exception e) {
            code = 400;
        }
        answerLater(IndexTable.opSetProfile, code, "{}", tag, headers);
    }

    public static synchronized void removeProfile(String tag) {
        if (loggedIn) {
            profiles.remove(getUserCredential());
        }
        answerLater(IndexTable.opDeleteProfile, loggedIn ? 200 : 401, "{}", tag, headers);
    }

    /** Gives the config service a config (JSON with expiry and offline_store); one of the same expiry is replaced. */
    public static synchronized void putConfig(String config) throws Exception {
        String expiry = new JSONObject(config).getString("expiry");
        for (int i = 0; i < configs.size(); i++) {
            if (new JSONObject(configs.get(i)).getString("expiry").equals(expiry)) {
                configs.set(i, config);
                return;
            }
        }
        configs.add(config);
    }

    /**
     * The config in force at the date ("yyyy-MM-dd H:m:sZ", the device's wall clock; now when
     * none): the first given whose expiry is later ("" or "null" never expires), with its Etag; 304
     * when that is the etag asked with, 404 when there is none.
     */
    public static synchronized void request(String profileId, String selector, String name, String date, String etag, String tag) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd H:m:s'Z'");
        String found = null;
        try {
            Date at = date == null ? new Date() : format.parse(date);
            for (int i = 0; i < configs.size() && found == null; i++) {
                String expiry = new JSONObject(configs.get(i)).getString("expiry");
                found = expiry.length() == 0 || expiry.equals("null") || format.parse(expiry).after(at) ? configs.get(i) : null;
            }
        } catch (Exception e) {
            answerLater(IndexTable.tableEntry116, 400, "", tag, new Hashtable<>());
            return;
        }
        Hashtable<String, String> replyHeaders = new Hashtable<>();
        if (found != null) {
            replyHeaders.put("Etag", Integer.toHexString(found.hashCode()));
        }
        int code = found == null ? 404 : replyHeaders.get("Etag").equals(etag) ? 304 : 200;
        answerLater(IndexTable.tableEntry116, code, code == 200 ? found : "", tag, replyHeaders);
    }

    /** The headers of the last config answer. */
    public static Hashtable getHeaders() {
        return headers;
    }

    public static synchronized void deleteStorage(String key, String tag) {
        storage.computeIfAbsent(getUserCredential(), credential -> new JSONObject()).remove(key);
    }

    /** Posts to a room; the message is kept with the room's others. */
    public static synchronized void postToRoom(String text, String room, String tag) {
        rooms.computeIfAbsent(room, key -> new JSONArray()).put("<message><body>" + text + "</body></message>");
    }

    /** The room's messages, each as its own answer (ROOM_MESSAGES), as a chat delivers them. */
    public static synchronized void getRoomMessages(String room, String tag) {
        JSONArray messages = rooms.getOrDefault(room, new JSONArray());
        for (int i = 0; i < messages.length(); i++) {
            answer(ResponseIds.ROOM_MESSAGES, 200, messages.optString(i), tag);
        }
    }

    public static void getRoomInfo(String name, String tag) {
    }

    public static void getGroup(String groupId, String tag) {
    }

    public static void getLeaderboard(String name, String offset, String limit, boolean aroundMe, String attributes, String sort, String tag) {
    }

    public static void getFriendLeaderboard(String name, String offset, String limit, String type, String sort) {
    }

    public static void linkCredential(String credential, String token, String tag) {
    }

    public static void importFriends(String list, String credential, String token) {
    }

    public static void resendRequest(String credential, String tag) {
    }
}
