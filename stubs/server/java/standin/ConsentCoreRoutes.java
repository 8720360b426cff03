// Stand-in for the consent SDK's configuration, vendor-list, geolocation and daily-active-user hosts: the
// configuration per app id and the vendor list with its translations come from data files, vendor disclosures are
// computed from the vendor list, the country comes from the setting standin.geoCountry, daily-active posts are kept.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public final class ConsentCoreRoutes {
    private ConsentCoreRoutes() {}

    private static final List<String> DAILY_ACTIVE = new ArrayList<>();
    private static final String VENDOR_HOST = "https://vendors.privacymanager.io/";

    static void register(HttpServer server) {
        StandInServer.route(server, "/gdpr/", ConsentCoreRoutes::configuration);
        StandInServer.route(server, "/v3/", ConsentCoreRoutes::vendorList);
        StandInServer.route(server, "/disclosures/", ConsentCoreRoutes::disclosures);
        StandInServer.route(server, "/kinesis/streams/tcf-mobile-daily-active-users-prod/records", ConsentCoreRoutes::dailyActive);
        StandInServer.route(server, "/", ConsentCoreRoutes::geolocation);
    }

    static void pointSettingsAt(String baseUrl) {
        System.setProperty("consent.configUrl", baseUrl + "gdpr/");
        System.setProperty("consent.vendorsUrl", baseUrl + "v3/");
        System.setProperty("consent.disclosureUrl", baseUrl + "v3/");
        System.setProperty("consent.dauUrl", baseUrl + "kinesis/streams/");
        System.setProperty("consent.geoUrl", baseUrl);
    }

    /** The daily-active-user bodies received so far, oldest first. */
    public static synchronized List<String> dailyActivePosts() {
        return new ArrayList<>(DAILY_ACTIVE);
    }

    /** GET /gdpr/{appId}/gdpr-mobile-provider.json: that app's configuration (its logos on this server), 404 for an unknown app. */
    private static void configuration(HttpExchange exchange) throws IOException {
        String[] parts = exchange.getRequestURI().getPath().split("/");
        if (parts.length != 4 || !parts[3].equals("gdpr-mobile-provider.json")) {
            StandInServer.send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        String file = dataOrNull("consent-configuration-" + parts[2] + ".json");
        if (file == null) {
            StandInServer.send(exchange, 404, "text/plain", new byte[0]);
        } else {
            StandInServer.json(exchange, file.replace("https://cdn.example/", base(exchange) + "logo/"));
        }
    }

    /** GET /v3/vendor-list.json and /v3/purposes-{lang}.json; disclosure addresses point at this server. */
    private static void vendorList(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/v3/".length());
        // The setting standin.vendorList names a file served as the vendor list in place of the data file.
        String changed = System.getProperty("standin.vendorList");
        String file = changed != null && name.equals("vendor-list.json") ? Files.readString(Path.of(changed))
                : name.matches("vendor-list\\.json|purposes-[a-z]{2}\\.json") ? dataOrNull(name) : null;
        if (file == null) {
            StandInServer.send(exchange, 404, "text/plain", new byte[0]);
        } else {
            StandInServer.json(exchange, file.replace(VENDOR_HOST, base(exchange)));
        }
    }

    /** GET /disclosures/{vendorId}.json: one cookie per vendor, with the vendor's lifetime and purposes. */
    private static void disclosures(HttpExchange exchange) throws IOException {
        String id = exchange.getRequestURI().getPath().replaceAll("^/disclosures/(\\d+)\\.json$", "$1");
        JsonObject vendors = JsonParser.parseString(StandInServer.data("vendor-list.json")).getAsJsonObject().getAsJsonObject("vendors");
        if (!vendors.has(id)) {
            StandInServer.send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        JsonObject vendor = vendors.getAsJsonObject(id);
        JsonObject cookie = new JsonObject();
        cookie.addProperty("identifier", "vendor" + id + "_id");
        cookie.addProperty("type", "cookie");
        cookie.addProperty("cookieRefresh", vendor.get("cookieRefresh").getAsBoolean());
        cookie.addProperty("maxAgeSeconds", vendor.get("cookieMaxAgeSeconds").getAsLong());
        cookie.addProperty("domain", "vendor" + id + ".example");
        cookie.add("purposes", vendor.getAsJsonArray("purposes"));
        JsonArray list = new JsonArray();
        list.add(cookie);
        JsonObject answer = new JsonObject();
        answer.add("disclosures", list);
        StandInServer.json(exchange, answer.toString());
    }

    /** POST of a daily-active-user record: kept and answered with a record receipt. */
    private static void dailyActive(HttpExchange exchange) throws IOException {
        String body = new String(StandInServer.body(exchange), StandardCharsets.UTF_8);
        JsonParser.parseString(body).getAsJsonObject();
        int sequence;
        synchronized (ConsentCoreRoutes.class) {
            DAILY_ACTIVE.add(body);
            sequence = DAILY_ACTIVE.size();
        }
        StandInServer.json(exchange, "{\"SequenceNumber\":\"" + sequence + "\",\"ShardId\":\"shardId-000000000001\"}");
    }

    /** GET /: the device's country (setting standin.geoCountry, NL by default: GDPR applies) and region. */
    private static void geolocation(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestURI().getPath().equals("/")) {
            StandInServer.send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        String country = System.getProperty("standin.geoCountry", "NL");
        JsonObject answer = new JsonObject();
        answer.addProperty("country", country);
        answer.addProperty("region", System.getProperty("standin.geoRegion", "NH"));
        StandInServer.json(exchange, answer.toString());
    }

    private static String base(HttpExchange exchange) {
        return "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
    }

    private static String dataOrNull(String name) throws IOException {
        return StandInServer.class.getResource(name) == null ? null : StandInServer.data(name);
    }
}
