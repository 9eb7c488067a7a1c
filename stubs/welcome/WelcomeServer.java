package welcome;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the welcome-page host and the redirect (IGP) server, which can't be had: HTTP on
 * 127.0.0.1:8950, where the settings welcome_url and igp_redirect_host point. /welcome/ decrypts
 * the query it is sent (data=..., with the game's url_cipher_key) and answers a page for that game,
 * language and size, with a link back to /redir/; /redir/ records each call and answers a redirect
 * to the page that the "from" game's store would show.
 */
public final class WelcomeServer {
    public static final int PORT = 8950;
    /** Each call's path and (decrypted) query, in the order they came. */
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    private static HttpServer server;

    public static synchronized void start(String cipherKey) throws Exception {
        if (server != null) {
            return;
        }
        server = standin.Loopback.bind(PORT);
        server.createContext("/welcome/", exchange -> {
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            if (!query.containsKey("data")) {
                answer(exchange, 400, "no data");
                return;
            }
            String plain = decrypt(cipherKey, query.get("data"));
            calls.add("/welcome/ " + plain);
            Map<String, String> values = query(plain);
            answer(exchange, 200, "<html><body style=\"width:" + values.get("width") + "px;height:" + values.get("height") + "px\">"
                    + "<h1>" + values.get("game") + " " + values.get("ver") + " (" + values.get("lang") + ")</h1>"
                    + "<a href=\"link:http://127.0.0.1:" + PORT + "/redir/?from=" + values.get("game") + "\">More</a></body></html>");
        });
        server.createContext("/redir/", exchange -> {
            calls.add("/redir/ " + exchange.getRequestURI().getRawQuery());
            exchange.getResponseHeaders().add("Location", "http://127.0.0.1:" + PORT + "/store/" + query(exchange.getRequestURI().getRawQuery()).get("from"));
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
        });
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static String decrypt(String key, String data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"));
            return new String(cipher.doFinal(Base64.getUrlDecoder().decode(data)), "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    private static Map<String, String> query(String raw) throws java.io.UnsupportedEncodingException {
        Map<String, String> values = new LinkedHashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    values.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return values;
    }

    private static void answer(HttpExchange exchange, int code, String body) {
        exchange.getResponseHeaders().add("Content-Type", "text/html");
        standin.Loopback.send(exchange, code, body);
    }
}
