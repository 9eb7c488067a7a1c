/*
 * Answers Graph requests from an in-memory JSON of users kept in static fields. start replaces
 * those users, and signIn, answer and dialog read and change them under the class lock. signIn
 * hands out the tokens that answer and dialog look up, and posts are appended onto the user
 * objects themselves. Unlike the real Graph, it serves plain HTTP on the loopback address and
 * answers only GET there, and its pictures are generated rather than stored.
 */
package com.facebook;

import android.os.Bundle;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for Facebook's Graph (a sign-in service that can't be had here). It answers the SDK
 * stand-in's requests and web dialogs in the Graph's reply shapes, from the users that the run
 * gives it (start), and serves the same Graph, and the users' pictures, over HTTP on 127.0.0.1 for
 * the game's own downloads. The run's JSON: "me" (the id of the user who signs in), "users" (by id:
 * name, first_name, last_name, middle_name, locale, installed, score, the urls of the achievements
 * earned, and "friends", a list of ids) and "achievements" (the application's: id, url, title).
 * Posts are kept on the users: an achievement (the Open Graph action games:achieves) adds to theirs,
 * any other edge (feed, other actions, apprequests) is a list of what was posted.
 */
public final class StandInGraph implements HttpHandler {
    private static final Pattern NUMBER = Pattern.compile("\\d+");
    private static JSONObject graph = new JSONObject();
    private static String url;
    /** The tokens given out: the user, the application and the permissions granted. */
    private static final Map<String, Grant> grants = new HashMap<String, Grant>();

    private static final class Grant {
        String user;
        String application;
        final Set<String> permissions = new HashSet<String>();
    }

    /** Takes the run's users and starts the HTTP Graph; returns its URL, ending with "/". */
    public static synchronized String start(String json) throws IOException, JSONException {
        graph = new JSONObject(json);
        grants.clear();
        if (url == null) {
            // Port 0 lets the system pick a free port; the server is made once per process, and
            // later starts only swap the users and tokens.
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", new StandInGraph());
            server.start();
            url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        }
        return url;
    }

    /** Signs the run's user in to the application with more permissions; null when there is no user. */
    static synchronized String signIn(String application, String token, List<String> permissions) {
        String user = graph.optString("me", null);
        if (user == null) {
            return null;
        }
        Grant grant = grants.get(token);
        if (grant == null) {
            grant = new Grant();
            // An unknown or null token gets a fresh random one, so the token passed in is kept
            // only when it was already granted.
            token = UUID.randomUUID().toString();
            grants.put(token, grant);
        }
        grant.user = user;
        grant.application = application;
        // Every permission asked for is granted at once, with no consent step, and adds to those
        // granted before.
        grant.permissions.addAll(permissions);
        return token;
    }

    /** The Graph's reply to a request: GET reads a user, an edge of one, or an application's scores; POST publishes. */
    static synchronized JSONObject answer(String token, String path, Bundle parameters, String method) {
        try {
            Grant grant = grants.get(token);
            // An application token, "<application id>|<secret>", reads what is public.
            if (grant == null && token != null && token.indexOf('|') > 0) {
                grant = new Grant();
                grant.application = token.substring(0, token.indexOf('|'));
            }
            if (grant == null) {
                return error(190, "Invalid OAuth access token.");
            }
            String[] parts = path.split("/", 2);
            String id = parts[0].equals("me") ? grant.user : parts[0];
            String edge = parts.length > 1 ? parts[1] : null;
            if (id == null) {
                return error(2500, "An active access token must be used to query information about the current user.");
            }
            JSONArray data = new JSONArray();
            if (id.equals(grant.application) && "scores".equals(edge)) {
                score(grant.user, grant, data);
                JSONArray friends = user(grant.user).optJSONArray("friends");
                for (int i = 0; friends != null && i < friends.length(); i++) {
                    score(friends.getString(i), grant, data);
                }
                return new JSONObject().put("data", data);
            }
            JSONObject user = graph.getJSONObject("users").optJSONObject(id);
            if (user == null) {
                return error(803, "(#803) Some of the aliases you requested do not exist: " + id);
            }
            if (method.equals("POST")) {
                return publish(grant, id, user, edge, parameters);
            }
            if (edge == null) {
                return fields(id, user, parameters.getString("fields", "id,name"));
            }
            if (edge.equals("friends") || edge.equals("invitable_friends")) {
                JSONArray friends = user.optJSONArray("friends");
                // Without user_friends the list comes back empty rather than as an error; friends
                // keeps those with installed true, and invitable_friends keeps the rest.
                for (int i = 0; friends != null && grant.permissions.contains("user_friends") && i < friends.length(); i++) {
                    JSONObject friend = user(friends.getString(i));
                    if (friend.optBoolean("installed") == edge.equals("friends")) {
                        data.put(fields(friends.getString(i), friend, parameters.getString("fields", "id,name")));
                    }
                }
            } else if (edge.equals("scores")) {
                score(id, grant, data);
            } else if (edge.equals("achievements")) {
                JSONArray earned = user.optJSONArray("achievements");
                for (int i = 0; earned != null && i < earned.length(); i++) {
                    JSONObject achievement = achievement(earned.getString(i));
                    data.put(new JSONObject().put("id", id + "_" + achievement.getString("id")).put("type", "games.achieves")
                            .put("from", new JSONObject().put("id", id).put("name", user.optString("name")))
                            .put("application", new JSONObject().put("id", grant.application))
                            .put("data", new JSONObject().put("achievement", achievement.put("type", "game.achievement"))));
                }
            } else {
                return error(2500, "Unknown path components: /" + edge);
            }
            return new JSONObject().put("data", data);
        } catch (JSONException e) {
            return error(1, e.getMessage());
        }
    }

    private static JSONObject publish(Grant grant, String id, JSONObject user, String edge, Bundle parameters) throws JSONException {
        if (!id.equals(grant.user) || !grant.permissions.contains("publish_actions")) {
            return error(200, "(#200) Requires extended permission: publish_actions");
        }
        if ("games:achieves".equals(edge)) {
            String achievement = parameters.getString("achievement");
            if (achievement(achievement) == null) {
                return error(3502, "Object at achievement URL is not of type game.achievement");
            }
            user.append("achievements", achievement);
            return new JSONObject().put("success", true);
        }
        if (edge == null) {
            return error(2500, "Unknown path components");
        }
        return new JSONObject().put("id", post(id, edge, parameters));
    }

    /** A web dialog sent by the user: the requests page sends to the friends given (none: no request), the feed page posts. */
    public static synchronized Bundle dialog(String token, String action, Bundle parameters) {
        Grant grant = grants.get(token);
        if (grant == null) {
            throw new FacebookException("Attempted to use a session that was not open.");
        }
        Bundle result = new Bundle();
        try {
            if (action.equals("feed")) {
                result.putString("post_id", post(grant.user, "feed", parameters));
                return result;
            }
            String to = parameters.getString("to", parameters.getString("suggestions"));
            if (to != null) {
                String[] ids = to.split(",");
                for (int i = 0; i < ids.length; i++) {
                    if (user(ids[i]) == null) {
                        throw new FacebookServiceException(400, 100, "OAuthException", "Invalid recipient: " + ids[i]);
                    }
                    result.putString("request", post(ids[i], "apprequests", parameters));
                    result.putString("to[" + i + "]", ids[i]);
                }
            }
            return result;
        } catch (JSONException e) {
            throw new FacebookException(e.getMessage());
        }
    }

    private static String post(String id, String edge, Bundle parameters) throws JSONException {
        JSONObject post = new JSONObject();
        for (String key : parameters.keySet()) {
            post.put(key, String.valueOf(parameters.get(key)));
        }
        JSONObject user = user(id);
        user.append(edge, post);
        // The post id is the user id, an underscore and the count of posts on that edge, so the
        // third post of user 7 is 7_3.
        return id + "_" + user.getJSONArray(edge).length();
    }

    private static JSONObject user(String id) throws JSONException {
        return graph.getJSONObject("users").optJSONObject(id);
    }

    private static JSONObject achievement(String url) throws JSONException {
        JSONArray achievements = graph.optJSONArray("achievements");
        for (int i = 0; achievements != null && i < achievements.length(); i++) {
            if (achievements.getJSONObject(i).getString("url").equals(url)) {
                return new JSONObject(achievements.getJSONObject(i).toString());
            }
        }
        return null;
    }

    private static void score(String id, Grant grant, JSONArray data) throws JSONException {
        JSONObject user = user(id);
        if (user != null && user.has("score")) {
            data.put(new JSONObject().put("user", new JSONObject().put("id", id).put("name", user.optString("name")))
                    .put("score", user.getInt("score")).put("application", new JSONObject().put("id", grant.application)));
        }
    }

    /** The fields asked for that the user has ("installed" only when true); picture.width(W).height(H) gives the picture's URL. */
    private static JSONObject fields(String id, JSONObject user, String fields) throws JSONException {
        JSONObject reply = new JSONObject().put("id", id);
        for (String field : fields.split(",")) {
            if (field.startsWith("picture")) {
                Matcher size = NUMBER.matcher(field);
                String width = size.find() ? size.group() : "50";
                String height = size.find() ? size.group() : width;
                reply.put("picture", new JSONObject().put("data", new JSONObject().put("url", url + id + "/picture?width=" + width + "&height=" + height)
                        .put("width", Integer.parseInt(width)).put("height", Integer.parseInt(height)).put("is_silhouette", false)));
            } else if (user.has(field) && !field.equals("id") && (!field.equals("installed") || user.optBoolean(field))) {
                reply.put(field, user.get(field));
            }
        }
        return reply;
    }

    private static JSONObject error(int code, String message) {
        try {
            return new JSONObject().put("error", new JSONObject().put("message", message).put("type", "OAuthException").put("code", code));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** GET /<path>?access_token=...&fields=... answers as the Graph; GET /<id>/picture?width=W&height=H is the user's picture, a PNG of one colour. */
    @Override
    public void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String path = uri.getPath().substring(1);
        Bundle query = new Bundle();
        for (String pair : uri.getRawQuery() == null ? new String[0] : uri.getRawQuery().split("&")) {
            String[] nameValue = pair.split("=", 2);
            query.putString(URLDecoder.decode(nameValue[0], "UTF-8"), nameValue.length > 1 ? URLDecoder.decode(nameValue[1], "UTF-8") : "");
        }
        int status = 200;
        byte[] body;
        if (path.endsWith("/picture")) {
            String id = path.substring(0, path.indexOf('/'));
            BufferedImage picture = new BufferedImage(Integer.parseInt(query.getString("width", "50")), Integer.parseInt(query.getString("height", "50")), BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics2D graphics = picture.createGraphics();
            // Each user gets one fixed colour from their id's hash instead of a photo.
            graphics.setColor(new Color(Color.HSBtoRGB((id.hashCode() % 360) / 360f, 0.6f, 0.9f)));
            graphics.fillRect(0, 0, picture.getWidth(), picture.getHeight());
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(picture, "png", png);
            body = png.toByteArray();
            exchange.getResponseHeaders().set("Content-Type", "image/png");
        } else {
            JSONObject reply = answer(query.getString("access_token"), path, query, "GET");
            status = reply.has("error") ? 400 : 200;
            body = reply.toString().getBytes("UTF-8");
            exchange.getResponseHeaders().set("Content-Type", "application/json");
        }
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
