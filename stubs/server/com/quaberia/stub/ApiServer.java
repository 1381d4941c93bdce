package com.quaberia.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app's API server: a small HTTP server on this machine that answers every path
 * the app's request classes use, with the JSON their result models read, over the state kept in
 * {@link Store}. Routes are matched on the longest known path prefix; the rest of the path is
 * handed to the route as its segments.
 */
public final class ApiServer {

    /**
     * One API path: gets the path segments after the prefix and the query/form parameters. Its
     * answer is sent as JSON; a byte[] as a PNG picture, a CharSequence as an HTML page.
     */
    public interface Route {
        Object handle(List<String> segments, Map<String, String> params);
    }

    /** The raw body of the POST being handled on this thread (an uploaded picture); empty for other requests. */
    private static final ThreadLocal<byte[]> BODY = new ThreadLocal<byte[]>();

    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private final Map<String, Route> routes = new HashMap<String, Route>();
    private final Store store;
    private HttpServer server;

    public ApiServer(Store store) {
        this.store = store;
        Routes.register(this, store);
    }

    public Store getStore() {
        return store;
    }

    public void route(String prefix, Route route) {
        routes.put(prefix, route);
    }

    /** Starts on the given port (0 picks a free one) and returns the port in use. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::serve);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getRawPath();
            if (path.startsWith("/img/")) {
                byte[] uploaded;
                synchronized (store) {
                    uploaded = store.uploads.get(path.substring(5));
                }
                reply(exchange, 200, uploaded != null ? "image/jpeg" : "image/png",
                        uploaded != null ? uploaded : image(path.substring(5)));
                return;
            }
            Map<String, String> params = new HashMap<String, String>();
            parse(exchange.getRequestURI().getRawQuery(), params);
            if ("POST".equals(exchange.getRequestMethod())) {
                InputStream in = exchange.getRequestBody();
                if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
                    in = new GZIPInputStream(in);
                }
                byte[] body = in.readAllBytes();
                BODY.set(body);
                // A raw stream (a picture upload) comes without a content type; forms and text with one.
                if (exchange.getRequestHeaders().getFirst("Content-Type") != null) {
                    parse(new String(body, StandardCharsets.UTF_8), params);
                }
            } else {
                BODY.set(new byte[0]);
            }
            List<String> parts = new ArrayList<String>();
            for (String part : path.split("/")) {
                if (!part.isEmpty()) {
                    parts.add(URLDecoder.decode(part, "UTF-8"));
                }
            }
            for (int n = parts.size(); n > 0; n--) {
                Route route = routes.get(String.join("/", parts.subList(0, n)));
                if (route != null) {
                    Object result;
                    synchronized (store) {
                        result = route.handle(new ArrayList<String>(parts.subList(n, parts.size())), params);
                    }
                    if (result instanceof byte[]) {
                        reply(exchange, 200, "image/png", (byte[]) result);
                    } else if (result instanceof CharSequence) {
                        reply(exchange, 200, "text/html; charset=utf-8",
                                result.toString().getBytes(StandardCharsets.UTF_8));
                    } else {
                        reply(exchange, 200, "application/json; charset=utf-8",
                                gson.toJson(result).getBytes(StandardCharsets.UTF_8));
                    }
                    return;
                }
            }
            reply(exchange, 404, "application/json", Routes.error(404, "no such path: " + path)
                    .toString().getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void parse(String query, Map<String, String> into) throws IOException {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            // A repeated array field (pics[]=a&pics[]=b) keeps every value, one a line.
            into.merge(key, value, (old, added) -> key.endsWith("[]") ? old + "\n" + added : added);
        }
    }

    /** The raw body of the POST the calling route is handling (it runs on the request's thread). */
    static byte[] body() {
        byte[] body = BODY.get();
        return body == null ? new byte[0] : body;
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** A plain placeholder picture, one solid colour picked from its name. */
    static byte[] image(String name) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Color color = Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.5f, 0.85f);
        int rgb = color.getRGB();
        int[] row = new int[64];
        Arrays.fill(row, rgb);
        for (int y = 0; y < 64; y++) {
            img.setRGB(0, y, 64, 1, row, 0, 64);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
