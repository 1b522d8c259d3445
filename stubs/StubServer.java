/*
 * STAND-IN SERVER (not part of Kavana): replaces the update server (updates.UpdateChecker) and the
 * font server (updates.ResourceUpdater) for trying and testing them here.
 * It is a plain static file server: GET /a/b answers with the file FOLDER/a/b (404 if absent);
 * the query string (UpdateChecker's "?t=...") is ignored. It holds no canned answers.
 * Every request is logged to stdout as "GET <path> <status>".
 * Run: java stubs/StubServer.java PORT FOLDER   (binds 127.0.0.1; stubs/start.sh fills FOLDER first)
 * Point Kavana at it with -Dkavana.updateBase=http://127.0.0.1:PORT
 */
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

public class StubServer {
    public static void main(String[] args) throws Exception {
        Path root = Path.of(args[1]).toAbsolutePath().normalize();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            Path file = root.resolve(path.substring(1)).normalize();
            boolean found = file.startsWith(root) && Files.isRegularFile(file);
            byte[] body = found ? Files.readAllBytes(file) : "not found\n".getBytes();
            exchange.sendResponseHeaders(found ? 200 : 404, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
            System.out.println(exchange.getRequestMethod() + " " + path + " " + (found ? 200 : 404));
        });
        server.start();
        System.out.println("StubServer serving " + root + " on http://127.0.0.1:" + server.getAddress().getPort());
    }
}
