package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * Binds the HTTP stand-ins of stubs/ on 127.0.0.1, and sends their replies. While another run on
 * this machine holds the port, it waits (up to 60 s).
 */
public final class Loopback {
    private Loopback() {
    }

    public static HttpServer bind(int port) throws Exception {
        for (int tries = 0; ; tries++) {
            try {
                return HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 50);
            } catch (BindException e) {
                if (tries == 300) {
                    throw e;
                }
                Thread.sleep(200);
            }
        }
    }

    /** The reply with its status (an empty body is sent as none); a client gone meanwhile drops it. */
    public static void send(HttpExchange exchange, int status, String reply) {
        try {
            byte[] body = reply.getBytes("UTF-8");
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        } catch (IOException e) {
            exchange.close();
        }
    }
}
