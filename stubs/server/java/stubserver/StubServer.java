/*
 * Serves every request from one HttpServer bound to 127.0.0.1. start loads a Store from the
 * stubserver.seed system property (or the default seed file), lets Api register its routes through
 * on, and only then starts the server. Each exchange is read fully into a Req that collects query
 * parameters, then url-encoded form fields or multipart text parts, where a later key overwrites
 * an earlier one, plus multipart file parts. Routes are tried in registration order, and the first
 * whose method and whole raw path match runs. A null result or no match gives 404, a Raw result is
 * sent as it is, any other object is written as JSON, and a thrown exception gives 500.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for every server the app talks to (main API, package/upload API, event log,
 * announcement feed, LeanCloud notifications, chapter-zip and image hosts), all on one address,
 * each on its original path. Requests are handled one at a time on the server's thread.
 */
public final class StubServer {

    interface Handler {
        Object run(Req r) throws Exception;
    }

    /** A response that is not JSON. */
    static final class Raw {
        final String type;
        final byte[] data;

        Raw(String type, byte[] data) {
            this.type = type;
            this.data = data;
        }
    }

    /** One request: path groups, parameters (query, form or multipart text), file parts, body. */
    static final class Req {
        Matcher path;
        HttpExchange exchange;
        byte[] body;
        final Map<String, String> params = new HashMap<>();
        final Map<String, byte[]> files = new LinkedHashMap<>();
        final Map<String, String> fileNames = new HashMap<>();

        String p(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }

        int i(String name, int def) {
            try {
                return Integer.parseInt(p(name).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        String g(int group) {
            return decode(path.group(group));
        }

        int gi(int group) {
            return Integer.parseInt(path.group(group));
        }
    }

    private static final class Route {
        final String method;
        final Pattern pattern;
        final Handler handler;

        Route(String method, String regex, Handler handler) {
            this.method = method;
            this.pattern = Pattern.compile(regex);
            this.handler = handler;
        }
    }

    private final List<Route> routes = new ArrayList<>();
    private HttpServer server;

    void on(String method, String regex, Handler handler) {
        routes.add(new Route(method, regex, handler));
    }

    public static StubServer start(int port) throws IOException {
        StubServer s = new StubServer();
        Store store = new Store(new File(System.getProperty("stubserver.seed", "stubs/server/seed.json")));
        new Api(store).register(s);
        s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.server.createContext("/", s::handle);
        s.server.start();
        return s;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stub server at " + s.baseUrl());
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            Req r = new Req();
            r.exchange = ex;
            r.body = readAll(ex.getRequestBody());
            parseQuery(ex.getRequestURI().getRawQuery(), r, false);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parseQuery(new String(r.body, StandardCharsets.UTF_8), r, true);
            } else if (type != null && type.startsWith("multipart/form-data")) {
                parseMultipart(type.substring(type.indexOf("boundary=") + 9), r);
            }
            String path = ex.getRequestURI().getRawPath();
            for (Route route : routes) {
                Matcher m = route.pattern.matcher(path);
                if (route.method.equals(ex.getRequestMethod()) && m.matches()) {
                    r.path = m;
                    send(ex, route.handler.run(r));
                    return;
                }
            }
            send(ex, null);
        } catch (Exception e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
            ex.close();
        }
    }

    private static void send(HttpExchange ex, Object out) throws IOException {
        if (out == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        Raw raw = out instanceof Raw ? (Raw) out : new Raw("application/json;charset=UTF-8", Store.JSON.writeValueAsBytes(out));
        ex.getResponseHeaders().set("Content-Type", raw.type);
        ex.sendResponseHeaders(200, raw.data.length);
        OutputStream os = ex.getResponseBody();
        os.write(raw.data);
        os.close();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** Percent-decoding as URI templates encode; '+' stays a plus. */
    static String decode(String s) {
        try {
            return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static void parseQuery(String query, Req r, boolean form) throws IOException {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            r.params.put(form ? URLDecoder.decode(name, "UTF-8") : decode(name),
                    form ? URLDecoder.decode(value, "UTF-8") : decode(value));
        }
    }

    private static void parseMultipart(String boundary, Req r) {
        byte[] delim = ("--" + boundary.replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(r.body, delim, 0);
        while (pos >= 0 && pos + delim.length + 2 <= r.body.length && r.body[pos + delim.length] != '-') {
            int start = pos + delim.length + 2;
            int next = indexOf(r.body, delim, start);
            int headEnd = indexOf(r.body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (next < 0 || headEnd < 0 || headEnd > next) {
                return;
            }
            String head = new String(r.body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(r.body, headEnd + 4, next - 2);
            String name = attribute(head, "name");
            String fileName = attribute(head, "filename");
            if (fileName == null) {
                r.params.put(name, new String(content, StandardCharsets.UTF_8));
            } else {
                r.files.put(name, content);
                r.fileNames.put(name, fileName);
            }
            pos = next;
        }
    }

    private static String attribute(String head, String name) {
        Matcher m = Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        outer:
        for (int i = from; i <= data.length - part.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (data[i + j] != part[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
