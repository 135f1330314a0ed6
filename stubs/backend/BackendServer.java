/*
 * Stand-in for the app's backend, which is not part of this project: one small HTTP server on
 * this machine for every endpoint the web managers and the stub app call. Its state is kept in
 * memory; every answer is computed from the request and that state. The session is a cookie.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.Executors;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ObjectNode;

public class BackendServer {

    public static final int DEFAULT_PORT = 8089;
    static final ObjectMapper JSON = new ObjectMapper();
    private static final String SESSION_COOKIE = "urc_session";

    /** Answers one request. */
    interface Handler {
        void handle(Request request) throws IOException;
    }

    /** A request, and the means to answer it. */
    static final class Request {
        final HttpExchange exchange;
        final String method;
        final String path;
        final Map<String, String> query;
        final byte[] body;

        Request(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getRawPath();
            query = parseQuery(exchange.getRequestURI().getRawQuery());
            body = readAll(exchange.getRequestBody());
        }

        /** The JSON body, or an empty object. */
        JsonNode json() throws IOException {
            return body.length == 0 ? JSON.createObjectNode() : JSON.readTree(new String(body, "UTF-8"));
        }

        String param(String name) {
            return query.get(name);
        }

        /** The token of the session cookie, or null. */
        private String sessionToken() {
            String cookies = exchange.getRequestHeaders().getFirst("Cookie");
            if (cookies != null) {
                for (String cookie : cookies.split(";")) {
                    String[] pair = cookie.trim().split("=", 2);
                    if (pair.length == 2 && SESSION_COOKIE.equals(pair[0])) {
                        return pair[1];
                    }
                }
            }
            return null;
        }

        /** The user of the session cookie, or null. */
        Integer sessionUser() {
            String token = sessionToken();
            return token == null ? null : state().sessions.get(token);
        }

        /** The session's user; without one the request is answered 401 and null returned. */
        Integer requireUser() throws IOException {
            Integer user = sessionUser();
            if (user == null) {
                error(401, "No session");
            }
            return user;
        }

        void startSession(int userId) {
            String token = UUID.randomUUID().toString();
            state().sessions.put(token, userId);
            exchange.getResponseHeaders().add("Set-Cookie", SESSION_COOKIE + "=" + token + "; Path=/");
        }

        void endSession() {
            String token = sessionToken();
            if (token != null) {
                state().sessions.remove(token);
            }
        }

        void json(Object value) throws IOException {
            send(200, "application/json", JSON.writeValueAsBytes(value));
        }

        void error(int status, String message) throws IOException {
            ObjectNode node = JSON.createObjectNode();
            node.put("error", message);
            send(status, "application/json", JSON.writeValueAsBytes(node));
        }

        void send(int status, String contentType, byte[] data) throws IOException {
            exchange.getResponseHeaders().set("Content-Type", contentType);
            exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
            OutputStream out = exchange.getResponseBody();
            out.write(data);
            out.close();
        }
    }

    /** Everything the backend keeps. */
    static final class State {
        final Map<String, Integer> sessions = new HashMap<String, Integer>();
    }

    private static State state_ = new State();
    private static HttpServer server_ = null;
    private static final Map<String, Handler> routes_ = new LinkedHashMap<String, Handler>();

    static State state() {
        return state_;
    }

    /**
     * Routes a path to a handler. A path that ends in "/" takes every path below it.
     */
    static synchronized void route(String path, Handler handler) {
        routes_.put(path, handler);
    }

    private static synchronized Handler find(String path) {
        Handler handler = routes_.get(path);
        if (handler == null) {
            String best = null;
            for (String route : routes_.keySet()) {
                if (route.endsWith("/") && path.startsWith(route) && (best == null || route.length() > best.length())) {
                    best = route;
                }
            }
            handler = best == null ? null : routes_.get(best);
        }
        return handler;
    }

    /**
     * Starts the server on the port, once per process; later calls change nothing.
     */
    public static synchronized void start(int port) throws IOException {
        if (server_ != null) {
            return;
        }
        registerRoutes();
        HttpServer server;
        try {
            server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        } catch (BindException e) {
            throw new IOException("Port " + port + " is taken", e);
        }
        server.createContext("/", exchange -> {
            try {
                Request request = new Request(exchange);
                Handler handler = find(request.path);
                if (handler == null) {
                    request.error(404, "No such endpoint: " + request.path);
                } else {
                    synchronized (BackendServer.class) {
                        handler.handle(request);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                exchange.sendResponseHeaders(500, -1);
            } finally {
                exchange.close();
            }
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        server_ = server;
    }

    /** Stops the server, so a test sees no backend; start() starts it again. */
    public static synchronized void stop() {
        if (server_ != null) {
            server_.stop(0);
            server_ = null;
        }
    }

    /** Forgets all state: users, sessions and what they saved. */
    public static synchronized void reset() {
        state_ = new State();
        AccountEndpoints.reset();
        GuideEndpoints.reset();
    }

    private static void registerRoutes() {
        AccountEndpoints.register();
        GuideEndpoints.register();
    }

    /** The text form of dates on the wire, as the app writes them: UTC. */
    static SimpleDateFormat dateFormat() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    static Map<String, String> parseQuery(String raw) throws UnsupportedEncodingException {
        Map<String, String> query = new HashMap<String, String>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        return query;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        start(port);
        System.out.println("Backend stand-in listening on http://localhost:" + port);
    }
}
