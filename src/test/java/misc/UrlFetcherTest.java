/*
 * Runs an HttpServer on a free loopback port and points a UrlFetcher at it. One path redirects to
 * an escaped location, two paths redirect to each other, and every other path answers 200 with its
 * own raw path and query as the body, so the body shows exactly which URL was requested. The
 * listener switches off the connection's own redirect handling, so each 302 reaches the fetcher's
 * own redirect logic.
 */
package misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/**
 * The fetcher against a small server on this machine. Redirects are left to the fetcher, as the
 * login handler does when it posts the login form.
 */
public class UrlFetcherTest {

    @Test(timeout = 10000)
    public void followsRedirectsAsSentStopsOnALoopAndSkipsAnIgnoredRange() throws Exception {
        // Port 0 lets the system pick a free port, which the base URL later reads back from
        // getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getRawPath();
            if (path.equals("/moved")) {
                // The Location holds a %20 escape and a plus sign, so the echoed body shows
                // whether the fetcher decoded or re-encoded either one.
                redirect(exchange, "/a%20b/?q=1+2");
            } else if (path.equals("/ping")) {
                // /ping and /pong send the client to each other forever, so only a loop check in
                // the fetcher ends this; the test timeout bounds the run if it does not.
                redirect(exchange, "/pong");
            } else if (path.equals("/pong")) {
                redirect(exchange, "/ping");
            } else {
                // the range is ignored: the whole body comes back as 200
                byte[] body = (path + "?" + exchange.getRequestURI().getRawQuery()).getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            UrlFetcher fetcher = new UrlFetcher(new UrlConnectionListener() {
                // With automatic following off, every 302 comes back to the fetcher instead of
                // being resolved inside HttpURLConnection.
                @Override public void onConnecting(URLConnection connection) {
                    ((HttpURLConnection) connection).setInstanceFollowRedirects(false);
                }
                @Override public void onConnected(URLConnection connection) {}
                @Override public void onData(URLConnection connection, byte[] buffer, int count) {}
                @Override public void onComplete(URLConnection connection) {}
            });

            // the Location is requested as sent, escapes and plus sign included
            assertEquals("/a%20b/?q=1+2", new String(fetcher.fetchBytes(base + "/moved"), StandardCharsets.UTF_8));

            try {
                fetcher.fetchBytes(base + "/ping");
                fail("a redirect loop must fail");
            } catch (IOException e) {
                assertTrue(e.getMessage(), e.getMessage().contains("Redirect Loop"));
            }

            // a body shorter than the start offset: nothing is left to read
            URLConnection connection = fetcher.openConnection(base + "/short?x", 500);
            assertEquals(-1, connection.getInputStream().read());
        } finally {
            // stop(0) shuts the server down without a grace period, and it runs even when an
            // assertion has failed.
            server.stop(0);
        }
    }

    static void redirect(HttpExchange exchange, String location) throws IOException {
        exchange.getResponseHeaders().add("Location", location);
        // A length of -1 tells HttpServer the response has no body; closing the exchange then ends
        // the response.
        exchange.sendResponseHeaders(302, -1);
        exchange.close();
    }
}
