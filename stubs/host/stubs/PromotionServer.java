/*
 * Stand-in for the promotion server: serves the folder stubs/server/ (V2/ToolAppList.xml, the
 * apps' icons, the privacy text) over HTTP on localhost:18089, where the library's
 * promotion_server_url setting points. The JDK's com.sun.net.httpserver does the serving.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public final class PromotionServer {
    public static final int PORT = 18089;
    private static HttpServer server;

    /**
     * Starts serving once per JVM; later calls do nothing while it runs.
     */
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        final File root = new File(System.getProperty("stubs.dir", "stubs"), "server").getCanonicalFile();
        server = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                File file = new File(root, exchange.getRequestURI().getPath()).getCanonicalFile();
                if (!file.getPath().startsWith(root.getPath()) || !file.isFile()) {
                    exchange.sendResponseHeaders(404, -1);
                } else {
                    exchange.sendResponseHeaders(200, file.length());
                    OutputStream out = exchange.getResponseBody();
                    Files.copy(file.toPath(), out);
                    out.close();
                }
                exchange.close();
            }
        });
        server.start();
    }

    /**
     * Takes the server down, as when the promotion server cannot be reached.
     */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }
}
