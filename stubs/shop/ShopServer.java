package shop;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the shop's billing server, which can't be had: plain HTTP/1.1 on 127.0.0.1:8947,
 * where the shop's settings (the k_* URLs) point; it takes the raw "|" of the shop's queries as
 * the shop sends them. It serves the catalog feed, checks purchases against its spending limits,
 * and answers every purchase unpaid: "FAILURE|402" to phone billing and prepaid cards, a payment
 * page that ends in "&amp;error=402&amp;message=unpaid" to WAP billing, and "FAILURE|0" to the
 * verification of an order. SMS billing has no server here: the SMS goes to the phone's
 * SmsManager.
 */
public final class ShopServer {
    public static final int PORT = 8947;
    static final String BASE = "http://127.0.0.1:" + PORT;
    /** The most a single purchase may cost, and the seconds one phone must wait between two. */
    static final float MAX_PRICE = 50.0F;
    static final int WAIT_SECONDS = 30;
    /** The key the feed is signed with; without one it goes out unsigned. */
    public static String signingKey;
    /** Each request, as "path?query", in the order they came. */
    public static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    /** The player's credentials that requests carried: "path Credential GLAnonCredentials", "-" for a header not sent. */
    public static final List<String> credentials = Collections.synchronizedList(new ArrayList<String>());
    private static final Map<String, Long> lastPurchase = new HashMap<>();
    private static ServerSocket server;

