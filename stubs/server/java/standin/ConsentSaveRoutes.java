// Stand-in for the consent SDK's audit-log collector and its preference-link server: audit-log posts are kept and
// answered with a record receipt; preference-link subject data is kept per identifying value, the newer side winning.
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ConsentSaveRoutes {
    private ConsentSaveRoutes() {}

    private static final List<String> AUDIT_LOGS = new ArrayList<>();
    private static final Map<String, JsonObject> SUBJECTS = new HashMap<>();

    static void register(HttpServer server) {
        StandInServer.route(server, "/kinesis/streams/tcf-mobile-audit-logs-stream-prod/records", ConsentSaveRoutes::auditLog);
        StandInServer.route(server, "/subject", ConsentSaveRoutes::subject);
    }

    static void pointSettingsAt(String baseUrl) {
        System.setProperty("consent.auditLogUrl", baseUrl + "kinesis/streams/");
        System.setProperty("plsdk.baseUrl", baseUrl);
    }

    /** The audit-log bodies received so far, oldest first. */
    public static synchronized List<String> auditLogs() {
        return new ArrayList<>(AUDIT_LOGS);
    }

    private static void auditLog(HttpExchange exchange) throws IOException {
        String body = new String(StandInServer.body(exchange), StandardCharsets.UTF_8);
        JsonParser.parseString(body).getAsJsonObject();
        int sequence;
        synchronized (ConsentSaveRoutes.class) {
            AUDIT_LOGS.add(body);
            sequence = AUDIT_LOGS.size();
        }
        StandInServer.json(exchange, "{\"SequenceNumber\":\"" + sequence + "\",\"ShardId\":\"shardId-000000000000\"}");
    }

    /**
     * GET /subject/{value}: the data kept for that identifying value (400 when there is none, so the client saves
     * its own). POST /subject: the data's identifying_field names the key holding the identifying value; the post
     * replaces what is kept unless that is newer. Both need an ApiKey header.
     */
    private static void subject(HttpExchange exchange) throws IOException {
        if (exchange.getRequestHeaders().getFirst("ApiKey") == null) {
            error(exchange, 403, "ApiKey missing");
            return;
        }
        JsonObject kept;
        if ("GET".equals(exchange.getRequestMethod())) {
            String path = exchange.getRequestURI().getPath();
            synchronized (ConsentSaveRoutes.class) {
                kept = SUBJECTS.get(path.substring(path.lastIndexOf('/') + 1));
            }
            if (kept == null) {
                error(exchange, 400, "Unknown subject");
                return;
            }
        } else {
            JsonObject data = JsonParser.parseString(new String(StandInServer.body(exchange), StandardCharsets.UTF_8)).getAsJsonObject();
            String field = data.get("identifying_field").getAsString();
            if (!data.has(field)) {
                error(exchange, 400, "Identifying value missing");
                return;
            }
            String value = data.get(field).getAsString();
            synchronized (ConsentSaveRoutes.class) {
                kept = SUBJECTS.get(value);
                if (kept == null || timestamp(kept) <= timestamp(data)) {
                    SUBJECTS.put(value, data);
                    kept = data;
                }
            }
        }
        JsonObject metaData = new JsonObject();
        metaData.addProperty("timestamp", timestamp(kept));
        metaData.add("expiry_date", null);
        metaData.add("integration_name", null);
        JsonObject answer = new JsonObject();
        answer.add("data", kept);
        answer.add("metaData", metaData);
        StandInServer.json(exchange, answer.toString());
    }

    private static long timestamp(JsonObject data) {
        return Long.parseLong(data.get("timestamp").getAsString());
    }

    private static void error(HttpExchange exchange, int status, String message) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("message", message);
        StandInServer.send(exchange, status, "application/json", body.toString().getBytes(StandardCharsets.UTF_8));
    }
}
