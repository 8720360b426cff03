// Stand-in server part: the forecast and radar API (WeatherApi, api_sources), the weather CDN's test push, ad
// targeting and place search. A rain field that drifts east and a temperature by latitude and solar hour give every
// answer from the coordinates and the time asked.
package standin;

import com.sun.net.httpserver.HttpExchange;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

/**
 * Answers each route with values worked out fresh on every request from the helper formulas and
 * the server clock, rather than with stored observations or forecasts as a real weather service
 * would. The time series, the weather summary and every radar frame, including the eleven frames
 * before now, are drawn from rainRate and temperature at the point or pixel asked. Place search
 * and nearest-place names come from a bundled places.json, which is read once and cached. The test
 * push only appends the token to pushTokens and sends nothing.
 */
public final class WeatherHandlers {
    private WeatherHandlers() {}

    /** Tokens posted to the test push, in order. */
    public static final List<String> pushTokens = new CopyOnWriteArrayList<>();

    static final long STEP = 300;

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /**
     * Rain rate in mm/h: bands of showers moving east over the map, falling only in the wet half of stripes 5.66 degrees
     * wide (in longitude plus half the latitude) that drift east by their width a day, so a place is dry for about 12
     * hours at a time.
     */
    static double rainRate(double lat, double lon, long time) {
        if (Math.sin(Math.PI * (lon + lat / 2) / 2.83 - 2 * Math.PI * time / 86400) < 0) return 0;
        double band = Math.sin((lon * 0.9 + lat * 0.4) * 2 * Math.PI / 3 - time * 2 * Math.PI / 5400);
        double cells = 0.3 * Math.sin(lat * 1.7 + lon * 2.3 + time / 3600.0);
        return Math.round(Math.max(0, band + cells - 0.6) * 400) / 100.0;
    }

    /** Temperature in °C from latitude, distance east of the ocean and the local solar hour. */
    static double temperature(double lat, double lon, long time) {
        double solarHour = ((time % 86400) / 3600.0 + lon / 15 + 24) % 24;
        return Math.round((28 - 0.45 * Math.abs(lat) - 0.15 * Math.abs(lon) + 6 * Math.sin(2 * Math.PI * (solarHour - 9) / 24)) * 10) / 10.0;
    }

    static double cloudCover(double lat, double lon, long time) {
        return Math.round(Math.min(1, 0.5 + 0.5 * Math.sin(lat * 0.8 - lon * 0.5 + time / 7200.0) + rainRate(lat, lon, time)) * 100) / 100.0;
    }

    static double windSpeed(double lat, double lon, long time) {
        return Math.round((4 + 3 * Math.sin(lat + lon * 0.3 + time / 10800.0) + Math.abs(lat) / 20) * 10) / 10.0;
    }

    static double windBearing(double lat, double lon, long time) {
        return Math.round((250 + 90 * Math.sin(lon * 0.2 + time / 21600.0) + 360) % 360);
    }

    static int beaufort(double speed) {
        return (int) Math.min(12, Math.round(Math.pow(speed / 0.836, 2.0 / 3)));
    }

    static String precipType(double rate, double temperature) {
        return rate == 0 ? "dry" : temperature < 0 ? "snow" : temperature < 2 ? "wet snow" : "rain";
    }

    static double lat(Map<String, String> q) {
        return Double.parseDouble(q.get("lat"));
    }

    static double lon(Map<String, String> q) {
        return Double.parseDouble(q.get("lon"));
    }

    static String series(double lat, double lon, int points) {
        long start = now() / STEP * STEP;
        StringBuilder data = new StringBuilder();
        for (int i = 0; i < points; i++) {
            long t = start + i * STEP;
            double rate = rainRate(lat, lon, t);
            if (i > 0) data.append(',');
            data.append(String.format(Locale.US, "{\"precipitationrate\":%s,\"precipitationtype\":\"%s\",\"timestamp\":%d}",
                    rate, precipType(rate, temperature(lat, lon, t)), t));
        }
        return "{\"data\":[" + data + "],\"summary\":{\"available\":" + (Math.abs(lat) <= 85) + "}}";
    }

    /** 24 hours in 5-minute steps (the default API). */
    static void timeseries(HttpExchange exchange) throws IOException {
        Map<String, String> q = StandInServer.query(exchange);
        StandInServer.json(exchange, series(lat(q), lon(q), 289));
    }

