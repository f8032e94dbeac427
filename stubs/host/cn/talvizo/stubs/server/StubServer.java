package cn.talvizo.stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the app's servers, which can't be had here: the API server, the platform server,
 * the update and resource servers and the avatar host. One JDK HTTP server on loopback, on the
 * port in the system property talvizo.stubPort, doing each endpoint's work on in-memory state.
 * The start and the tests start it; every host setting of the app points at it (pom.xml).
 * Each area's endpoints are a class of this package that routes its paths here.
 */
public final class StubServer {

    /** One endpoint's work: the call in, the reply out. */
    public interface Handler {
        Reply handle(Call call) throws Exception;
    }

    private static StubServer running;

    private final HttpServer server;
    /** Path prefixes, longest first, each to its handler. */
    private final Map<String, Handler> routes = new TreeMap<>((a, b) -> a.length() != b.length() ? b.length() - a.length() : a.compareTo(b));

    private StubServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::serve);
        server.start();
    }

    /** Starts the server unless it runs already. */
    public static synchronized StubServer start() {
        if (running == null) {
            try {
                running = new StubServer(Integer.parseInt(System.getProperty("talvizo.stubPort", "0")));
                DownloadApi.register(running);
                AccountApi.register(running);
                PlatformApi.register(running);
                UploadDataApi.register(running);
                VideoApi.register(running);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return running;
    }

    /** Stops the server: the app's calls then fail as with a server that is down. */
    public static synchronized void stop() {
        if (running != null) {
            running.server.stop(0);
            running = null;
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Routes every path that starts with the prefix to the handler. */
    public void route(String pathPrefix, Handler handler) {
        routes.put(pathPrefix, handler);
    }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Call call = new Call(exchange);
            Handler handler = null;
            for (Map.Entry<String, Handler> route : routes.entrySet()) {
                if (call.path.startsWith(route.getKey())) {
                    handler = route.getValue();
                    break;
                }
            }
            reply = handler == null ? Reply.status(404) : handler.handle(call);
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.status(500);
        }
        for (Map.Entry<String, String> header : reply.headers.entrySet()) {
            exchange.getResponseHeaders().add(header.getKey(), header.getValue());
        }
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    /** A request as the handlers read it. */
    public static final class Call {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final byte[] body;
        private final HttpExchange exchange;

        Call(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath();
            query = decode(exchange.getRequestURI().getRawQuery());
            try (InputStream in = exchange.getRequestBody()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    bytes.write(buffer, 0, n);
                }
                body = bytes.toByteArray();
            }
        }

        public String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        /** The body as a JSON object (the API server's requests). */
        public JSONObject json() throws Exception {
            return new JSONObject(new String(body, StandardCharsets.UTF_8));
        }

        /** The body as form fields (the platform's requests). */
        public Map<String, String> form() {
            return decode(new String(body, StandardCharsets.UTF_8));
        }

        /** The session id the app sends as its cookie, or null. */
        public String session() {
            String cookie = header("Cookie");
            String name = "PRESSROUTERPHPSESSID=";
            return cookie != null && cookie.contains(name) ? cookie.substring(cookie.indexOf(name) + name.length()).split(";")[0] : null;
        }

        /** The path after the prefix, e.g. the id in users/basicInfo/<id>. */
        public String rest(String prefix) {
            return path.substring(prefix.length());
        }

        private static Map<String, String> decode(String raw) {
            Map<String, String> fields = new LinkedHashMap<>();
            if (raw != null && !raw.isEmpty()) {
                for (String pair : raw.split("&")) {
                    int eq = pair.indexOf('=');
                    try {
                        fields.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                                eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                    } catch (java.io.UnsupportedEncodingException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
            return fields;
        }
    }

    /** A reply: a status, headers and a body. */
    public static final class Reply {
        public final int status;
        public final Map<String, String> headers = new LinkedHashMap<>();
        public final byte[] body;

        Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.body = body;
            if (contentType != null) {
                headers.put("Content-Type", contentType);
            }
        }

        public static Reply status(int status) {
            return new Reply(status, null, new byte[0]);
        }

        public static Reply bytes(String contentType, byte[] body) {
            return new Reply(200, contentType, body);
        }

        /** The servers' answer: {"errorCode":200,"errorMessage":"",...} with data when given. */
        public static Reply ok(Object data) throws Exception {
            JSONObject json = new JSONObject().put("errorCode", 200).put("errorMessage", "");
            if (data != null) {
                json.put("data", data);
            }
            return json(json);
        }

        /** The servers' refusal, with its code and message. */
        public static Reply error(int errorCode, String message) throws Exception {
            return json(new JSONObject().put("errorCode", errorCode).put("errorMessage", message));
        }

        public static Reply json(JSONObject json) {
            return new Reply(200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
        }
    }
}
