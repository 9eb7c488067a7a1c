package com.solsatra.android.GAND.GloftTCMF;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.SystemClock;

import com.solsatra.android.wrapper.AppContext;
import com.solsatra.android2d.iap.utils.DeviceInfo;
import com.solsatra.android2d.iap.utils.TeaCipher;

import java.util.TimeZone;
import java.util.UUID;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The tracking service behind GameSession: it turns the game's events into JSON, keeps them in
 * MessageStore packages until EventSender has posted them to the tracking server
 * (defaultServerUrl), asks the server for the device's global id (GlobalDeviceIdManager), and
 * times the play session: start, pause, resume, stop.
 */
public final class GameEngine {
    /** The tracking server's URL (the setting tracking_server); "0" turns sending off. */
    public static String defaultServerUrl = "0";
    /** The key of the gdid's file. */
    static String cipherKey = "GLOT";
    private static InstallInfo install;

    String deviceVersion, hdidfv, imei, macAddress, aid, clientId, protoVersion, gdid;
    boolean enabled, trackingActive, blockSending, eraseData, disableBatching;
    /** The most events slot 0 keeps; older ones go first. */
    int storageSize = Config.limit * Config.maxEntries;
    /** The batched event types by id: {"<type>": {"batch_size": n, "params": [{"p": name, "batching": 1}, ...]}}. */
    JSONObject eventTypes = new JSONObject();
    final EventQueue eventQueue = new EventQueue();
    /** While paused: the seconds the session waits for the game, and when it ends (ms). */
    public int secondsLeft;
    public long deadline;
    /** 0 stopped, 1 running, 2 paused. */
    private int state;
    /** The session's start (s), its play time before the last resume (s), that resume (ms since boot) and its token. */
    public long sessionStart;
    private long playSeconds;
    private long resumedAt;
    private String sessionToken;
    private EventSender sender;
    final GlobalDeviceIdManager ids = new GlobalDeviceIdManager();
    private final MessageStore store = MessageStore.getInstance();

    /** The events not yet in MessageStore: JsonResult type 0 an event, 2 a batched one, 3 a flush. */
    static final class EventQueue {
        private final Vector events = new Vector();

        synchronized void enqueue(JsonResult event, boolean append) {
            // A batched event put back (append) goes to the end of its slot, as a new one does.
            events.addElement(event);
        }

        synchronized Object[] take() {
            Object[] taken = new Object[events.size()];
            events.copyInto(taken);
            events.removeAllElements();
            return taken;
        }
    }

    /** When the game was installed (s) and the id of this installation. */
    static final class InstallInfo {
        long installTs;
        String installId;
    }

    /**
     * The service of the game's client id (mainClassName); the game's other settings (BNG_def,
     * DL_URL, notif_id) are not the tracking's.
     */
    public static GameEngine create(String mainClassName, String BNG_def, String DL_URL, String notif_id) {
        GameEngine engine = new GameEngine();
        Context context = AppContext.getContext();
        defaultServerUrl = context.getString(R.string.tracking_server);
        engine.enabled = !defaultServerUrl.equals("0");
        engine.clientId = mainClassName == null ? "" : mainClassName;
        engine.deviceVersion = Build.VERSION.RELEASE;
        engine.aid = AppContext.getAndroidId();
        engine.macAddress = AppContext.getHardwareId();
        engine.imei = DeviceInfo.getImei();
        try {
            engine.hdidfv = AppContext.getHdidfv();
        } catch (Exception e) {
            // Before the shop has its context there is no hdidfv.
        }
        // The session's token and start: the events queued before it starts belong to it.
        engine.newSession();
        engine.ids.manager = engine;
        engine.ids.baseUrl = defaultServerUrl;
        engine.ids.clientId = engine.clientId;
        // The global id that an earlier run was given.
        engine.ids.loaded = engine.ids.loadGlobalDeviceIds() && GlobalDeviceIdManager.isValidGdid(engine.ids.gdid);
        engine.gdid = engine.ids.loaded ? engine.ids.gdid : null;
        GlobalDeviceIdManager.initialized = true;
        return engine;
    }

    /** Starts the session, the sender and the global id; a running or paused session goes on. */
    public synchronized void start() {
        if (state != 0) {
            return;
        }
        state = 1;
        if (sessionToken == null) {
            newSession();
        }
        resumedAt = SystemClock.elapsedRealtime();
        trackingActive = true;
        flush();
        sender = new EventSender(this);
        sender.startThread();
    }

