package tracking;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the tracking server, which can't be had: HTTP on 127.0.0.1:8949, where the
 * game's setting tracking_server points. A POST is a package of events: it answers 200 and keeps
 * the events, or refuses the package with the tracking's status codes: 989 not JSON, 998 headers
 * missing (uuid, ver, platform, ts), 997 no events array, 996 an event without type or data, 999
 * a ts more than a day off its clock, 994 while it shuts down, 990-993 a game
 * version its admin blocked (993 disable and erase, 992 erase, 991 stop, 990 reject). While busy it
 * asks the sender to wait (Retry-After). A GET of /assign_global_id/ gives the device (by its aid,
 * hdidfv, imei, mac and sn) its global id, a number, the same on each ask.
 */
public final class TrackingServer {
    public static final int PORT = 8949;
    /** Each request, as "POST <status>" or "GET <path>", in the order they came. */
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    /** The packages and events it took. */
    public static final List<JSONObject> packages = Collections.synchronizedList(new ArrayList<JSONObject>());
    public static final List<JSONObject> events = Collections.synchronizedList(new ArrayList<JSONObject>());
    /** The global ids given, by device. */
    public static final Map<String, String> globalIds = new HashMap<>();
    /** Blocked game versions and how (990-993). */
    public static final Map<String, Integer> blockedVersions = new HashMap<>();
    /** Whether it shuts down, and the seconds it asks senders to wait. */
    public static boolean shuttingDown;
    public static int busySeconds;
    private static HttpServer server;

    /** Starts it, once; while another run on this machine holds the port, it waits (up to 60 s). */
    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        server = standin.Loopback.bind(PORT);
        server.createContext("/", TrackingServer::serve);
        server.start();
    }

    /** Forgets the run and its settings. */
    public static synchronized void reset() {
        calls.clear();
        packages.clear();
        events.clear();
        globalIds.clear();
        blockedVersions.clear();
        shuttingDown = false;
        busySeconds = 0;
    }

    private static void serve(HttpExchange exchange) {
        int status;
        String reply = "";
        try {
            if (exchange.getRequestMethod().equals("POST")) {
                status = take(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
                calls.add("POST " + status);
                if (status == 200 && busySeconds > 0) {
                    exchange.getResponseHeaders().set("Retry-After", "" + busySeconds);
                }
            } else if (exchange.getRequestURI().getPath().equals("/assign_global_id/")) {
                calls.add("GET /assign_global_id/");
                reply = assign(exchange.getRequestURI().getRawQuery());
                status = 200;
            } else {
                status = 404;
            }
        } catch (Exception e) {
            status = 500;
        }
        standin.Loopback.send(exchange, status, reply);
    }

    private static synchronized int take(String body) {
        JSONObject json;
        try {
            json = new JSONObject(body);
        } catch (Exception e) {
            return 989;
        }
        if (!json.has("uuid") || !json.has("ver") || !json.has("platform") || !json.has("ts")) {
            return 998;
        }
        JSONArray list = json.optJSONArray("events");
        if (list == null) {
            return 997;
        }
        for (int i = 0; i < list.length(); i++) {
            JSONObject event = list.optJSONObject(i);
            if (event == null || !event.has("type") || event.optJSONObject("data") == null) {
                return 996;
            }
        }
        if (Math.abs(System.currentTimeMillis() / 1000L - json.optLong("ts")) > 86400L) {
            return 999;
        }
        Integer blocked = blockedVersions.get(json.optString("ver"));
        if (blocked != null) {
            return blocked;
        }
        if (shuttingDown) {
            return 994;
        }
        packages.add(json);
        for (int i = 0; i < list.length(); i++) {
            events.add(list.optJSONObject(i));
        }
        return 200;
    }

    /** The device's global id: one more than the last given, made on its first ask. */
    private static synchronized String assign(String query) throws Exception {
        Map<String, String> pairs = new HashMap<>();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int at = pair.indexOf('=');
            if (at > 0) {
                pairs.put(pair.substring(0, at), URLDecoder.decode(pair.substring(at + 1), "UTF-8"));
            }
        }
        String device = pairs.get("aid") + "|" + pairs.get("hdidfv") + "|" + pairs.get("imei") + "|" + pairs.get("mac") + "|" + pairs.get("sn");
        String id = globalIds.get(device);
        if (id == null) {
            id = "" + (1000000001L + globalIds.size());
            globalIds.put(device, id);
        }
        return id;
    }
}
