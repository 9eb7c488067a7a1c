package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * Binds the stand-ins of stubs/ on 127.0.0.1, and sends the HTTP stand-ins' replies. While another
 * run on this machine holds the port, it waits (up to 60 s).
 */
public final class Loopback {
    /** Makes a server on the address; a BindException while the port is taken. */
    public interface Binder<T> {
        T bind(InetSocketAddress address) throws IOException;
    }

    private Loopback() {
    }

    public static HttpServer bind(int port) throws Exception {
        return bind(port, address -> HttpServer.create(address, 50));
    }

    public static <T> T bind(int port, Binder<T> binder) throws Exception {
        for (int tries = 0; ; tries++) {
            try {
                return binder.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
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