    private void newSession() {
        sessionStart = unixTime();
        playSeconds = 0;
        resumedAt = SystemClock.elapsedRealtime();
        sessionToken = UUID.randomUUID().toString();
    }

    /** The game is away: the session waits Config.intervalSeconds for it. */
    public synchronized void pause() {
        if (state == 1) {
            state = 2;
            playSeconds = playSeconds();
            secondsLeft = Config.intervalSeconds;
            deadline = System.currentTimeMillis() + secondsLeft * 1000L;
            flush();
        }
    }

    /** The game is back: the same session if it came within the wait, else a new one. */
    public synchronized void resume() {
        if (state == 2) {
            state = 1;
            if (System.currentTimeMillis() > deadline) {
                newSession();
            }
            resumedAt = SystemClock.elapsedRealtime();
            secondsLeft = 0;
        }
    }

    /** Ends the session; the sender stops once its package is done. */
    public void stop() {
        EventSender stopped;
        synchronized (this) {
            if (state == 0) {
                return;
            }
            playSeconds = playSeconds();
            state = 0;
            sessionToken = null;
            flush();
            stopped = sender;
            sender = null;
        }
        stopped.finishNetwork();
    }

    public int getState() {
        return state;
    }

    /** The seconds played in this session. */
    public synchronized long playSeconds() {
        return playSeconds + (state == 1 ? (SystemClock.elapsedRealtime() - resumedAt) / 1000 : 0);
    }

    String token() {
        return sessionToken;
    }

    public void dispatch(int type, Object[] values) {
        if (!enabled) {
            return;
        }
        try {
            JSONObject kind = eventTypes.optJSONObject("" + type);
            JSONArray params = kind == null ? null : kind.optJSONArray("params");
            JSONObject data = new JSONObject();
            data.put("ver", currentVersion());
            data.put("count", 1);
            data.put("connectivity", connectivity());
            for (int i = 0; i < values.length; i++) {
                data.put(params != null && i < params.length() ? params.getJSONObject(i).getString("p") : "p" + i, values[i]);
            }
            boolean batched = !disableBatching && kind != null && (kind.has("batch_size") || kind.has("pointcut_batch_size"));
            JsonResult event = new JsonResult(type, batched ? 2 : 0);
            event.json.put("type", type);
            event.json.put("token", token());
            event.json.put("ts", unixTime());
            event.json.put("ts_local", Integer.parseInt(localTimestamp()));
            event.json.put("data", data);
            eventQueue.enqueue(event, false);
            flush();
        } catch (Exception e) {
            AppLogger.exception(e);
        }
    }

    /** The game's parameters: "INT:n" a number, "FLOAT:x" a decimal, anything else text. */
    public void dispatchStrings(int type, String[] params) {
        Object[] values = new Object[params.length];
        for (int i = 0; i < params.length; i++) {
            values[i] = params[i];
            try {
                if (params[i].startsWith("INT:")) {
                    values[i] = Long.valueOf(params[i].substring(4));
                } else if (params[i].startsWith("FLOAT:")) {
                    values[i] = Double.valueOf(params[i].substring(6));
                }
            } catch (NumberFormatException e) {
                // Sent as text.
            }
        }
        dispatch(type, values);
    }

    /**
     * Puts the queued events into MessageStore: new events into the package that goes out next
     * (slot 1) while there is none, else into slot 0, which takes its place once it is gone;
     * batched ones into slot 2.
     */
    synchronized void flush() {
        try {
            NetMessage waiting = store.has(1) ? null : store.get(0);
            if (waiting != null) {
                store.save(waiting, 1);
                store.remove(0);
            }
            Object[] events = eventQueue.take();
            for (int i = 0; i < events.length; i++) {
                JsonResult event = (JsonResult) events[i];
                if (event.type == 3) {
                    continue;
                }
                int slot = event.type == 2 ? 2 : store.has(1) ? 0 : 1;
                NetMessage message = store.get(slot);
                if (message == null) {
                    message = newPackage();
                }
                JSONArray list = message.json.getJSONArray("events");
                list.put(event.json);
                if (list.length() > storageSize) {
                    message.json.put("events", AppLogger.removeJsonElement(list, 0));
                }
                store.save(message, slot);
            }
        } catch (Exception e) {
            AppLogger.exception(e);
        }
    }

