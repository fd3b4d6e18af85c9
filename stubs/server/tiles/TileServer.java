/*
 * Stand-in for the map tile server, which can't be reached here. It serves over HTTP on 127.0.0.1
 * a plain PNG tile, of the size the path asks for (".../tiles/256/..." or ".../tiles/512/..."),
 * for any tile path, and counts the requests. The tests and the start command point the app's
 * tile_server setting (MapboxTileSource) at baseUrl().
 */
package tiles;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Binds an ephemeral loopback port and starts serving in the constructor, so baseUrl is valid at
 * once; any number after /tiles/ sets the tile size, a path without one gets 256, and close stops
 * immediately.
 */
public final class TileServer implements AutoCloseable {
    private static final Pattern SIZE = Pattern.compile("/tiles/(\\d+)/");
    private static final int LAND = 0xE8E4D8;

    public final AtomicInteger requests = new AtomicInteger();
    private final HttpServer server;

    public TileServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            requests.incrementAndGet();
            Matcher size = SIZE.matcher(exchange.getRequestURI().getPath());
            byte[] png = tile(size.find() ? Integer.parseInt(size.group(1)) : 256);
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, png.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(png);
            }
        });
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private static byte[] tile(int size) throws IOException {
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < size; ++y) {
            for (int x = 0; x < size; ++x) {
                image.setRGB(x, y, LAND);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