    /** Starts it, once; while another run on this machine holds the port, it waits (up to 60 s). */
    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        server = standin.Loopback.bind(PORT, address -> new ServerSocket(PORT, 50, address.getAddress()));
        Thread accept = new Thread(() -> {
            while (true) {
                try {
                    Socket socket = server.accept();
                    new Thread(() -> serve(socket)).start();
                } catch (IOException e) {
                    return;
                }
            }
        });
        accept.setDaemon(true);
        accept.start();
    }

    /** One request: "GET target HTTP/1.1", its headers, and one answer, after which it closes. */
    private static void serve(Socket socket) {
        try (Socket s = socket) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "ISO-8859-1"));
            String target = in.readLine().split(" ")[1];
            Map<String, String> headers = new HashMap<>();
            for (String line; (line = in.readLine()) != null && !line.isEmpty(); ) {
                int colon = line.indexOf(':');
                headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
            }
            int mark = target.indexOf('?');
            String path = mark < 0 ? target : target.substring(0, mark);
            String query = mark < 0 ? "" : target.substring(mark + 1);
            requests.add(path + "?" + query);
            if (headers.containsKey("credential") || headers.containsKey("glanoncredentials")) {
                credentials.add(path + " " + headers.getOrDefault("credential", "-") + " " + headers.getOrDefault("glanoncredentials", "-"));
            }
            handle(s.getOutputStream(), path, query, headers);
        } catch (Exception e) {
            // The client went away, or sent no request.
        }
    }

    private static void handle(OutputStream out, String path, String query, Map<String, String> headers) throws IOException {
        switch (path) {
            case "/feed":
                feed(out, headers);
                break;
            case "/limits":
                limits(out, query.substring(query.indexOf('|') + 1).split("\\|"));
                break;
            case "/wap":
                if (query.contains("content_id=")) {
                    // The payment page: with nothing paid it ends on its error page.
                    send(out, 302, "Location: " + BASE + "/wap/result?order=" + UUID.randomUUID() + "&error=402&message=unpaid\r\n", "");
                } else {
                    // The page's session key, wrapped as a JSON list.
                    send(out, 200, "", "[\"" + UUID.randomUUID().toString().replace("-", "") + "\"]");
                }
                break;
            case "/wap/result":
                send(out, 200, "", "<html><body>Not paid.</body></html>");
                break;
            case "/purchase":
            case "/card":
            case "/card/check":
                send(out, 200, "", "FAILURE|402");
                break;
            case "/verify":
                send(out, 200, "", "FAILURE|0");
                break;
            default:
                send(out, 404, "", "");
        }
    }

    private static void feed(OutputStream out, Map<String, String> headers) throws IOException {
        String body = feedXml();
        String extra = "";
        String nonce = headers.get("x-app-nounce");
        if (signingKey != null && nonce != null) {
            extra += "X-InApp-Hash: " + hmac(signingKey, nonce + body) + "\r\n";
        }
        byte[] bytes = body.getBytes("UTF-8");
        String encoding = headers.get("accept-encoding");
        if (encoding != null && encoding.contains("gzip")) {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            GZIPOutputStream zip = new GZIPOutputStream(zipped);
            zip.write(bytes);
            zip.close();
            bytes = zipped.toByteArray();
            extra += "Content-Encoding: gzip\r\n";
        }
        send(out, 200, extra, bytes);
    }

    /** b=validatelimits|item|price|currency|lang|paymentKey */
    private static void limits(OutputStream out, String[] fields) throws IOException {
        float price = Float.parseFloat(fields[1]);
        String key = fields[4];
        long now = System.currentTimeMillis();
        Long last;
        synchronized (lastPurchase) {
            last = lastPurchase.get(key);
            if (price <= MAX_PRICE && (last == null || now - last >= WAIT_SECONDS * 1000L)) {
                lastPurchase.put(key, now);
                send(out, 200, "", "OK");
                return;
            }
        }
        if (price > MAX_PRICE) {
            send(out, 403, "", "{\"code\":1,\"message\":\"This purchase is over your spending limit.\"}");
        } else {
            long wait = WAIT_SECONDS - (now - last) / 1000L;
            send(out, 429, "", "{\"code\":2,\"message\":\"Too many purchases: wait " + wait + " s.\",\"next_transaction_time\":" + (last / 1000L + WAIT_SECONDS) + ",\"seconds_before_next_transaction\":" + wait + "}");
        }
    }

    /** The catalog: one item for each kind of billing the game knows, priced in US dollars. */
    static String feedXml() {
        return "<shop version=\"1\" status=\"0\" billing_type=\"0\" partner=\"10\" validation=\"" + BASE + "/limits\" info=\"0\" note=\"1800\" cash_order=\"0,1,2\" coin_order=\"0,1\">"
                + "<text name=\"tnc_title\">Terms of sale</text><text name=\"legal\">Prices include taxes.</text>"
                + item("cash", 0, "101", "Cash", 500, "<billing method=\"http\" url=\"" + BASE + "/purchase\" storeId=\"1\"" + price("0.99"))
                + item("cash", 1, "102", "Cash", 1200, "<billing method=\"sms\" shortCode=\"12345\" orderPrefix=\"BUY\" itemCode=\"102\" type=\"1\"" + price("1.99"))
                + item("cash", 2, "103", "Cash", 3000, "<billing method=\"card\" url=\"" + BASE + "/card\" checkUrl=\"" + BASE + "/card/check\" cardType=\"1\" cardAmount=\"5\"" + price("4.99"))
                + item("coin", 0, "201", "Coins", 50, "<billing method=\"wap_cc\" url=\"" + BASE + "/wap?kind=cc\"" + price("2.99"))
                + item("coin", 1, "202", "Coins", 120, "<billing method=\"wap_paypal\" url=\"" + BASE + "/wap?kind=paypal\"" + price("5.99"))
                + item("bundle", 0, "301", "Bundle", 1, "<billing method=\"http\" url=\"" + BASE + "/purchase\" storeId=\"1\"" + price("99.99"))
                + "</shop>";
    }

    private static String item(String category, int index, String id, String name, int amount, String billing) {
        return "<item id=\"" + id + "\" category=\"" + category + "\" index=\"" + index + "\" name=\"" + name + "\" sku=\"" + category + "_" + index + "\" amount=\"" + amount + "\" direct_iap=\"0\" ids=\"" + id + "\">"
                + billing + "<text name=\"purchase_confirm\">Buy &lt;iap_pack_amount&gt; &lt;virtual_currency_name&gt; for &lt;formatted_price&gt;?</text>"
                + "<text name=\"ok\">Buy</text><text name=\"later\">Later</text></billing></item>";
    }

    private static String price(String dollars) {
        return " price=\"" + dollars + "\" currency=\"USD\" formattedPrice=\"$" + dollars + "\">";
    }

    private static String hmac(String key, String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(text.getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b & 0xFF));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void send(OutputStream out, int status, String headers, String body) throws IOException {
        send(out, status, headers, body.getBytes("UTF-8"));
    }

    private static void send(OutputStream out, int status, String headers, byte[] body) throws IOException {
        out.write(("HTTP/1.1 " + status + " " + (status < 400 ? "OK" : "Refused") + "\r\n" + headers + "Content-Length: " + body.length + "\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1"));
        out.write(body);
        out.flush();
    }
}
