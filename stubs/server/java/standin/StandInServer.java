// Stand-in server: plays, on this machine, the outside HTTP servers the app talks to (forecast and radar API,
// weather CDN, ad targeting, test push, place search, the consent SDK's hosts). Every answer is computed from the
// request. Tests call start(0); the start command calls start(port) or main. Plain JDK com.sun.net.httpserver.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public final class StandInServer {
    private StandInServer() {}

    /** Every route of the stand-in, one line each (path prefix, handler). */
    static void register(HttpServer server) {
        route(server, "/v1/timeseries", WeatherHandlers::timeseries);
        route(server, "/v1/temperature", WeatherHandlers::temperature);
        route(server, "/v1/weather", WeatherHandlers::weather);
        route(server, "/sources/", WeatherHandlers::source);
        route(server, "/api/3.4/testpush_android.php", WeatherHandlers::testPush);
        route(server, "/v2/ads/targetting", WeatherHandlers::adTargeting);
        route(server, "/places/search", WeatherHandlers::places);
        ConsentSaveRoutes.register(server);
        ConsentCoreRoutes.register(server);
        ConsentUiRoutes.register(server);
    }

    /** Every base-URL setting of the app (a Java system property), pointed at this server. */
    public static void pointSettingsAt(String baseUrl) {
        System.setProperty("jaldavia.api.url", baseUrl + "v1/");
        System.setProperty("jaldavia.sources.url", baseUrl);
        System.setProperty("buienalarm.cdn.url", baseUrl);
        System.setProperty("buienalarm.adtargeting.url", baseUrl);
        System.setProperty("buienalarm.places.url", baseUrl + "places/search");
        ConsentSaveRoutes.pointSettingsAt(baseUrl);
        ConsentCoreRoutes.pointSettingsAt(baseUrl);
        ConsentUiRoutes.pointSettingsAt(baseUrl);
    }

    /** Starts the server on 127.0.0.1 (port 0: a free port), points the settings at it, returns its base URL. */
    public static synchronized String start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        register(server);
        server.start();
        String baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        pointSettingsAt(baseUrl);
        return baseUrl;
    }

    public static void main(String[] args) throws IOException {
        System.out.println("Stand-in server at " + start(args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("standin.port", 8080)));
    }

    static void route(HttpServer server, String path, HttpHandler handler) {
        server.createContext(path, exchange -> {
            try {
                handler.handle(exchange);
            } catch (RuntimeException e) {
                send(exchange, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } finally {
                exchange.close();
            }
        });
    }

    public static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> result = new LinkedHashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw == null) return result;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            result.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return result;
    }

    public static byte[] body(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            return in.readAllBytes();
        }
    }

    /** A data file beside this class (stubs/server/data/standin/NAME). */
    public static String data(String name) throws IOException {
        try (InputStream in = StandInServer.class.getResourceAsStream(name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    public static void json(HttpExchange exchange, String json) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    public static void send(HttpExchange exchange, int status, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }
}
