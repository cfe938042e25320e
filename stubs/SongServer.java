import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the song server at the end of the phone network, which can't be reached here.
 * Serves the files of a folder on a loopback port: the request's decoded URL path names the file
 * under the folder, answered with 200, its length and its bytes at a slow pace (bytes a second),
 * or 404 when there is no such file.
 */
public class SongServer {

    public static final int DEFAULT_RATE = 100000;
    private static final int CHUNK = 1000;
    private final HttpServer server;

    public SongServer(final File folder, final int bytesPerSecond) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> serve(exchange, new File(folder,
                exchange.getRequestURI().getPath()), bytesPerSecond));
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private static void serve(HttpExchange exchange, File file, int bytesPerSecond)
            throws IOException {
        try {
            if (!file.isFile()) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            exchange.sendResponseHeaders(200, file.length());
            byte[] chunk = new byte[CHUNK];
            try (InputStream in = new FileInputStream(file);
                    OutputStream out = exchange.getResponseBody()) {
                int n;
                while ((n = in.read(chunk)) > 0) {
                    out.write(chunk, 0, n);
                    out.flush();
                    Thread.sleep(1000L * n / bytesPerSecond);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } finally {
            exchange.close();
        }
    }
}
