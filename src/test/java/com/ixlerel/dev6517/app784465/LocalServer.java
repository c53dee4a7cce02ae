/*
 * Serves fixed bodies over HTTP on a fixed localhost port, so the app's feed fetching runs against
 * real sockets in tests. A test puts a body under a path, may set hold to stall every request
 * until that latch opens, and can wait on requested to learn that the first request has arrived.
 * Closing stops the server at once, which is why tests open it in try-with-resources.
 */
package com.ixlerel.dev6517.app784465;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

/**
 * The HTTP server that the app's data names at http://localhost:38971/: serves the bodies that a
 * test puts under their paths, 404 otherwise.
 */
final class LocalServer implements AutoCloseable {
    /**
     * Written into every generated enclosure URL and matching the port bound below.
     */
    static final String BASE = "http://localhost:38971";

    /**
     * A concurrent map because the server's handler thread reads it while the test thread may
     * still write to it.
     */
    final Map<String, byte[]> bodies = new ConcurrentHashMap<>();
    /** When set, a request waits for it before it is answered. */
    volatile CountDownLatch hold;
    /**
     * Opened by the first request; later requests count down a latch that is already at zero.
     */
    final CountDownLatch requested = new CountDownLatch(1);
    private final HttpServer server;

    LocalServer() throws IOException {
        // Creation throws IOException if the port is still taken, for example by a server that was
        // not closed.
        server = HttpServer.create(new InetSocketAddress("localhost", 38971), 0);
        server.createContext("/", exchange -> {
            requested.countDown();
            try {
                // hold is read once per request; a request that arrives while it is null is
                // answered at once.
                if (hold != null) {
                    hold.await();
                }
            } catch (InterruptedException e) {
                // On interrupt the flag is restored and the request is answered without waiting
                // any longer.
                Thread.currentThread().interrupt();
            }
            byte[] body = bodies.get(exchange.getRequestURI().getPath());
            // A length of -1 sends the 404 with no body; otherwise the exact byte count is
            // declared before the body is written.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
    }

    LocalServer put(String path, String body) {
        bodies.put(path, body.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        return this;
    }

    /**
     * Builds an RSS 2.0 document with one item per name, whose description is "About" plus the
     * name and whose enclosure is an mp3 under BASE; for example "two" gives BASE +
     * "/podcast/two.mp3".
     */
    static String feed(String... episodes) {
        StringBuilder rss = new StringBuilder("<?xml version=\"1.0\"?><rss version=\"2.0\"><channel><title>Feed</title>");
        for (String episode : episodes) {
            rss.append("<item><title>").append(episode).append("</title><description>About ").append(episode)
                    .append("</description><enclosure url=\"").append(BASE).append("/podcast/").append(episode)
                    .append(".mp3\" type=\"audio/mpeg\"/></item>");
        }
        return rss.append("</channel></rss>").toString();
    }

    @Override
    public void close() {
        // A delay of 0 ends exchanges still in progress without waiting for them.
        server.stop(0);
    }
}