    static void temperature(HttpExchange exchange) throws IOException {
        Map<String, String> q = StandInServer.query(exchange);
        double lat = lat(q), lon = lon(q);
        long time = now();
        StandInServer.json(exchange, String.format(Locale.US, "{\"Name\":\"%s\",\"Validdt\":\"%s\",\"TTTT\":%s}",
                nearestPlace(lat, lon), Instant.ofEpochSecond(time / 600 * 600), temperature(lat, lon, time)));
    }

    /** Now, 48 hours and 7 days. */
    static void weather(HttpExchange exchange) throws IOException {
        Map<String, String> q = StandInServer.query(exchange);
        double lat = lat(q), lon = lon(q);
        long time = now(), hour = time / 3600 * 3600;
        StringBuilder hourly = new StringBuilder();
        for (int i = 0; i < 48; i++) {
            hourly.append(i > 0 ? "," : "").append(period(lat, lon, hour + i * 3600L, 3600, ""));
        }
        StringBuilder daily = new StringBuilder();
        long day = time / 86400 * 86400;
        for (int i = 0; i < 7; i++) {
            long t = day + i * 86400L;
            double low = Double.MAX_VALUE, high = -Double.MAX_VALUE;
            for (int h = 0; h < 24; h++) {
                double temperature = temperature(lat, lon, t + h * 3600L);
                low = Math.min(low, temperature);
                high = Math.max(high, temperature);
            }
            double rain = 0;
            int wetHours = 0;
            for (int h = 0; h < 24; h++) {
                double rate = rainRate(lat, lon, t + h * 3600L);
                rain += rate;
                if (rate > 0) wetHours++;
            }
            daily.append(i > 0 ? "," : "").append(period(lat, lon, t + 43200, 86400, String.format(Locale.US,
                    ",\"temperatureLow\":%s,\"temperatureHigh\":%s,\"precipProb\":%s,\"summaryText\":\"%s\",\"summaryShort\":\"%s\"",
                    low, high, Math.round(wetHours * 100 / 24.0) / 100.0,
                    String.format(Locale.US, "%.0f to %.0f degrees, %.1f mm in %d wet hours", low, high, rain, wetHours),
                    wetHours == 0 ? "dry" : "showers")));
        }
        double rate = rainRate(lat, lon, time), temperature = temperature(lat, lon, time);
        double speed = windSpeed(lat, lon, time);
        long[] sun = sun(lat, lon, time);
        StandInServer.json(exchange, String.format(Locale.US,
                "{\"currently\":{\"temperature\":%s,\"cloudCover\":%s,\"windSpeed\":%s,\"windSpeedBeaufort\":%d,\"windBearing\":%s,"
                        + "\"precip\":%s,\"sunRise\":%d,\"sunSet\":%d,\"precipType\":\"%s\"},\"hourly\":{\"data\":[%s]},\"daily\":{\"data\":[%s]}}",
                temperature, cloudCover(lat, lon, time), speed, beaufort(speed), windBearing(lat, lon, time), rate, sun[0], sun[1],
                precipType(rate, temperature), hourly, daily));
    }

    /** One hourly or daily entry at time t; the amounts cover the given length in seconds. */
    static String period(double lat, double lon, long t, long length, String extra) {
        double temperature = temperature(lat, lon, t), speed = windSpeed(lat, lon, t), clouds = cloudCover(lat, lon, t);
        double amount = 0;
        for (long s = 0; s < length; s += 3600) amount += rainRate(lat, lon, t - length / 2 + s);
        amount = Math.round(amount * 10) / 10.0;
        String type = precipType(amount, temperature);
        boolean solid = type.contains("snow");
        long[] sun = sun(lat, lon, t);
        String icon = amount > 0 ? (solid ? "snow" : "rain") : clouds > 0.7 ? "cloudy"
                : (clouds > 0.3 ? "partly_cloudy_" : "clear_") + (length < 86400 && (t < sun[0] || t > sun[1]) ? "night" : "day");
        return String.format(Locale.US, "{\"timestamp\":%d,\"temperature\":%s,\"cloudCover\":%s,\"windSpeed\":%s,\"windSpeedBeaufort\":%d,"
                        + "\"windBearing\":%s,\"precip\":%s,\"precipSolid\":%s,\"icon\":\"%s\",\"iconExtended\":\"%s\",\"precipType\":\"%s\"%s}",
                t, temperature, clouds, speed, beaufort(speed), windBearing(lat, lon, t), solid ? 0.0 : amount, solid ? amount : 0.0,
                icon, icon, type, extra);
    }

