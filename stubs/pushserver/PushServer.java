/*
 * Stand-in for the app's push server, which can't be had here: it takes the device registrations
 * that PushRegistrar posts as JSON to server_url + "push/api-user/", records each one and answers
 * JSON. It listens on this machine only.
 *   java -cp target/classes pushserver.PushServer [port]     (port 8089 unless given)
 */
package pushserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class PushServer {

    private final HttpServer server;
    private final List<String> registrations = new ArrayList<>();

    public PushServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/push/api-user/", this::register);
        server.start();
    }

    /** The JSON bodies received so far, oldest first. */
    public synchronized List<String> getRegistrations() {
        return new ArrayList<>(registrations);
    }

    public void stop() {
        server.stop(0);
    }

    private void register(HttpExchange exchange) throws IOException {
        String reply;
        int status;
        if (!exchange.getRequestMethod().equals("POST")) {
            status = 405;
            reply = "{\"success\":0,\"error\":\"POST only\"}";
        } else {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            synchronized (this) {
                registrations.add(body);
                reply = "{\"success\":1,\"id\":" + registrations.size() + "}";
            }
            status = 200;
            System.out.println("registered " + body);
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        new PushServer(port);
        System.out.println("push server on http://localhost:" + port + "/push/api-user/");
    }
}
