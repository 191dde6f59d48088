/*
 * Stand-in for the app's content server, which can't be had here: serves the files in
 * stubs/contentserver/files over HTTP on this machine's loopback address, at the port that the
 * URLs in the strings read_xlsx and proverb_category name.
 */
package contentserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class ContentServer {

    public static final Path FILES = Paths.get("stubs", "contentserver", "files").toAbsolutePath();

    private final HttpServer server;

    /** Starts serving FILES at http://localhost:port/. */
    public ContentServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            Path file = FILES.resolve(exchange.getRequestURI().getPath().substring(1));
            if (Files.isRegularFile(file)) {
                byte[] body = Files.readAllBytes(file);
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }
}
