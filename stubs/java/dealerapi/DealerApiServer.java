package dealerapi;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stands in for the dealer's API server, which cannot be reached here. It serves exactly the
 * calls of the app's net/MdlApi on loopback, from the data in /dealerapi/data.json (or the file
 * named by the system property dealerapi.data), keeping tokens, preferences, devices and tag
 * assignments in memory.
 */
public final class DealerApiServer {
    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private final JsonObject data;
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final Map<String, JsonArray> preferences = new HashMap<>();
    private final Map<String, JsonObject> devices = new LinkedHashMap<>();
    private final List<JsonObject> assignments = new ArrayList<>();
    private HttpServer server;
    private ExecutorService executor;

    /** A logged-in user and the dealer the session works for. */
    private record Session(JsonObject user, String dealerCode) {
    }

    private DealerApiServer(JsonObject data) {
        this.data = data;
    }

    /** Starts a server on the loopback address; port 0 picks a free port. */
    public static DealerApiServer start(int port) throws IOException {
        DealerApiServer api = new DealerApiServer(loadData());
        api.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        api.executor = Executors.newFixedThreadPool(4);
        api.server.setExecutor(api.executor);
        api.server.createContext("/api/", api::handle);
        api.server.start();
        return api;
    }

    /** Port from the first argument, else the system property dealerapi.port, else 8470. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("dealerapi.port", 8470);
        DealerApiServer api = start(port);
        System.out.println("Dealer API stand-in listening at " + api.baseApiUrl());
        // The server's non-daemon threads keep the JVM running.
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String baseApiUrl() {
        return "http://localhost:" + getPort() + "/api/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public List<JsonObject> assignments() {
        synchronized (assignments) {
            return copies(assignments);
        }
    }

    public List<JsonObject> devices() {
        synchronized (devices) {
            return copies(devices.values());
        }
    }

    /** The user's current preferences (the initial list if never changed). */
    public JsonArray preferences(String userName) {
        synchronized (preferences) {
            return preferences.computeIfAbsent(key(userName),
                    k -> data.getAsJsonArray("preferences").deepCopy()).deepCopy();
        }
    }