    /** Sunrise and sunset (epoch seconds) of the day of t, from the solar declination. */
    static long[] sun(double lat, double lon, long t) {
        ZonedDateTime day = Instant.ofEpochSecond(t).atZone(ZoneOffset.UTC);
        double declination = -23.44 * Math.cos(2 * Math.PI * (day.getDayOfYear() + 10) / 365.0);
        double cos = -Math.tan(Math.toRadians(lat)) * Math.tan(Math.toRadians(declination));
        double halfDay = Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, cos)))) / 15;
        double noon = 12 - lon / 15;
        long midnight = day.toLocalDate().atStartOfDay(ZoneOffset.UTC).toEpochSecond();
        return new long[] {midnight + Math.round((noon - halfDay) * 3600), midnight + Math.round((noon + halfDay) * 3600)};
    }

    private static final Pattern SOURCE_PATH = Pattern.compile("/sources/([^/]+)/(.+)");

    /** An api_sources base URL: /sources/NAME/ then subscription, tiles, timeseries/local or timeseries/bounds. */
    static void source(HttpExchange exchange) throws IOException {
        Matcher m = SOURCE_PATH.matcher(exchange.getRequestURI().getPath());
        if (!m.matches()) throw new IllegalArgumentException("unknown path");
        Map<String, String> q = StandInServer.query(exchange);
        String name = m.group(1);
        switch (m.group(2)) {
            case "subscription":
                double lat = lat(q), lon = lon(q);
                StandInServer.json(exchange, String.format(Locale.US,
                        "{\"available\":true,\"sources\":{\"%s\":\"%s\",\"%s-region\":\"%s\"},\"latitude\":%s,\"longitude\":%s}",
                        name, quadindex(lat, lon, 10), name, quadindex(lat, lon, 6), lat, lon));
                break;
            case "timeseries/local":
                StandInServer.json(exchange, series(lat(q), lon(q), 25));
                break;
            case "timeseries/bounds": {
                // The point's cell at the zoom asked, kept inside the bounds shown.
                double cell = 360 / Math.pow(2, Integer.parseInt(q.get("zoom")));
                double cellLat = Math.max(num(q, "south"), Math.min(num(q, "north"), (Math.floor(lat(q) / cell) + 0.5) * cell));
                double cellLon = Math.max(num(q, "west"), Math.min(num(q, "east"), (Math.floor(lon(q) / cell) + 0.5) * cell));
                StandInServer.json(exchange, series(cellLat, cellLon, 25));
                break;
            }
            case "tiles":
                tiles(exchange, q);
                break;
            default:
                throw new IllegalArgumentException("unknown path");
        }
    }

    static double num(Map<String, String> q, String key) {
        return Double.parseDouble(q.get(key));
    }

    /** The tile key (quadtree digits 0-3) of the Web Mercator tile holding the point at the given zoom. */
    static String quadindex(double lat, double lon, int zoom) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.05, Math.min(85.05, lat))));
        int n = 1 << zoom;
        int x = (int) Math.min(n - 1, Math.floor((lon + 180) / 360 * n));
        int y = (int) Math.min(n - 1, Math.floor((0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * n));
        StringBuilder key = new StringBuilder();
        for (int i = zoom; i > 0; i--) {
            int mask = 1 << (i - 1);
            key.append((char) ('0' + ((x & mask) != 0 ? 1 : 0) + ((y & mask) != 0 ? 2 : 0)));
        }
        return key.toString();
    }

    /**
     * Radar frames from an hour ago to two hours ahead, at the 5-minute times of the series, over the bounds asked,
     * widened to whole cells of the zoom: a JSON line, a newline, then each frame's PNG in layer order.
     */
    static void tiles(HttpExchange exchange, Map<String, String> q) throws IOException {
        int zoom = Integer.parseInt(q.get("zoom"));
        double cell = 360 / Math.pow(2, zoom);
        double west = Math.max(-180, Math.floor(num(q, "west") / cell) * cell), east = Math.min(180, Math.ceil(num(q, "east") / cell) * cell);
        double south = Math.max(-85, Math.floor(num(q, "south") / cell) * cell), north = Math.min(85, Math.ceil(num(q, "north") / cell) * cell);
        int width = (int) Math.max(1, Math.min(256, Math.round((east - west) / cell * 16)));
        int height = (int) Math.max(1, Math.min(256, Math.round((north - south) / cell * 16)));
        String box = String.format(Locale.US, "{\"north\":%s,\"west\":%s,\"east\":%s,\"south\":%s,\"zoomlevel\":%d}", north, west, east, south, zoom);
        long start = now() / STEP * STEP;
        List<byte[]> images = new ArrayList<>();
        StringBuilder layers = new StringBuilder();
        for (int i = 0; i < 36; i++) {
            long t = start + (i - 11) * STEP;
            BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    double rate = rainRate(north - (y + 0.5) * (north - south) / height, west + (x + 0.5) * (east - west) / width, t);
                    int strength = (int) Math.min(255, 60 + rate * 40);
                    image.setRGB(x, y, rate == 0 ? 0 : (180 << 24) | ((255 - strength) << 8) | 255);
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            images.add(png.toByteArray());
            layers.append(i > 0 ? "," : "").append(String.format(Locale.US,
                    "{\"url\":\"tiles/%d/%d.png\",\"timestamp\":%d,\"imagesize\":%d,\"boundingBox\":%s}", zoom, t, t, png.size(), box));
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(("{\"layers\":[" + layers + "],\"boundingbox\":" + box + "}\n").getBytes(StandardCharsets.UTF_8));
        for (byte[] image : images) body.write(image);
        StandInServer.send(exchange, 200, "application/octet-stream", body.toByteArray());
    }

    /** The ad targeting parameters: the request's time of day and platform. */
    static void adTargeting(HttpExchange exchange) throws IOException {
        ZonedDateTime time = Instant.ofEpochSecond(now()).atZone(ZoneOffset.UTC);
        int hour = time.getHour();
        String agent = String.valueOf(exchange.getRequestHeaders().getFirst("User-Agent")).toLowerCase(Locale.ROOT);
        StandInServer.json(exchange, String.format(Locale.US, "{\"daypart\":\"%s\",\"weekday\":\"%s\",\"hour\":%d,\"platform\":\"%s\"}",
                hour < 6 ? "night" : hour < 12 ? "morning" : hour < 18 ? "afternoon" : "evening",
                time.getDayOfWeek().toString().substring(0, 3).toLowerCase(Locale.ROOT), hour,
                agent.contains("android") || agent.contains("dalvik") ? "android" : "other"));
    }

    /** Records the token; the push itself would go through FCM, which is absent here. */
    static void testPush(HttpExchange exchange) throws IOException {
        String token = StandInServer.query(exchange).get("token");
        if (token == null || token.isEmpty()) throw new IllegalArgumentException("no token");
        pushTokens.add(token);
        StandInServer.json(exchange, "{\"success\":true,\"queued\":" + pushTokens.size() + "}");
    }

    /** Places whose name starts with the query (any case), in the PlacesModel.Places form. */
    static void places(HttpExchange exchange) throws IOException {
        String query = StandInServer.query(exchange).getOrDefault("query", "");
        String needle = query.toLowerCase(Locale.ROOT);
        StringBuilder hits = new StringBuilder();
        int count = 0;
        for (String place : places()) {
            String name = field(place, "name");
            if (!needle.isEmpty() && name.toLowerCase(Locale.ROOT).startsWith(needle)) {
                hits.append(count++ > 0 ? "," : "").append(place);
            }
        }
        StandInServer.json(exchange, "{\"hits\":[" + hits + "],\"nbHits\":" + count + ",\"query\":\"" + query.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}");
    }

    private static List<String> places;

    /** The places of places.json, one JSON object a line. */
    static synchronized List<String> places() throws IOException {
        if (places == null) {
            places = new ArrayList<>();
            for (String line : StandInServer.data("places.json").split("\n")) {
                line = line.trim();
                if (line.startsWith("{")) places.add(line.endsWith(",") ? line.substring(0, line.length() - 1) : line);
            }
        }
        return places;
    }

    static String field(String place, String key) {
        Matcher m = Pattern.compile("\"" + key + "\":\\s*\"?([^\",}]*)").matcher(place);
        return m.find() ? m.group(1) : "";
    }

    /** The name of the nearest place within half a degree, else the coordinates. */
    static String nearestPlace(double lat, double lon) throws IOException {
        String best = String.format(Locale.US, "%.2f,%.2f", lat, lon);
        double bestDistance = 0.5;
        for (String place : places()) {
            double d = Math.hypot(Double.parseDouble(field(place, "lat")) - lat, (Double.parseDouble(field(place, "lng")) - lon) * Math.cos(Math.toRadians(lat)));
            if (d < bestDistance) {
                bestDistance = d;
                best = field(place, "name");
            }
        }
        return best;
    }
}
