import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Stand-in for the app's node server, on loopback: GET /nodes answers the JSON array of groups in a node file, read
 * anew on each request, as a success; a failure with a message when the file holds no group or cannot be read.
 * Run by itself: java stubs/NodeServer.java [port, default 8080] [node file, default stubs/nodes.json]
 */
public final class NodeServer {
    public static HttpServer start(int port, Path file) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/nodes", exchange -> {
            String answer;
            try {
                String groups = Files.readString(file).trim();
                answer = groups.replaceAll("\\s", "").equals("[]")
                        ? failure("no nodes available")
                        : "{\"isSuccess\":true,\"message\":\"ok\",\"data\":" + groups + "}";
            } catch (IOException e) {
                answer = failure("node file unreadable");
            }
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    private static String failure(String message) {
        return "{\"isSuccess\":false,\"message\":\"" + message + "\"}";
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                Path.of(args.length > 1 ? args[1] : "stubs/nodes.json"));
        System.out.println("Node server on http://127.0.0.1:" + server.getAddress().getPort() + "/nodes");
    }
}