    private static JsonObject loadData() throws IOException {
        String file = System.getProperty("dealerapi.data");
        InputStream in = file != null ? Files.newInputStream(Paths.get(file))
                : DealerApiServer.class.getResourceAsStream("/dealerapi/data.json");
        if (in == null) {
            throw new IOException("Resource /dealerapi/data.json not found");
        }
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return new JsonParser().parse(reader).getAsJsonObject();
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String rest = ex.getRequestURI().getPath().substring("/api/".length());
            if (rest.equals("validate_login") && method.equals("POST")) {
                send(ex, 200, login(readObject(ex)));
                return;
            }
            int slash = rest.indexOf('/');
            if (slash <= 0) {
                send(ex, 404, result("success", false, "message", "Not found"));
                return;
            }
            String token = rest.substring(0, slash);
            Session session = sessions.get(token);
            if (session == null) {
                ex.getResponseHeaders().set("X-UserStillValid", "false");
                send(ex, 401, result("success", false, "message", "Invalid token"));
                return;
            }
            ex.getResponseHeaders().set("X-UserStillValid", "true");
            String call = rest.substring(slash + 1);
            String route = method + " " + (call.matches("updatemobiledevice/[^/]+") ? "updatemobiledevice/*" : call);
            switch (route) {
                case "GET sdclocation" -> send(ex, 200, locations(session.dealerCode()));
                case "GET user_preferences" -> send(ex, 200, preferences(name(session)));
                case "POST update_preferences" -> send(ex, 200, updatePreferences(session, ex));
                case "POST updatemobiledevice/*" -> send(ex, 200, updateDevice(readObject(ex)));
                case "GET logout" -> {
                    sessions.remove(token);
                    send(ex, 200, result("success", true, "LoginMessage", null));
                }
                case "GET get_licensed_features" -> send(ex, 200, licensedFeatures(session.dealerCode()));
                case "POST assign_tag" -> send(ex, 200, assignTag(session, readObject(ex)));
                default -> send(ex, 404, result("success", false, "message", "Not found"));
            }
        } catch (JsonParseException | IllegalStateException e) {
            send(ex, 400, result("success", false, "message", "Bad request: " + e.getMessage()));
        } catch (RuntimeException e) {
            send(ex, 500, result("success", false, "message", String.valueOf(e)));
        } finally {
            ex.close();
        }
    }

    private JsonObject login(JsonObject body) {
        String userName = str(body, "UserName");
        String dealerCode = str(body, "DealerCode");
        JsonObject user = null;
        for (JsonElement e : data.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            if (u.get("UserName").getAsString().equalsIgnoreCase(userName)
                    && u.get("Password").getAsString().equals(str(body, "Password"))) {
                user = u;
            }
        }
        if (user == null) {
            return loginFailure("Unknown user name or wrong password.");
        }
        JsonArray dealers = dealersOf(user);
        if (dealerCode == null || dealerCode.isEmpty()) {
            dealerCode = user.get("DealerCode").getAsString();
        } else if (findDealer(dealers, dealerCode) == null) {
            return loginFailure("User is not allowed for dealer " + dealerCode + ".");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, new Session(user, dealerCode));
        return result("SecurityToken", token, "SecurityTokenValid", true, "DealerCode", dealerCode,
                "DealerName", findDealer(dealers, dealerCode).get("DealerName"), "UserFullName", user.get("FullName"),
                "LoginMessage", null, "IsInternalUser", user.get("IsInternal"), "Dealers", dealers);
    }

    private JsonObject loginFailure(String message) {
        return result("SecurityToken", null, "SecurityTokenValid", false, "LoginMessage", message);
    }

    /** The user's own dealer first, then, for an internal user, every other dealer. */
    private JsonArray dealersOf(JsonObject user) {
        JsonArray all = data.getAsJsonArray("dealers");
        JsonArray dealers = new JsonArray();
        dealers.add(findDealer(all, user.get("DealerCode").getAsString()).deepCopy());
        for (JsonElement d : all) {
            if (user.get("IsInternal").getAsBoolean() && !dealers.contains(d)) {
                dealers.add(d.deepCopy());
            }
        }
        return dealers;
    }

    private static JsonObject findDealer(JsonArray dealers, String code) {
        for (JsonElement d : dealers) {
            if (d.getAsJsonObject().get("DealerCode").getAsString().equals(code)) {
                return d.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonArray locations(String dealerCode) {
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("locations")) {
            if (e.getAsJsonObject().get("DealerCode").getAsString().equals(dealerCode)) {
                JsonObject location = e.getAsJsonObject().deepCopy();
                location.add("selected", JsonNull.INSTANCE);
                list.add(location);
            }
        }
        return list;
    }

    private JsonArray updatePreferences(Session session, HttpExchange ex) throws IOException {
        JsonArray list = read(ex).getAsJsonArray();
        synchronized (preferences) {
            preferences.put(key(name(session)), list.deepCopy());
        }
        return list;
    }

    private JsonObject updateDevice(JsonObject device) {
        synchronized (devices) {
            devices.put(String.valueOf(str(device, "DeviceId")), device.deepCopy());
        }
        System.out.println("device stored: " + gson.toJson(device));
        return result("success", true, "LoginMessage", null);
    }

    private JsonArray licensedFeatures(String dealerCode) {
        JsonArray list = new JsonArray();
        JsonArray types = data.getAsJsonObject("licensedFeatures").getAsJsonArray(dealerCode);
        for (JsonElement type : types != null ? types : new JsonArray()) {
            list.add(result("LicenseType", type));
        }
        return list;
    }

    private JsonObject assignTag(Session session, JsonObject body) {
        String vin = str(body, "Vin");
        String tag = str(body, "RfidTag");
        String locationOid = str(body, "LocationOid");
        boolean knownLocation = false;
        for (JsonElement l : locations(session.dealerCode())) {
            knownLocation |= l.getAsJsonObject().get("LocationOid").getAsString().equals(locationOid);
        }
        String error = vin == null || vin.length() != 17 ? "Vin must have exactly 17 characters."
                : tag == null || tag.isEmpty() ? "RfidTag is empty."
                : !knownLocation ? "Unknown location " + locationOid + " for dealer " + session.dealerCode() + "."
                : null;
        if (error != null) {
            return result("success", false, "message", error);
        }
        JsonObject assignment = new JsonObject();
        for (String field : new String[] {"Vin", "RfidTag", "TagType", "LocationOid", "ScanDateTimeUtc"}) {
            assignment.add(field, body.has(field) ? body.get(field) : JsonNull.INSTANCE);
        }
        assignment.addProperty("UserName", name(session));
        assignment.addProperty("DealerCode", session.dealerCode());
        synchronized (assignments) {
            assignments.add(assignment);
        }
        System.out.println("assignment stored: " + gson.toJson(assignment));
        return result("success", true, "message", "Assigned");
    }

    private static String name(Session session) {
        return session.user().get("UserName").getAsString();
    }

    private static String key(String userName) {
        return userName.toLowerCase(Locale.ROOT);
    }

    private static String str(JsonObject o, String field) {
        JsonElement e = o.get(field);
        return e != null && e.isJsonPrimitive() ? e.getAsString() : null;
    }

    /** An object from alternating field names and values, nulls included. */
    private JsonObject result(Object... fieldsAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < fieldsAndValues.length; i += 2) {
            o.add((String) fieldsAndValues[i], gson.toJsonTree(fieldsAndValues[i + 1]));
        }
        return o;
    }

    private static List<JsonObject> copies(Collection<JsonObject> list) {
        List<JsonObject> copy = new ArrayList<>();
        list.forEach(o -> copy.add(o.deepCopy()));
        return copy;
    }

    private static JsonElement read(HttpExchange ex) throws IOException {
        try (Reader reader = new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8)) {
            return new JsonParser().parse(reader);
        }
    }

    /** A non-object body throws IllegalStateException, which answers 400. */
    private static JsonObject readObject(HttpExchange ex) throws IOException {
        return read(ex).getAsJsonObject();
    }

    private void send(HttpExchange ex, int status, JsonElement body) throws IOException {
        byte[] bytes = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
