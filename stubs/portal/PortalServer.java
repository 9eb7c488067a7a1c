package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the game portal's server (its "tcq" API), which can't be had: HTTP on
 * 127.0.0.1:8948, where the game's setting game_portal points. It keeps the players' profiles
 * (with etags), their fights, the leaderboard and the alliances (groups) in memory for the run, and
 * answers JSON whose "code" is 200 or the portal's error codes: 602 a save on a stale etag, 606 an
 * empty access token or a player already in an alliance, 1105 nothing found (no profile, no
 * opponent, no account). An unknown call is an HTTP 404. The bodies of profile/init and
 * profile/save come Base64-encoded.
 */
public final class PortalServer {
    public static final int PORT = 8948;
    /** Each call, as "controller/action", in the order they came. */
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    public static final Map<String, JSONObject> profiles = new HashMap<>();
    static final Map<String, String> etags = new HashMap<>();
    /** Fights begun: attacker, defender and whether it ended. */
    public static final List<JSONObject> fights = new ArrayList<>();
    public static final Map<String, JSONObject> leaderboard = new LinkedHashMap<>();
    public static final Map<String, JSONObject> groups = new LinkedHashMap<>();
    private static HttpServer server;
    private static int etagCount;

    /** Starts it, once; while another run on this machine holds the port, it waits (up to 60 s). */
    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        server = standin.Loopback.bind(PORT);
        server.createContext("/", PortalServer::serve);
        server.start();
    }

    /** Forgets the run. */
    public static synchronized void reset() {
        calls.clear();
        profiles.clear();
        etags.clear();
        fights.clear();
        leaderboard.clear();
        groups.clear();
    }

    private static void serve(HttpExchange exchange) {
        int status = 200;
        String reply;
        try {
            Map<String, String> query = parse(exchange.getRequestURI().getRawQuery(), false);
            String call = query.get("__controller") + "/" + query.get("__action");
            calls.add(call);
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            boolean base64 = call.equals("profile/init") || call.equals("profile/save");
            query.putAll(parse(body.toString("UTF-8"), base64));
            JSONObject answer = exchange.getRequestURI().getPath().equals("/index.php") && "tcq".equals(query.get("__module")) ? answer(call, query) : null;
            if (answer == null) {
                status = 404;
                reply = "no such call";
            } else {
                reply = answer.has("code") ? answer.toString() : answer.put("code", 200).toString();
            }
        } catch (Exception e) {
            status = 500;
            reply = e.toString();
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        standin.Loopback.send(exchange, status, reply);
    }

    /** The pairs of a query or form body; Base64 values are decoded as such (raw "+", "/" and "="). */
    private static Map<String, String> parse(String text, boolean base64) throws Exception {
        Map<String, String> pairs = new HashMap<>();
        for (String pair : text == null ? new String[0] : text.split("&")) {
            int at = pair.indexOf('=');
            if (at > 0 && !pair.startsWith("visibility=")) {
                String value = pair.substring(at + 1);
                pairs.put(URLDecoder.decode(pair.substring(0, at), "UTF-8"), base64 ? new String(Base64.getDecoder().decode(value), "UTF-8") : URLDecoder.decode(value, "UTF-8"));
            }
        }
        return pairs;
    }

    private static JSONObject code(int code) throws Exception {
        return new JSONObject().put("code", code);
    }

    private static String credential(Map<String, String> query, String prefix) {
        return query.get(prefix + "credential_type") + ":" + query.get(prefix + "credential_name");
    }

    private static synchronized JSONObject answer(String call, Map<String, String> query) throws Exception {
        if ("".equals(query.get("access_token"))) {
            return code(606);
        }
        String me = credential(query, "");
        switch (call) {
            case "tick/tick":
            case "pvp/saveFightResult":
                return new JSONObject();
            case "profile/init":
                return store(me, new JSONObject(query.get("object")));
            case "profile/get": {
                String who = credential(query, "");
                JSONObject profile = profiles.get(who);
                return profile == null ? code(1105) : new JSONObject().put(query.get("selector"), profile).put("etag", etags.get(who));
            }
            case "profile/save":
                if (profiles.containsKey(me) && !etags.get(me).equals(query.get("etag"))) {
                    return code(602);
                }
                return store(me, new JSONObject(query.get("object")));
            case "profile/addMult": {
                JSONObject profile = profiles.get(me);
                if (profile == null) {
                    return code(1105);
                }
                add(profile, new JSONObject(query.get("_add_selector_array")));
                etags.put(me, "e" + ++etagCount);
                return new JSONObject();
            }
            case "pvp/beginFightByLeIn":
                return beginFight(me, query);
            case "pvp/endFight":
                for (JSONObject fight : fights) {
                    if (fight.getString("attacker").equals(me) && fight.getString("defender").equals(credential(query, "opponent_")) && !fight.getBoolean("ended")) {
                        fight.put("ended", true);
                        return new JSONObject();
                    }
                }
                return code(1105);
            case "leaderboard/postEntry":
                leaderboard.put(me, entry(me, query));
                return new JSONObject();
            case "leaderboard/retrieveEntry": {
                // An alliance's board is its members' (their last posted entries); any other name
                // is the game's board.
                JSONObject named = groups.get(query.get("name"));
                List<JSONObject> entries = new ArrayList<>();
                if (named != null) {
                    for (int i = 0; i < named.getJSONArray("members").length(); i++) {
                        JSONObject member = named.getJSONArray("members").getJSONObject(i);
                        entries.add(leaderboard.getOrDefault(member.getString("credential"), member));
                    }
                } else {
                    entries.addAll(leaderboard.values());
                }
                entries.sort((a, b) -> Long.compare(b.optLong("score"), a.optLong("score")) * ("asc".equals(query.get("sort")) ? -1 : 1));
                return new JSONObject().put("entries", page(entries, query));
            }
            case "osiris/createGroup": {
                if (groupOf(me) != null) {
                    return code(606);
                }
                JSONObject created = new JSONObject().put("id", "g" + (groups.size() + 1)).put("members", new JSONArray().put(entry(me, query)));
                for (Map.Entry<String, String> pair : query.entrySet()) {
                    if (!pair.getKey().startsWith("__") && !pair.getKey().contains("credential") && !pair.getKey().equals("access_token") && !pair.getKey().equals("score")) {
                        created.put(pair.getKey(), pair.getValue());
                    }
                }
                groups.put(created.getString("id"), created);
                return new JSONObject().put("group", created);
            }
            case "osiris/listGroup": {
                List<JSONObject> listed = new ArrayList<>();
                for (JSONObject each : groups.values()) {
                    if (each.optString("category").equals(query.get("category"))) {
                        listed.add(each);
                    }
                }
                return new JSONObject().put("groups", page(listed, query));
            }
            case "janus/getAccountInfo": {
                JSONObject profile = profiles.get(credential(query, "target_"));
                return profile == null ? code(1105) : new JSONObject().put("account", fields(profile, query.get("include_fields"), credential(query, "target_")));
            }
            default:
                return null;
        }
    }

    private static JSONObject store(String credential, JSONObject profile) throws Exception {
        profiles.put(credential, profile);
        etags.put(credential, "e" + ++etagCount);
        return new JSONObject().put("etag", etags.get(credential));
    }

    /** Adds the numbers of the tree to the profile's values on the same paths; a value kept as JSON text stays text. */
    private static void add(JSONObject target, JSONObject values) throws Exception {
        for (Iterator<String> keys = values.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = values.get(key);
            Object held = target.opt(key);
            if (value instanceof JSONObject) {
                boolean text = held instanceof String;
                JSONObject inner = held instanceof JSONObject ? (JSONObject) held : text ? new JSONObject((String) held) : new JSONObject();
                add(inner, (JSONObject) value);
                target.put(key, text ? inner.toString() : inner);
            } else {
                long sum = Long.parseLong(String.valueOf(value)) + (held == null ? 0 : Long.parseLong(String.valueOf(held)));
                target.put(key, held instanceof String ? (Object) String.valueOf(sum) : (Object) sum);
            }
        }
    }

    /** An opponent for a fight: the one named, else the unshielded player whose influence (_in) is nearest. */
    private static JSONObject beginFight(String me, Map<String, String> query) throws Exception {
        String chosen = credential(query, "opponent_");
        if (!profiles.containsKey(chosen)) {
            chosen = null;
            long now = System.currentTimeMillis() / 1000;
            long influence = query.get("integration") == null ? 0 : Long.parseLong(query.get("integration"));
            for (Map.Entry<String, JSONObject> each : profiles.entrySet()) {
                JSONObject profile = each.getValue();
                boolean free = !each.getKey().equals(me) && profile.optLong("_sh_e") <= now;
                if (free && (chosen == null || Math.abs(profile.optLong("_in") - influence) < Math.abs(profiles.get(chosen).optLong("_in") - influence))) {
                    chosen = each.getKey();
                }
            }
        }
        if (chosen == null) {
            return code(1105);
        }
        fights.add(new JSONObject().put("attacker", me).put("defender", chosen).put("ended", false));
        return new JSONObject().put("opponent", fields(profiles.get(chosen), query.get("include_fields"), chosen));
    }

    private static JSONObject fields(JSONObject profile, String include, String credential) throws Exception {
        JSONObject picked = new JSONObject();
        for (String field : include == null ? new String[0] : include.split(",")) {
            picked.put(field, field.equals("credential") ? credential : profile.opt(field));
        }
        return picked;
    }

    private static JSONObject entry(String credential, Map<String, String> query) throws Exception {
        return new JSONObject().put("credential", credential).put("score", Long.parseLong(query.getOrDefault("score", "0")))
                .put("display_name", query.getOrDefault("display_name", "")).put("level", query.getOrDefault("level", ""));
    }

    private static JSONArray page(List<JSONObject> items, Map<String, String> query) {
        int offset = Integer.parseInt(query.getOrDefault("offset", "0"));
        int limit = Integer.parseInt(query.getOrDefault("limit", "100"));
        JSONArray out = new JSONArray();
        for (int i = offset; i < items.size() && out.length() < limit; i++) {
            out.put(items.get(i));
        }
        return out;
    }

    private static JSONObject groupOf(String credential) throws Exception {
        for (JSONObject group : groups.values()) {
            JSONArray members = group.getJSONArray("members");
            for (int i = 0; i < members.length(); i++) {
                if (members.getJSONObject(i).getString("credential").equals(credential)) {
                    return group;
                }
            }
        }
        return null;
    }
}