    private NetMessage newPackage() throws Exception {
        JSONObject json = new JSONObject();
        json.put("uuid", UUID.randomUUID().toString());
        json.put("glot_rev", "320");
        json.put("ver", currentVersion());
        json.put("platform", "android");
        json.put("install_ts", installInfo().installTs);
        json.put("install_id", installInfo().installId);
        json.put("client_id", Encoder.encode(clientId));
        if (aid != null && aid.length() > 0) {
            json.put("aid", Encoder.encode(aid));
        }
        if (imei != null && imei.length() > 0) {
            json.put("imei", Encoder.encode(imei));
        }
        json.put("sn", Encoder.encode(serialNumber()));
        json.put("events", new JSONArray());
        return new NetMessage(json);
    }

    /**
     * Whether EventSender may send: not after the server blocked it, and only once the global id
     * is known or could not be had (GlobalDeviceIdManager.retryLimit asks, Config.retryDelayMs apart). Carries
     * out the server's order to erase the stored events.
     */
    boolean isReady() {
        if (eraseData) {
            eraseData = false;
            store.remove(0);
            store.remove(1);
            store.remove(2);
        }
        if (blockSending) {
            return false;
        }
        if (gdid == null && ids.enabled) {
            HttpConnection request = ids.request;
            if (ids.state == 1 && request.responseCode != 0) {
                String body = request.responseBody == null ? "" : request.responseBody.trim();
                if (request.responseCode == 200 && GlobalDeviceIdManager.isValidGdid(body)) {
                    ids.gdid = gdid = body;
                    ids.saveGlobalDeviceIds();
                    ids.saved = true;
                    ids.state = 2;
                } else {
                    ids.errorCode = request.responseCode;
                    ids.state = 3;
                    reportError(ids.errorCode, "[GDID]: (!) No global id, status " + request.responseCode, "N/A");
                }
            }
            if (ids.state != 1 && ids.requestType < GlobalDeviceIdManager.retryLimit && SystemClock.elapsedRealtime() >= ids.timestamp) {
                ids.requestType++;
                ids.timestamp = SystemClock.elapsedRealtime() + Config.retryDelayMs;
                ids.assignGlobalId();
            }
            return ids.state == 3 && ids.requestType >= GlobalDeviceIdManager.retryLimit;
        }
        return true;
    }

    void reportError(int code, String message, String uuid) {
        AppLogger.error("[" + code + "] " + message + " (package " + uuid + ")");
    }

    /** The events of another game version are sent as the current one's. */
    void translateEvent(JSONObject event) {
        try {
            event.getJSONObject("data").put("ver", currentVersion());
        } catch (Exception e) {
            AppLogger.exception(e);
        }
    }

    /** The federation's access token, once its authorisation has given one. */
    String fedAccessToken() {
        return com.solsatra.federation.Federation.getAccessToken();
    }

    static boolean isFederated() {
        return com.solsatra.federation.Federation.getAccessToken() != null;
    }

    static String encrypt(String data, String key) {
        return TeaCipher.encryptHex(data, key);
    }

    static String decrypt(String data, String key) {
        return TeaCipher.decryptHex(data, key);
    }

    static String serialNumber() {
        return AppContext.getSerial();
    }

    /** The game's version name. */
    static String currentVersion() {
        try {
            Context context = AppContext.getContext();
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    static long unixTime() {
        return System.currentTimeMillis() / 1000L;
    }

    /** The local time in seconds: the Unix time moved by the time zone. */
    static String localTimestamp() {
        long now = System.currentTimeMillis();
        return "" + (now + TimeZone.getDefault().getOffset(now)) / 1000L;
    }

    /** The first start's time and an id made then, kept in the preferences "glot". */
    static synchronized InstallInfo installInfo() {
        if (install == null) {
            SharedPreferences prefs = AppContext.getContext().getSharedPreferences("glot", 0);
            if (!prefs.contains("install_id")) {
                prefs.edit().putLong("install_ts", AppContext.getInstallTime() / 1000L).putString("install_id", UUID.randomUUID().toString()).commit();
            }
            install = new InstallInfo();
            install.installTs = prefs.getLong("install_ts", 0);
            install.installId = prefs.getString("install_id", "");
        }
        return install;
    }

    /** The kind of network the device is on ("wifi", "mobile", ...), or "none". */
    static String connectivity() {
        try {
            NetworkInfo info = ((ConnectivityManager) AppContext.getContext().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            return info != null && info.isConnected() ? info.getTypeName().toLowerCase() : "none";
        } catch (Exception e) {
            return "none";
        }
    }
}
