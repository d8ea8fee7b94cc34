// Stand-in for the tracking server and the website's recommended-apps list, which can't be
// reached here. The app's URLs stay as they are: the JVM's proxy setting (http.proxyHost and
// http.proxyPort) sends them here, and only the path and the query of each request are read.
// Parcels and apps come from a JSON data file, read anew on every request:
// {"parcels": [{"track": "...", "items": [{"date": "dd/MM/yyyy HH:mm", "location": "...",
// "details": "..."}], "code": optional, "200" by default}], "apps": [{"acf": {"title": "...", "icon_image": {"url": "..."},
// "link_playstore": "..."}}]}
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class TrackingServer {
    private final Gson gson = new Gson();
    private final File dataFile;
    private final HttpServer server;
    /** The device tokens handed out by registerDevice. */
    private final Set<String> tokens = new HashSet<>();

    public TrackingServer(File dataFile, int port) throws IOException {
        this.dataFile = dataFile;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    /** Starts the server and points the JVM's HTTP proxy at it. */
    public TrackingServer start() {
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
        return this;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            URI uri = exchange.getRequestURI();
            Map<String, List<String>> query = parseQuery(uri.getRawQuery());
            String action = first(query, "action");
            JsonObject data = gson.fromJson(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8), JsonObject.class);
            if (uri.getPath().endsWith("/recommended_app")) {
                send(exchange, 200, gson.toJson(data.get("apps")));
            } else if ("registerDevice".equals(action)) {
                String token = UUID.randomUUID().toString();
                synchronized (tokens) {
                    tokens.add(token);
                }
                JsonObject answer = new JsonObject();
                answer.addProperty("deviceToken", token);
                send(exchange, 200, gson.toJson(answer));
            } else if ("getTrackingStatus".equals(action)) {
                trackingStatus(exchange, query, data);
            } else if ("deleteTracking".equals(action)) {
                if (!knows(query)) {
                    send(exchange, 301, "");
                    return;
                }
                send(exchange, 200, "{\"code\":\"200\"}");
            } else {
                send(exchange, 404, "");
            }
        } catch (Exception e) {
            send(exchange, 500, String.valueOf(e));
        }
    }

    private void trackingStatus(HttpExchange exchange, Map<String, List<String>> query, JsonObject data) throws IOException {
        if (!knows(query)) {
            send(exchange, 200, "{\"code\":\"301\"}");
            return;
        }
        JsonArray answer = new JsonArray();
        for (String number : values(query, "tracking_number[]")) {
            JsonObject parcel = null;
            for (JsonElement element : data.getAsJsonArray("parcels")) {
                if (element.getAsJsonObject().get("track").getAsString().equalsIgnoreCase(number)) {
                    parcel = element.getAsJsonObject().deepCopy();
                }
            }
            if (parcel == null) {
                parcel = new JsonObject();
                parcel.addProperty("track", number);
                parcel.addProperty("code", "302");
            } else {
                // A parcel may carry its own answer code in the data file; found is "200".
                if (!parcel.has("code")) parcel.addProperty("code", "200");
            }
            answer.add(parcel);
        }
        send(exchange, 200, gson.toJson(answer));
    }

    private boolean knows(Map<String, List<String>> query) {
        synchronized (tokens) {
            return tokens.contains(first(query, "deviceToken"));
        }
    }

    private static Map<String, List<String>> parseQuery(String rawQuery) throws UnsupportedEncodingException {
        Map<String, List<String>> query = new HashMap<>();
        if (rawQuery == null) return query;
        for (String pair : rawQuery.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            query.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
        }
        return query;
    }

    private static List<String> values(Map<String, List<String>> query, String key) {
        return query.getOrDefault(key, new ArrayList<>());
    }

    private static String first(Map<String, List<String>> query, String key) {
        List<String> values = values(query, key);
        return values.isEmpty() ? null : values.get(0);
    }

    private static void send(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
