package federation;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Stand-in for the federation's servers and the push service, which can't be had: HTTP on
 * 127.0.0.1:8951, where the game's setting federation_config_url points. /config/IDENTITY (Eve)
 * gives the services' URLs, all on this server; /pandora/locate/SERVICE (Pandora) gives the URL
 * of the authorisation (auth), push and asset services; /janus/authorize (Janus) gives an access
 * token for a client id, user name and password; /push/users/USER/register registers a user who
 * holds a token, and /push/messages/ID answers whether the push service sent that message (send);
 * /iris/assets/NAME (Iris) serves the assets put in assets. Anything else is an HTTP 404, a
 * request without what it needs a 400 or 401.
 */
public final class FederationServer {
    public static final int PORT = 8951;
    static final String URL = "http://127.0.0.1:" + PORT;
    /** Each request's path, in the order they came. */
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    /** The access tokens given, with the user each was given to. */
    public static final Map<String, String> tokens = Collections.synchronizedMap(new HashMap<String, String>());
    public static final Set<String> registered = Collections.synchronizedSet(new java.util.HashSet<String>());
    /** The messages sent: push id to user. */
    public static final Map<String, String> messages = Collections.synchronizedMap(new HashMap<String, String>());
    public static final Map<String, String> assets = Collections.synchronizedMap(new HashMap<String, String>());
    /** A service that the config leaves out, or null. */
    public static String configLacks;
    private static HttpServer server;

    /** Starts it, once; while another run on this machine holds the port, it waits (up to 60 s). */
    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        server = standin.Loopback.bind(PORT);
        server.createContext("/", FederationServer::serve);
        server.start();
    }

    /** Forgets the run. */
    public static void reset() {
        calls.clear();
        tokens.clear();
        registered.clear();
        messages.clear();
        assets.clear();
        configLacks = null;
    }

    /** The push service sends a message to a registered user: its push id, or null. */
    public static String send(String user) {
        if (!registered.contains(user)) {
            return null;
        }
        String id = UUID.randomUUID().toString();
        messages.put(id, user);
        return id;
    }

    private static void serve(HttpExchange exchange) {
        int status = 200;
        String reply = "";
        try {
            String path = exchange.getRequestURI().getPath();
            calls.add(path);
            String[] p = path.substring(1).split("/");
            Map<String, String> form = new HashMap<>();
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), "UTF-8").split("&")) {
                if (pair.indexOf('=') > 0) {
                    form.put(URLDecoder.decode(pair.substring(0, pair.indexOf('=')), "UTF-8"), URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), "UTF-8"));
                }
            }
            if (p[0].equals("config") && p.length >= 2) {
                JSONObject config = new JSONObject();
                for (String key : new String[]{"gllive-ope", "tapjoy", "offline_items", "game_portal", "status", "crm_iap", "ads_agency", "marketing_site"}) {
                    config.put(key, key.equals(configLacks) ? null : URL + "/" + key + "/");
                }
                reply = config.put("pandora", URL + "/pandora").toString();
            } else if (p[0].equals("pandora") && p.length == 3 && p[1].equals("locate")) {
                String service = p[2].equals("auth") ? "janus" : p[2].equals("push") ? "push" : p[2].equals("asset") ? "iris" : null;
                if (service == null) {
                    status = 404;
                } else {
                    reply = URL + "/" + service;
                }
            } else if (path.equals("/janus/authorize")) {
                if (empty(form.get("client_id")) || empty(form.get("username")) || empty(form.get("password"))) {
                    status = 400;
                } else {
                    String token = UUID.randomUUID().toString();
                    tokens.put(token, form.get("username"));
                    reply = new JSONObject().put("access_token", token).toString();
                }
            } else if (p[0].equals("push") && p.length == 4 && p[1].equals("users") && p[3].equals("register")) {
                if (tokens.get(form.get("access_token")) == null) {
                    status = 401;
                } else {
                    registered.add(p[2]);
                    reply = new JSONObject().put("user", p[2]).toString();
                }
            } else if (p[0].equals("push") && p.length == 3 && p[1].equals("messages") && messages.containsKey(p[2])) {
                reply = new JSONObject().put("user", messages.get(p[2])).toString();
            } else if (p[0].equals("iris") && p.length == 3 && p[1].equals("assets") && assets.containsKey(p[2])) {
                reply = assets.get(p[2]);
            } else {
                status = 404;
            }
        } catch (Exception e) {
            status = 500;
        }
        standin.Loopback.send(exchange, status, reply);
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }
}
