// Stand-in for the courier back end and Google's Directions service: a small in-memory HTTP server
// loaded from seed data (stubs/server/seed.json), used by the README's run command and by the tests.
package courierserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.AbstractMap;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CourierServer {
    private static final String[] USER_FIELDS = {"id", "name", "email", "mobile", "address", "image"};
    private static final String[] ORDER_FIELDS = {"order_id", "name", "phone", "address", "courier_type",
            "courier_weight", "courier_amount", "final_amount", "order_description", "status", "created_at", "paid",
            "from_latitude", "from_longitude", "to_latitude", "to_longitude"};
    private static final Pattern NAME = Pattern.compile("(?i)(?:^|[;\\s])name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("(?i)filename=\"([^\"]*)\"");

    private final Map<String, JsonObject> couriers = new LinkedHashMap<>();
    private final Map<String, JsonObject> orders = new LinkedHashMap<>();
    private final JsonArray reasons;
    private final File uploads;
    private final HttpServer http;

    private CourierServer(int port, String seedPath) throws IOException {
        JsonObject seed = new Gson().fromJson(new String(Files.readAllBytes(new File(seedPath).toPath()),
                StandardCharsets.UTF_8), JsonObject.class);
        for (JsonElement c : seed.getAsJsonArray("couriers")) {
            couriers.put(str(c.getAsJsonObject(), "id"), c.getAsJsonObject());
        }
        for (JsonElement o : seed.getAsJsonArray("orders")) {
            orders.put(str(o.getAsJsonObject(), "order_id"), o.getAsJsonObject());
        }
        reasons = seed.getAsJsonArray("cancel_reasons");
        uploads = Files.createTempDirectory("courier-uploads").toFile();
        http = HttpServer.create(new InetSocketAddress(port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static CourierServer start(int port, String seedPath) throws IOException {
        return new CourierServer(port, seedPath);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public synchronized JsonObject order(String orderId) {
        return orders.get(orderId);
    }

    public synchronized JsonObject courier(String id) {
        return couriers.get(id);
    }

    public File file(String storedName) {
        return new File(uploads, new File(storedName).getName());
    }

    public static void main(String[] args) throws IOException {
        CourierServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                args.length > 1 ? args[1] : "stubs/server/seed.json");
        System.out.println("Courier stand-in server on http://localhost:" + server.port() + "/api/");
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            route(ex);
        } catch (Exception e) {
            send(ex, 500, refused(String.valueOf(e.getMessage())));
        } finally {
            ex.close();
        }
    }

    private void route(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.startsWith("/uploads/") && file(path.substring(9)).isFile()) {
            File f = file(path.substring(9));
            String type = URLConnection.guessContentTypeFromName(f.getName());
            send(ex, 200, Files.readAllBytes(f.toPath()), type != null ? type : "application/octet-stream");
            return;
        }
        if (path.equals("/maps/api/directions/json")) {
            send(ex, 200, directions(form(ex.getRequestURI().getRawQuery())));
            return;
        }
        if (!path.startsWith("/api/") || !ex.getRequestMethod().equals("POST")) {
            send(ex, 404, refused("Not found"));
            return;
        }
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Map<String, String> p = new HashMap<>();
        Map<String, Map.Entry<String, byte[]>> files = new HashMap<>();
        if (type.startsWith("multipart/form-data")) {
            multipart(body, type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"), p, files);
        } else if (type.contains("json")) {
            for (Map.Entry<String, JsonElement> e : new Gson().fromJson(new String(body, StandardCharsets.UTF_8),
                    JsonObject.class).entrySet()) {
                p.put(e.getKey(), e.getValue().getAsString());
            }
        } else {
            p = form(new String(body, StandardCharsets.UTF_8));
        }
        String op = path.substring(5);
        if (op.equals("login")) {
            send(ex, 200, login(p));
            return;
        }
        JsonObject me = null;
        for (JsonObject c : couriers.values()) {
            if (c.has("auth_token") && !str(c, "auth_token").isEmpty()
                    && str(c, "auth_token").equals(ex.getRequestHeaders().getFirst("Authorization"))) {
                me = c;
            }
        }
        String cid = p.get("courier_boy_id");
        if (me == null || cid != null && !cid.equals(str(me, "id"))) {
            send(ex, 401, refused("Unauthorized"));
            return;
        }
        JsonObject r = switch (op) {
            case "get_courier_boys_detail" -> user(ok("Courier details"), me);
            case "courier_boys_profile_update" -> {
                copy(p, me, "name", "mobile", "address");
                yield user(ok("Profile updated successfully"), me);
            }
            case "update_profile_pic" -> {
                if (!files.containsKey("courier_boys_image")) {
                    yield refused("Image is required");
                }
                String host = ex.getRequestHeaders().getFirst("Host");
                me.addProperty("image", "http://" + (host != null ? host : "localhost:" + port()) + "/uploads/"
                        + store(files.get("courier_boys_image")));
                yield user(ok("Profile picture updated successfully"), me);
            }
            case "change_password" -> {
                if (!str(me, "password").equals(p.get("old_password"))) {
                    yield refused("Old password does not match");
                }
                me.addProperty("password", p.get("new_password"));
                yield ok("Password changed successfully");
            }
            case "update_device_token" -> {
                copy(p, me, "device_token", "device_type");
                yield ok("Device token updated");
            }
            case "get_pickup_dropoff_list" -> list(p, me);
            case "get_by_default_status" -> {
                JsonObject res = ok("Cancel reasons");
                res.add("result", reasons.deepCopy());
                yield res;
            }
            case "update_order_status" -> {
                JsonObject o = change(p, me);
                if (o == null) {
                    yield refused("Status change not allowed");
                }
                copy(p, o, "by_default_id", "other_description");
                yield result(ok("Order status updated successfully"), o);
            }
            case "complete_order" -> {
                if (!files.containsKey("signature")) {
                    yield refused("Signature is required");
                }
                JsonObject o = change(p, me);
                if (o == null) {
                    yield refused("Status change not allowed");
                }
                copy(p, o, "receiver_name", "receiver_number", "barcode", "courier_amount", "order_description", "paid");
                o.addProperty("signature", store(files.get("signature")));
                if (files.containsKey("courier_image")) {
                    o.addProperty("courier_image", store(files.get("courier_image")));
                }
                yield result(ok("Order completed successfully"), o);
            }
            case "get_gst_amount" -> gst(p.get("amount"));
            default -> null;
        };
        send(ex, r != null ? 200 : 404, r != null ? r : refused("Not found"));
    }

    private JsonObject login(Map<String, String> p) {
        for (JsonObject c : couriers.values()) {
            if (str(c, "email").equalsIgnoreCase(p.getOrDefault("email", "").trim())
                    && str(c, "password").equals(p.get("password"))) {
                c.addProperty("auth_token", UUID.randomUUID().toString().replace("-", ""));
                JsonObject res = user(ok("Login successful"), c);
                // Only login hands out the token; the other answers carry the user without it.
                res.getAsJsonArray("user").get(0).getAsJsonObject().add("auth_token", c.get("auth_token"));
                return res;
            }
        }
        return refused("Invalid email or password");
    }

    private JsonObject list(Map<String, String> p, JsonObject me) {
        int skip = (Math.max(1, Integer.parseInt(p.getOrDefault("page", "1").trim())) - 1) * 10;
        String type = p.getOrDefault("type", "");
        JsonObject lists = new JsonObject();
        for (String kind : new String[] {"pick_up", "drop_off"}) {
            JsonArray a = new JsonArray();
            int i = 0;
            for (JsonObject o : orders.values()) {
                if ((type.isEmpty() || type.equals(kind)) && kind.equals(str(o, "kind"))
                        && str(o, "courier_boy_id").equals(str(me, "id")) && i++ >= skip && a.size() < 10) {
                    a.add(pick(o, ORDER_FIELDS));
                }
            }
            lists.add(kind, a);
        }
        JsonArray result = new JsonArray();
        result.add(lists);
        JsonObject res = ok("Orders found");
        res.add("result", result);
        return res;
    }

    // The order when it is this courier's and the requested status is an allowed next one; the status is applied.
    private JsonObject change(Map<String, String> p, JsonObject me) {
        JsonObject o = orders.get(p.get("order_id"));
        if (o == null || !str(o, "courier_boy_id").equals(str(me, "id"))) {
            return null;
        }
        String from = str(o, "status");
        String next = "pick_up".equals(str(o, "kind")) ? ("1".equals(from) ? "2,3,6" : "2".equals(from) ? "3,6" : "")
                : "4".equals(from) ? "5" : "";
        if (p.get("status") == null || !Arrays.asList(next.split(",")).contains(p.get("status"))) {
            return null;
        }
        o.addProperty("status", p.get("status"));
        return o;
    }

    private static JsonObject gst(String amount) {
        try {
            JsonObject result = new JsonObject();
            result.addProperty("amount", new BigDecimal(String.valueOf(amount).trim())
                    .multiply(new BigDecimal("1.18")).setScale(2, RoundingMode.HALF_UP));
            JsonObject res = ok("GST amount");
            res.add("result", result);
            return res;
        } catch (NumberFormatException e) {
            return refused("Invalid amount");
        }
    }

    /**
     * Unlike Google's Directions service, which follows roads and also answers distances,
     * durations, locations and an overview_polyline, this gives one straight line from origin to
     * destination cut into four equal steps, each carrying only its encoded polyline points; any
     * key or other query parameter is ignored.
     */
    private static JsonObject directions(Map<String, String> q) {
        double[] a = point(q.get("origin"));
        double[] b = point(q.get("destination"));
        JsonArray routes = new JsonArray();
        // A place name, an unparsable value, a point at exactly 0,0 or equal endpoints all end
        // here as ZERO_RESULTS with an empty routes array, where Google geocodes place names and
        // answers a missing origin or destination with INVALID_REQUEST.
        if (a != null && b != null && !Arrays.equals(a, b)) {
            JsonArray steps = new JsonArray();
            for (int i = 0; i < 4; i++) {
                JsonObject polyline = new JsonObject();
                polyline.addProperty("points", encode(new double[] {a[0] + (b[0] - a[0]) * i / 4, a[1] + (b[1] - a[1]) * i / 4},
                        new double[] {a[0] + (b[0] - a[0]) * (i + 1) / 4, a[1] + (b[1] - a[1]) * (i + 1) / 4}));
                JsonObject step = new JsonObject();
                step.add("polyline", polyline);
                steps.add(step);
            }
            JsonObject leg = new JsonObject();
            leg.add("steps", steps);
            JsonArray legs = new JsonArray();
            legs.add(leg);
            JsonObject route = new JsonObject();
            route.add("legs", legs);
            routes.add(route);
        }
        JsonObject res = new JsonObject();
        res.addProperty("status", routes.size() > 0 ? "OK" : "ZERO_RESULTS");
        res.add("routes", routes);
        return res;
    }

    private static double[] point(String s) {
        try {
            String[] p = s.split(",");
            double[] d = {Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim())};
            return p.length == 2 && (d[0] != 0 || d[1] != 0) ? d : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    // Google's encoded polyline: 1e5 degrees, deltas from the previous point, zig-zag sign, 5-bit chunks + 63.
    private static String encode(double[]... points) {
        StringBuilder sb = new StringBuilder();
        long lastLat = 0;
        long lastLng = 0;
        for (double[] point : points) {
            long lat = Math.round(point[0] * 1e5);
            long lng = Math.round(point[1] * 1e5);
            for (long v : new long[] {lat - lastLat, lng - lastLng}) {
                v = v < 0 ? ~(v << 1) : v << 1;
                while (v >= 0x20) {
                    sb.append((char) ((0x20 | (v & 0x1f)) + 63));
                    v >>= 5;
                }
                sb.append((char) (v + 63));
            }
            lastLat = lat;
            lastLng = lng;
        }
        return sb.toString();
    }

    private static void multipart(byte[] body, String boundary, Map<String, String> params,
            Map<String, Map.Entry<String, byte[]>> files) {
        byte[] b = new byte[body.length + 2];
        b[0] = '\r';
        b[1] = '\n';
        System.arraycopy(body, 0, b, 2, body.length);
        byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(b, delimiter, 0);
        while (at >= 0 && at + delimiter.length + 2 <= b.length && b[at + delimiter.length] != '-') {
            int start = at + delimiter.length + 2;
            int next = indexOf(b, delimiter, start);
            int headEnd = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (next < 0 || headEnd < 0 || headEnd > next) {
                break;
            }
            String head = new String(b, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(b, headEnd + 4, next);
            Matcher name = NAME.matcher(head);
            Matcher filename = FILENAME.matcher(head);
            if (name.find() && filename.find()) {
                files.put(name.group(1), new AbstractMap.SimpleEntry<>(filename.group(1), data));
            } else if (name.find(0)) {
                params.put(name.group(1), new String(data, StandardCharsets.UTF_8));
            }
            at = next;
        }
    }

    private static int indexOf(byte[] b, byte[] what, int from) {
        outer:
        for (int i = from; i <= b.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (b[i + j] != what[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // Writes an uploaded file under a unique name, keeping its extension; answers the stored name.
    private String store(Map.Entry<String, byte[]> upload) throws IOException {
        String ext = upload.getKey().matches(".*\\.\\w+$") ? upload.getKey().replaceAll(".*(\\.\\w+)$", "$1") : "";
        String name = UUID.randomUUID() + ext;
        Files.write(file(name).toPath(), upload.getValue());
        return name;
    }

    private static Map<String, String> form(String s) {
        Map<String, String> map = new HashMap<>();
        for (String pair : s == null ? new String[0] : s.split("&")) {
            String[] kv = pair.split("=", 2);
            if (!kv[0].isEmpty()) {
                map.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return map;
    }

    private static void copy(Map<String, String> p, JsonObject to, String... keys) {
        for (String k : keys) {
            if (p.containsKey(k)) {
                to.addProperty(k, p.get(k));
            }
        }
    }

    private static JsonObject pick(JsonObject from, String[] keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) {
            if (from.has(k)) {
                o.add(k, from.get(k).deepCopy());
            }
        }
        return o;
    }

    private static JsonObject user(JsonObject res, JsonObject courier) {
        JsonArray a = new JsonArray();
        a.add(pick(courier, USER_FIELDS));
        res.add("user", a);
        return res;
    }

    private static JsonObject result(JsonObject res, JsonObject order) {
        JsonArray a = new JsonArray();
        a.add(pick(order, ORDER_FIELDS));
        res.add("result", a);
        return res;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static JsonObject ok(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("errorCode", 0);
        o.addProperty("status", true);
        o.addProperty("message", message);
        return o;
    }

    private static JsonObject refused(String message) {
        JsonObject o = ok(message);
        o.addProperty("errorCode", 1);
        o.addProperty("status", false);
        return o;
    }

    private static void send(HttpExchange ex, int code, JsonObject body) throws IOException {
        send(ex, code, body.toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    private static void send(HttpExchange ex, int code, byte[] body, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
