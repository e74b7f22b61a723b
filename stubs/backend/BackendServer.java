// Replacement for the app's backend and data services, which cannot be reached from here: a small
// HTTP server (the JDK's com.sun.net.httpserver) answering every endpoint the app calls, in the
// shapes its callers read, from a plain data file (stubs/backend/data.json) and what is posted to it.
// Run it by itself with: java -cp <classes and gson> backend.BackendServer [port] [data file]
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPOutputStream;

public class BackendServer {
    private static final int KEPU_PAGE_SIZE = 3;

    private final HttpServer server;
    private final JsonObject data;
    /** Citizen reports received, as posted. */
    public final List<Map<String, String>> reports = new CopyOnWriteArrayList<>();
    /** Feedback texts received. */
    public final List<String> feedbacks = new CopyOnWriteArrayList<>();

    public BackendServer(int port, String dataJson) throws IOException {
        data = JsonParser.parseString(dataJson).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 9088;
        String file = args.length > 1 ? args[1] : "stubs/backend/data.json";
        new BackendServer(port, new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
        System.out.println("backend on http://127.0.0.1:" + port + "/earthquakeWarn");
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> form = parseForm(exchange.getRequestURI().getRawQuery());
        form.putAll(parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        if (path.endsWith("/download")) {
            byte[] apk = data.getAsJsonObject("version").get("package").getAsString().getBytes(StandardCharsets.UTF_8);
            // compressed, as a web server does, for a client that accepts gzip
            if (String.valueOf(exchange.getRequestHeaders().getFirst("Accept-Encoding")).contains("gzip")) {
                ByteArrayOutputStream zipped = new ByteArrayOutputStream();
                try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
                    gzip.write(apk);
                }
                apk = zipped.toByteArray();
                exchange.getResponseHeaders().set("Content-Encoding", "gzip");
            }
            send(exchange, "application/vnd.android.package-archive", apk);
            return;
        }
        JsonElement answer;
        if (path.endsWith("/bulletin/list.json")) {
            answer = page(data.getAsJsonArray("bulletins"), form);
        } else if (path.endsWith("/earthQuake/list.json")) {
            answer = page(data.getAsJsonArray("warnings"), form);
        } else if (path.endsWith("/collectEq/save")) {
            answer = saveReport(form);
        } else if (path.endsWith("/feedback/userinfoFeedback")) {
            answer = saveFeedback(form.get("content"));
        } else if (path.endsWith("/common/appLastVersion.json")) {
            answer = lastVersion(exchange, path);
        } else if (path.endsWith("/aboutUs.json")) {
            answer = success("1");
            answer.getAsJsonObject().add("content", data.get("aboutUs"));
        } else if (path.contains("/sharedata/kepu/latest/")) {
            answer = kepu(Integer.parseInt(path.substring(path.lastIndexOf('/') + 1)));
        } else if (path.endsWith("/sharedata/shelter/distance")) {
            answer = shelters(form);
        } else {
            answer = new JsonObject();
            answer.getAsJsonObject().addProperty("message", "未知请求：" + path);
        }
        send(exchange, "application/json;charset=UTF-8", new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    /** One page of a list, newest shock time first, of the quakes of at least the magnitude asked for. */
    private JsonObject page(JsonArray all, Map<String, String> form) {
        List<JsonElement> items = new ArrayList<>();
        double minimum = Double.parseDouble(form.getOrDefault("magnitude", "0"));
        all.forEach(item -> {
            if (item.getAsJsonObject().get("magnitude").getAsDouble() >= minimum) {
                items.add(item);
            }
        });
        items.sort((a, b) -> time(b).compareTo(time(a)));
        int pageNum = Integer.parseInt(form.getOrDefault("pageNum", "1"));
        int pageSize = Integer.parseInt(form.getOrDefault("pageSize", "10"));
        JsonArray list = new JsonArray();
        for (int i = (pageNum - 1) * pageSize; i < Math.min(items.size(), pageNum * pageSize); i++) {
            list.add(items.get(i));
        }
        JsonObject answer = success("1");
        answer.addProperty("pageNum", pageNum);
        answer.addProperty("pageCount", (items.size() + pageSize - 1) / pageSize);
        answer.add("list", list);
        return answer;
    }

    private static String time(JsonElement item) {
        return item.getAsJsonObject().get("shockTime").getAsString();
    }

    /** A report is kept only with its place. */
    private JsonObject saveReport(Map<String, String> form) {
        if (form.getOrDefault("county", "").isEmpty()) {
            return success(0);
        }
        reports.add(form);
        return success(1);
    }

    private JsonObject saveFeedback(String content) {
        if (content == null || content.trim().isEmpty()) {
            return success("-1");
        }
        feedbacks.add(content);
        return success("1");
    }

    private JsonObject lastVersion(HttpExchange exchange, String path) {
        JsonObject version = data.getAsJsonObject("version").deepCopy();
        version.remove("package");
        String host = exchange.getRequestHeaders().getFirst("Host");
        version.addProperty("path", "http://" + host + path.replace("appLastVersion.json", "download"));
        JsonObject answer = success(1);
        answer.add("version", version);
        return answer;
    }

    /** A page of articles, each with its thumbnail as a piece; past the last page comps is empty. */
    private JsonObject kepu(int page) {
        JsonArray articles = data.getAsJsonArray("kepu");
        JsonArray comps = new JsonArray();
        JsonObject pieces = new JsonObject();
        for (int i = page * KEPU_PAGE_SIZE; i < Math.min(articles.size(), (page + 1) * KEPU_PAGE_SIZE); i++) {
            JsonObject article = articles.get(i).getAsJsonObject();
            JsonObject comp = new JsonObject();
            comp.add("url", article.get("url"));
            comp.add("url_type", article.get("url_type"));
            comp.add("description", article.get("description"));
            comp.addProperty("comp_type", "article");
            if (article.has("thumb")) {
                String pieceId = "piece" + i;
                JsonArray pieceIds = new JsonArray();
                pieceIds.add(pieceId);
                comp.add("pieces", pieceIds);
                JsonObject thumb = new JsonObject();
                thumb.add("url", article.get("thumb"));
                thumb.addProperty("type", "jpg");
                JsonObject piece = new JsonObject();
                piece.add("thumb", thumb);
                pieces.add(pieceId, piece);
            }
            comps.add(comp);
        }
        JsonObject answer = new JsonObject();
        answer.add("comps", comps);
        answer.add("pieces", pieces);
        return answer;
    }

    /** The shelters within radius km of center ("lat,lon"), nearest first. */
    private JsonArray shelters(Map<String, String> form) {
        String[] center = form.get("center").split(",");
        double lat = Double.parseDouble(center[0]);
        double lon = Double.parseDouble(center[1]);
        double radius = Double.parseDouble(form.get("radius"));
        List<JsonObject> near = new ArrayList<>();
        Map<JsonObject, Double> distances = new HashMap<>();
        for (JsonElement element : data.getAsJsonArray("shelters")) {
            JsonObject shelter = element.getAsJsonObject();
            double km = distanceKm(lat, lon, shelter.get("coor_amap_lat").getAsDouble(), shelter.get("coor_amap_lng").getAsDouble());
            if (km <= radius) {
                near.add(shelter);
                distances.put(shelter, km);
            }
        }
        near.sort((a, b) -> Double.compare(distances.get(a), distances.get(b)));
        JsonArray answer = new JsonArray();
        near.forEach(answer::add);
        return answer;
    }

    private static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(a));
    }

    private static JsonObject success(Object value) {
        JsonObject answer = new JsonObject();
        answer.add("success", new Gson().toJsonTree(value));
        return answer;
    }

    private static Map<String, String> parseForm(String encoded) {
        Map<String, String> form = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) {
            return form;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return form;
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
